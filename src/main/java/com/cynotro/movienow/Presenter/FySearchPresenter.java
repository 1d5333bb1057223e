package com.cynotro.movienow.Presenter;

import com.cynotro.movienow.Base.BaseCallback;
import com.cynotro.movienow.Base.BasePresenter;
import com.cynotro.movienow.Beans.FyVideoBean;
import com.cynotro.movienow.Model.DataModel;
import com.cynotro.movienow.Search.FyVideoView;

import java.util.List;

/**
 * Searches videos by title and hands the list to FyVideoView.
 */
public class FySearchPresenter extends BasePresenter<FyVideoView> {
    public void getData(String title) {
        // The model class is given as a string, so its name must stay in step with FySearchModel.
        // Only onComplete hides the loader; error paths just report the message.
        DataModel.request("com.cynotro.movienow.Model.FySearchModel")
                .params(null, title)
                .execute(new BaseCallback<List<FyVideoBean>>() {
                    @Override
                    public void onSuccess(List<FyVideoBean> data) {
                        getView().showVideos(data);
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
