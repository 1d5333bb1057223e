/*
 * Fetches a single LuoMiBean for a URL and shows it through LuoMiView's showLuoMi. The model
 * result here is one object rather than a list. Errors from either failure callback go to showErr,
 * and hideLoading runs only on completion.
 */
package com.cynotro.movienow.Presenter;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BasePresenter;
import com.jalrevio.movienow.bean.LuoMiBean;
import com.jalrevio.movienow.model.DataModel;
import com.jalrevio.movienow.ui.searchV2.LuoMiView;

public class SearchAdPresenter extends BasePresenter<LuoMiView> {


    public void getData(String url) {
        // The model is named by its class-name string, and the url follows a leading null.
        DataModel.<LuoMiBean>request("com.cynotro.movienow.Model.SearchAdModel")
                .params(null, url)
                .execute(new BaseCallback<LuoMiBean>() {
                    @Override
                    public void onSuccess(LuoMiBean data) {

                        getView().showLuoMi(data);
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
