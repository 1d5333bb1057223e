/*
 * Extends the base callback, typed to a list of MovieRecommends, with loadNewSuccess, which takes
 * a newly loaded list.
 */
package com.cynotro.movienow.CallBack;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.bean.MovieRecommends;

import java.util.List;

/**
 * 视频推荐-页面的CallBack
 *
 */

public interface DaoHangMovieCallBack extends BaseCallback<List<MovieRecommends>> {
    void loadNewSuccess(List<MovieRecommends> movies);
}
