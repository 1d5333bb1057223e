package com.cynotro.movienow.Search;

import com.jalrevio.movienow.base.BaseView;
import com.jalrevio.movienow.bean.FyChapterBean;

import java.util.List;

/**
 * View of a private-API result's chapters: receives them, or null when none were found.
 */
public interface FyChapterView extends BaseView {
    void onChaptersLoaded(List<FyChapterBean> chapters);
}
