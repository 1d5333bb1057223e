/*
 * Loads the saved search history through a model that needs an Android Context and shows the list
 * in a HistoryView. Failures and errors both become a showErr message, and completion hides
 * loading. Each view call happens only while the view is still attached.
 */
package com.jalrevio.movienow.presenter;

import android.content.Context;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BasePresenter;
import com.jalrevio.movienow.bean.SearchHistoryUse;
import com.jalrevio.movienow.model.DataModel;
import com.jalrevio.movienow.ui.his.HistoryView;

import java.util.List;

public class SearchHisPresenter extends BasePresenter<HistoryView> {

    /**
     * The Context is the model's only parameter; no keyword or type is sent.
     */
    public void getData(Context activityContext){
        // requestWithContext is used here instead of request, and the activity context takes the
        // first parameter position that the other presenters fill with null.
        DataModel.<List<SearchHistoryUse>>requestWithContext("com.jalrevio.movienow.model.SearchHisModel")
                .params(activityContext)
                .execute(new BaseCallback<List<SearchHistoryUse>>() {
                    @Override
                    public void onSuccess(List<SearchHistoryUse> data) {
                        if(isViewAttached()){
                            getView().showHistory(data);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Failure and error share the same handling: the message goes to showErr.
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
                            getView().hideLoading();
                        }
                    }
                });
    }
}
