/*
 * Runs a V2 search for a title and a source mode and shows the SearchResult list through
 * V2SearchView's showResults. Failure and error go to showErr, and hideLoading is called only from
 * onComplete.
 */
package com.cynotro.movienow.Presenter;

import com.cynotro.movienow.Base.BaseCallback;
import com.cynotro.movienow.Base.BasePresenter;
import com.cynotro.movienow.Beans.SearchResult;
import com.cynotro.movienow.Model.DataModel;
import com.cynotro.movienow.SearchV2.V2SearchView;

import java.util.List;

public class V2SearchPresenter extends BasePresenter<V2SearchView> {
    public void getData(String title,String type) {
        // Names V2SearchModel by its class string; title and type follow a leading null, in that
        // order.
        DataModel.request("com.cynotro.movienow.Model.V2SearchModel")
                .params(null, title,type)
                .execute(new BaseCallback<List<SearchResult>>() {
                    @Override
                    public void onSuccess(List<SearchResult> data) {

                        getView().showResults(data);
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
