package com.cynotro.movienow.Search;

import android.os.Handler;
import android.os.Looper;

import com.jalrevio.movienow.bean.ChapterBean;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.ui.chapter.ChapterLoadCallback;
import com.jalrevio.movienow.ui.chapter.ChapterLoader;

import java.util.List;

/**
 * Loads a chapter page through the main tree's ChapterLoader and reports to a ChapterCallback on
 * the main thread, under names a screen can implement without clashing with Activity.onStart.
 */
class ChapterModel {
    private final Handler main = new Handler(Looper.getMainLooper());

    void loadChapters(MovieInfoUse movie, final ChapterCallback callback) {
        new ChapterLoader().loadChapters(movie, new ChapterLoadCallback() {
            @Override
            public void onLoadStart() {
                callback.showLoading();
            }

            @Override
            public void onSuccess(final List<ChapterBean> chapters) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onChaptersLoaded(chapters);
                    }
                });
            }

            @Override
            public void onError(final String msg) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.showError(msg);
                    }
                });
            }
        });
    }
}
