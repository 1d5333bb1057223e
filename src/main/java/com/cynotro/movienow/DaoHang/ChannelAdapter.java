/*
 * Shows each ChannelBean as one tappable title row by giving OlderRowAdapter the item_older_title
 * layout and getTitle; the base binds the row and reports a tap's layout position to the listener
 * set here.
 */
package com.cynotro.movienow.DaoHang;

import android.content.Context;

import com.cynotro.movienow.OlderRowAdapter;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.ChannelBean;

import java.util.List;

/**
 * Lists channel titles; the owner handles clicks through OnChannelClickListener.
 */
class ChannelAdapter extends OlderRowAdapter<ChannelBean, ChannelAdapter.OnChannelClickListener> {
    ChannelAdapter(Context context, List<ChannelBean> items) {
        super(context, items, R.layout.item_older_title);
    }

    /**
     * Set this before any row can be tapped, because the row's click handler calls the listener
     * without a check.
     */
    void setOnChannelClickListener(OnChannelClickListener listener) {
        this.listener = listener;
    }

    interface OnChannelClickListener extends RowClickListener {
    }

    @Override
    protected String titleOf(ChannelBean item) {
        return item.getTitle();
    }
}
