package com.cynotro.movienow.Presenter;

import com.cynotro.movienow.Base.BaseCallback;
import com.cynotro.movienow.Base.BasePresenter;
import com.cynotro.movienow.Beans.LuoMiBean;
import com.cynotro.movienow.Model.DataModel;
import com.cynotro.movienow.Search.SearchAdView;

/**
 * Fetches one LuoMiBean for the search view, not a list.
 */
public class SearchAdPresenter extends BasePresenter<SearchAdView> {


    public void getData(String url) {
        // The callback type must match what SearchAdModel delivers, since the model is named only
        // by a string. Only onComplete hides the loader.
        DataModel.request("com.cynotro.movienow.Model.SearchAdModel")
                .params(null, url)
                .execute(new BaseCallback<LuoMiBean>() {
                    @Override
                    public void onSuccess(LuoMiBean data) {

                        getView().showAd(data);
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
