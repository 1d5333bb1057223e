/*
 * Callback for loading recommended movies: a BaseCallback over a MovieRecommends list, plus
 * onMoviesLoaded for the results.
 */
package com.jalrevio.movienow.ui.daoHang;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.bean.MovieRecommends;

import java.util.List;

public interface MovieCallback extends BaseCallback<List<MovieRecommends>> {
    void onMoviesLoaded(List<MovieRecommends> movies);
}
