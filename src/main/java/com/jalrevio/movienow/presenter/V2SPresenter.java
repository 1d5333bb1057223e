/*
 * Runs a keyword search against one movie source and shows the returned results in a ResultsView.
 * The activity context, the title being searched and a source selector go to the model, which is
 * named by its class name. The model's callbacks can fire after its network request returns, so
 * each one checks that the view is attached before showing results or an error message. Loading is
 * hidden on completion.
 */
package com.jalrevio.movienow.presenter;

import android.content.Context;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BasePresenter;
import com.jalrevio.movienow.bean.SearchResult;
import com.jalrevio.movienow.model.DataModel;
import com.jalrevio.movienow.ui.searchV2.ResultsView;

import java.util.List;

public class V2SPresenter extends BasePresenter<ResultsView> {

    /**
     * thisTitle and sourceType are passed on unchanged, in that order, after the context.
     */
    public void getData(Context activityContext,String thisTitle,String sourceType){
        // requestWithContext is needed because the first parameter here is a Context rather than
        // null.
        DataModel.<List<SearchResult>>requestWithContext("com.jalrevio.movienow.model.V2SearchModelNew")
                .params(activityContext,thisTitle,sourceType)
                .execute(new BaseCallback<List<SearchResult>>() {
                    @Override
                    public void onSuccess(List<SearchResult> data) {
                        if(isViewAttached()){
                            getView().showResults(data);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Failure and error are shown the same way, with no retry.
                        if(isViewAttached()){
                            getView().showErr(msg);
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        if(isViewAttached()){
                            getView().showErr(msg);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if(isViewAttached()){
                            // Only this callback hides loading; onSuccess and the error paths
                            // leave it as it is.
                            getView().hideLoading();
                        }
                    }
                });
    }
}
