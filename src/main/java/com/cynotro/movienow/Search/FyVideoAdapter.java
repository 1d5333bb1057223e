/*
 * Fills item_older_result rows with each FyVideoBean's search name as title and its from value as
 * the description. Binding and reporting taps by layout position are left to OlderRowAdapter.
 */
package com.cynotro.movienow.Search;

import android.content.Context;

import com.cynotro.movienow.OlderRowAdapter;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.FyVideoBean;

import java.util.List;

/**
 * Rows of the private-API search: the title with the site it was found on.
 */
class FyVideoAdapter extends OlderRowAdapter<FyVideoBean, FyVideoAdapter.Callback> {
    FyVideoAdapter(Context context, List<FyVideoBean> items) {
        super(context, items, R.layout.item_older_result);
    }

    void setCallback(Callback listener) {
        this.listener = listener;
    }

    interface Callback extends RowClickListener {
    }

    @Override
    protected String titleOf(FyVideoBean item) {
        return item.getSearchName();
    }

    /**
     * This override is needed because item_older_result is the layout whose older_desc the base
     * fills from descOf.
     */
    @Override
    protected String descOf(FyVideoBean item) {
        return item.getFrom();
    }
}
