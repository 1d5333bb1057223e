/*
 * Requests a LuoMiBean for a title and hands it to a LuoMiView, sending any failure or error
 * message to showErr instead. onComplete calls hideLoading. Every view call is skipped once the
 * view has detached, because the result can arrive later.
 */
package com.jalrevio.movienow.presenter;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BasePresenter;
import com.jalrevio.movienow.bean.LuoMiBean;
import com.jalrevio.movienow.model.DataModel;
import com.jalrevio.movienow.ui.searchV2.LuoMiView;

public class SearchAdPresenter extends BasePresenter<LuoMiView> {

    /**
     * titleContent is the only model argument after the leading null and is passed on unchanged.
     */
    public void getData(String titleContent){
        DataModel.<LuoMiBean>request("com.jalrevio.movienow.model.SearchAdModel")
                .params(null,titleContent)
                .execute(new BaseCallback<LuoMiBean>() {
                    @Override
                    public void onSuccess(LuoMiBean data) {
                        if(isViewAttached()){
                            getView().showLuoMi(data);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        if(isViewAttached()){
                            // Failure and error are handled alike: only the message is shown.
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
