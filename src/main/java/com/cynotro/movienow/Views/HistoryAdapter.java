package com.cynotro.movienow.Views;

import android.content.Context;

import com.cynotro.movienow.OlderRowAdapter;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.SearchHistory;

import java.util.List;

/**
 * Rows of the search history: the film title, then its source and when it was opened.
 */
public class HistoryAdapter extends OlderRowAdapter<SearchHistory, HistoryAdapter.ItemClickListener> {
    public HistoryAdapter(Context context, List<SearchHistory> items) {
        super(context, items, R.layout.item_older_result);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener extends RowClickListener {
    }

    /**
     * Empties the shown list; true once done.
     */
    public boolean clearItems() {
        items.clear();
        notifyDataSetChanged();
        return true;
    }

    @Override
    protected String titleOf(SearchHistory item) {
        return item.getMovieTitle();
    }

    @Override
    protected String descOf(SearchHistory item) {
        return item.getMovieInfoTitle() + "  " + item.getTime();
    }
}
