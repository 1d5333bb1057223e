package com.cynotro.movienow.Search;

import com.jalrevio.movienow.bean.ChapterBean;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.ui.chapter.ChapterLoadCallback;
import com.jalrevio.movienow.ui.chapter.ChapterLoader;

import java.util.List;

/**
 * Loads a chapter page through the main tree's ChapterLoader and reports to a ChapterCallback,
 * whose names a screen can implement without clashing with Activity.onStart.
 */
class ChapterModel {

    void loadChapters(MovieInfoUse movie, final ChapterCallback callback) {
        new ChapterLoader().loadChapters(movie, new ChapterLoadCallback() {
            @Override
            public void onStart() {
                callback.showLoading();
            }

            @Override
            public void onSuccess(List<ChapterBean> chapters) {
                callback.onChaptersLoaded(chapters);
            }

            @Override
            public void onError(String msg) {
                callback.showError(msg);
            }
        });
    }
}
