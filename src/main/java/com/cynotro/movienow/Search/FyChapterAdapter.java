/*
 * Shows each FyChapterBean's chapter name as a tappable item_older_title row. OlderRowAdapter does
 * the binding and reports the tapped layout position to the Callback.
 */
package com.cynotro.movienow.Search;

import android.content.Context;

import com.cynotro.movienow.OlderRowAdapter;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.FyChapterBean;

import java.util.List;

/**
 * Chapter cells of a private-API result.
 */
class FyChapterAdapter extends OlderRowAdapter<FyChapterBean, FyChapterAdapter.Callback> {
    FyChapterAdapter(Context context, List<FyChapterBean> items) {
        super(context, items, R.layout.item_older_title);
    }

    void setCallback(Callback listener) {
        this.listener = listener;
    }

    interface Callback extends RowClickListener {
    }

    @Override
    protected String titleOf(FyChapterBean item) {
        return item.getChapter();
    }
}
