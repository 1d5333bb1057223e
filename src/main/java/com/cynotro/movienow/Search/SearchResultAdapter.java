/*
 * Shows each SearchResult in an item_older_result row with its title and desc. OlderRowAdapter
 * binds the text and sends the tapped row's layout position to the ItemClickListener.
 */
package com.cynotro.movienow.Search;

import android.content.Context;

import com.cynotro.movienow.OlderRowAdapter;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.SearchResult;

import java.util.List;

/**
 * Rows of the all-sources search: each result's title and source.
 */
class SearchResultAdapter extends OlderRowAdapter<SearchResult, SearchResultAdapter.ItemClickListener> {
    SearchResultAdapter(Context context, List<SearchResult> items) {
        super(context, items, R.layout.item_older_result);
    }

    void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    interface ItemClickListener extends RowClickListener {
    }

    @Override
    protected String titleOf(SearchResult item) {
        return item.getTitle();
    }

    @Override
    protected String descOf(SearchResult item) {
        // Without this override the desc line would stay empty, since the base descOf returns
        // null.
        return item.getDesc();
    }
}
