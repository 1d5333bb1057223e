/*
 * Shows each FyChapterBean's chapter name in an item_older_title row. OlderRowAdapter does the
 * binding and reports a tapped row's layout position to the ChapterClickListener.
 */
package com.cynotro.movienow.SearchV2;

import android.content.Context;

import com.cynotro.movienow.OlderRowAdapter;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.FyChapterBean;

import java.util.List;

/**
 * Chapter cells of the keyword chapter grid.
 */
class ChapterAdapter extends OlderRowAdapter<FyChapterBean, ChapterAdapter.ChapterClickListener> {
    ChapterAdapter(Context context, List<FyChapterBean> items) {
        super(context, items, R.layout.item_older_title);
    }

    void setOnItemClickListener(ChapterClickListener listener) {
        this.listener = listener;
    }

    interface ChapterClickListener extends RowClickListener {
    }

    @Override
    protected String titleOf(FyChapterBean item) {
        // Only the chapter name is shown, because this layout gets no desc.
        return item.getChapter();
    }
}
