/*
 * Contract through which V3SearchPresenter hands a result list to V3SearchActivity.
 */
package com.jalrevio.movienow.ui.searchV2;

import com.jalrevio.movienow.base.BaseView;
import com.jalrevio.movienow.bean.SearchResult;

import java.util.List;

public interface V3ResultsView extends BaseView {
    void showResults(List<SearchResult> results);
}
