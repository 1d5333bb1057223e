/*
 * Fetches one page of recommended movies and shows it in MovieView. The loading indicator is shown
 * before the request and hidden in every callback; the list goes to showMovies, and failure or
 * error messages go to showErr.
 */
package com.cynotro.movienow.Presenter;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BasePresenter;
import com.jalrevio.movienow.bean.MovieRecommends;
import com.jalrevio.movienow.ui.daoHang.MovieView;
import com.jalrevio.movienow.model.DataModel;

import java.util.List;

public class DHHotPresenter extends BasePresenter<MovieView> {
    public void getData(int page) {
        getView().showLoading();
        // The page number is turned into a decimal string, e.g. 3 becomes "3", and passed after a
        // leading null to the model named by this class-name string.
        DataModel.<List<MovieRecommends>>request("com.cynotro.movienow.Model.DHHotModel")
                .params(null,(page+"").equals("") ? "1":page+"")
                .execute(new BaseCallback<List<MovieRecommends>>() {
                    @Override
                    public void onSuccess(List<MovieRecommends> data) {
                        getView().hideLoading();
                        getView().showMovies(data);
                    }

                    @Override
                    public void onFailure(String msg) {
                        getView().hideLoading();
                        getView().showErr(msg);

                    }


                    @Override
                    public void onError(String msg) {
                        getView().hideLoading();
                        getView().showErr(msg);
                    }

                    @Override
                    public void onComplete() {
                        getView().hideLoading();
                    }
                });

    }
}
