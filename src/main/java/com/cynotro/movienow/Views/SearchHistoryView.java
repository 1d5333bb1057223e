package com.cynotro.movienow.Views;

import com.jalrevio.movienow.base.BaseView;
import com.jalrevio.movienow.bean.SearchHistory;

import java.util.List;

/**
 * View of the search history: receives the saved entries, newest first.
 */
public interface SearchHistoryView extends BaseView {
    void onHistoryLoaded(List<SearchHistory> histories);
}
