/*
 * View contract for screens that receive recommended movies to display.
 */
package com.jalrevio.movienow.ui.daoHang;

import com.jalrevio.movienow.base.BaseView;
import com.jalrevio.movienow.bean.MovieRecommends;

import java.util.List;

public interface MovieView extends BaseView {

    void showMovies(List<MovieRecommends> movies);
}
