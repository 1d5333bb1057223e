/*
 * Fetches one page of recommended movies for a tag and shows them in a MovieView, with the loading
 * indicator on for the duration of the request. The page number is turned into a string and sent
 * with the tag to the model, which is named by its class name. Results and error messages reach
 * the view only while it is still attached.
 */
package com.jalrevio.movienow.presenter;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BasePresenter;
import com.jalrevio.movienow.bean.MovieRecommends;
import com.jalrevio.movienow.model.DataModel;
import com.jalrevio.movienow.ui.daoHang.MovieView;

import java.util.List;

public class DHHotPresenter extends BasePresenter<MovieView> {
    public void getData(int i,String tag){
        // Called without an attachment check, so a view must be attached when getData runs.
        getView().showLoading();
        // The int becomes its decimal string, e.g. 2 gives "2".
        String page=""+i;
        // The argument order is null, then the page string, then the tag.
        DataModel.<List<MovieRecommends>>request("com.jalrevio.movienow.model.DHHotModel")
                .params(null,page.equals("")?"1":page,tag)
                .execute(new BaseCallback<List<MovieRecommends>>() {
                    @Override
                    public void onSuccess(List<MovieRecommends> movieRecommends) {
                        // Hiding and showing sit under one attachment check, so a detached view
                        // receives neither.
                        if(isViewAttached()){
                            getView().hideLoading();
                            getView().showMovies(movieRecommends);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        if(isViewAttached()){
                            getView().hideLoading();
                            getView().showErr(msg);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        if(isViewAttached()){
                            getView().hideLoading();
                            getView().showErr(msg);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // Ends loading whichever of the other callbacks ran.
                        if(isViewAttached()){
                            getView().hideLoading();
                        }
                    }
                });
    }
}
