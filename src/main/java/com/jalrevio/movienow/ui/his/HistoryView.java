/*
 * Screen contract for receiving a list of search history entries to display.
 */
package com.jalrevio.movienow.ui.his;

import com.jalrevio.movienow.base.BaseView;
import com.jalrevio.movienow.bean.SearchHistoryUse;

import java.util.List;

public interface HistoryView extends BaseView {
    void showHistory(List<SearchHistoryUse> history);
}
