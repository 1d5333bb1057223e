package com.cynotro.movienow.Search;

import com.jalrevio.movienow.base.BaseView;
import com.jalrevio.movienow.bean.FyVideoBean;

import java.util.List;

/**
 * View of the private-API search: receives the found videos, or null when nothing was found.
 */
public interface FyVideoView extends BaseView {
    void onResultsLoaded(List<FyVideoBean> results);
}
