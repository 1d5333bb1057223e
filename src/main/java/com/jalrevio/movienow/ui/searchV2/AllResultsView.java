/*
 * View contract a presenter uses to hand a list of search results to a screen.
 */
package com.jalrevio.movienow.ui.searchV2;

import com.jalrevio.movienow.base.BaseView;
import com.jalrevio.movienow.bean.SearchResult;

import java.util.List;

public interface AllResultsView extends BaseView {
    void showResults(List<SearchResult> results);
}
