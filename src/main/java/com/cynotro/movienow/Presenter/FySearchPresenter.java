/*
 * Searches by title and passes the results to FyVideoView's onResultsLoaded. Failure and error
 * share showErr, and the loading indicator is hidden only in onComplete; showLoading is not called
 * here.
 */
package com.cynotro.movienow.Presenter;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BasePresenter;
import com.jalrevio.movienow.bean.FyVideoBean;
import com.jalrevio.movienow.model.DataModel;
import com.cynotro.movienow.Search.FyVideoView;

import java.util.List;

public class FySearchPresenter extends BasePresenter<FyVideoView> {
    public void getData(String title) {
        // The title is the only value after the leading null, and the model class is named by this
        // string.
        DataModel.<List<FyVideoBean>>request("com.cynotro.movienow.Model.FySearchModel")
                .params(null, title)
                .execute(new BaseCallback<List<FyVideoBean>>() {
                    @Override
                    public void onSuccess(List<FyVideoBean> data) {
                        getView().onResultsLoaded(data);
                    }

                    @Override
                    public void onFailure(String msg) {
                        getView().showErr(msg);
                    }


                    @Override
                    public void onError(String msg) {
                        getView().showErr(msg);
                    }

                    @Override
                    public void onComplete() {
                        getView().hideLoading();
                    }
                });

    }
}
