/*
 * Runs one keyword search against one source and routes the outcome to the attached V3ResultsView.
 * The request goes through DataModel, which names the model by its fully qualified class name and
 * takes the context, keyword and source index as parameters. Each callback checks isViewAttached
 * first, so nothing is passed to a view that is no longer attached.
 */
package com.jalrevio.movienow.ui.searchV2;

import android.content.Context;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BasePresenter;
import com.jalrevio.movienow.bean.SearchResult;
import com.jalrevio.movienow.model.DataModel;

import java.util.List;

public class V3SearchPresenter extends BasePresenter<V3ResultsView> {
    public void search(Context context, String keyword, String index) {
        DataModel.requestWithContext("com.jalrevio.movienow.model.V3SearchModel")
                .params(context, keyword, index)
                .execute(new BaseCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        // The data is cast to a list of SearchResult without a check, so the model
                        // must deliver that type.
                        deliverResults((List<SearchResult>) data);
                    }

                    public void deliverResults(List<SearchResult> data) {
                        if (isViewAttached()) {
                            getView().showResults(data);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        // Failures and errors both end in showErr, while onComplete separately
                        // hides the loading dialog.
                        if (isViewAttached()) {
                            getView().showErr(message);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (isViewAttached()) {
                            getView().showErr(error);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (isViewAttached()) {
                            getView().hideLoading();
                        }
                    }
                });
    }
}
