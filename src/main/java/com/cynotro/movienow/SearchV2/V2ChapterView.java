package com.cynotro.movienow.SearchV2;

import com.jalrevio.movienow.base.BaseView;
import com.jalrevio.movienow.bean.FyChapterBean;

import java.util.List;

/**
 * View of the keyword chapter grid: receives the chapters, or null when none were found.
 */
public interface V2ChapterView extends BaseView {
    void onChaptersLoaded(List<FyChapterBean> chapters);
}
