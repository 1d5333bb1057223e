package com.cynotro.movienow.SearchV2;

import android.content.Context;

import com.cynotro.movienow.OlderRowAdapter;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.SearchResult;

import java.util.List;

/**
 * Rows of the one-source-at-a-time search. Later sources' results are appended to the list it was
 * built with.
 */
class SearchResultAdapter extends OlderRowAdapter<SearchResult, SearchResultAdapter.ResultClickListener> {
    SearchResultAdapter(Context context, List<SearchResult> items) {
        super(context, items, R.layout.item_older_result);
    }

    void setOnItemClickListener(ResultClickListener listener) {
        this.listener = listener;
    }

    interface ResultClickListener extends RowClickListener {
    }

    /**
     * Drops the last row (the "load more" row that was tapped); false when the list is empty.
     */
    boolean hasLoadMore() {
        if (items.isEmpty()) {
            return false;
        }
        items.remove(items.size() - 1);
        notifyItemRemoved(items.size());
        return true;
    }

    void updateData(List<SearchResult> more) {
        items.addAll(more);
        notifyDataSetChanged();
    }

    @Override
    protected String titleOf(SearchResult item) {
        return item.getTitle();
    }

    @Override
    protected String descOf(SearchResult item) {
        return item.getDesc();
    }
}
