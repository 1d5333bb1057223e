package com.cynotro.movienow.CallBack;

import com.cynotro.movienow.Base.BaseCallback;
import com.cynotro.movienow.Beans.MovieRecommends;

import java.util.List;

/**
 * 视频推荐-页面的CallBack
 *
 */

public interface DaoHangMovieCallBack extends BaseCallback<List<MovieRecommends>> {
    /**
     * Called with a newly loaded list of recommendations for this page.
     */
    void loadNewSuccess(List<MovieRecommends> movies);
}
