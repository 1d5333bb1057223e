package com.cynotro.movienow.Search;

import com.jalrevio.movienow.bean.ChapterBean;

import java.util.List;

/**
 * Progress of ChapterModel loading a chapter page.
 */
public interface ChapterCallback {
    void showLoading();

    void showError(String err);

    void onChaptersLoaded(List<ChapterBean> chapters);
}
