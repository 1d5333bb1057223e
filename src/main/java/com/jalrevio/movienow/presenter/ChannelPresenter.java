/*
 * Loads the channel list for a given type and pushes it to a ChannelView, keeping a loading
 * indicator up while the request runs. The model is named by its fully qualified class name and
 * receives null followed by the type. Every callback checks that the view is still attached before
 * touching it, because the result can arrive after the view has gone.
 */
package com.jalrevio.movienow.presenter;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BasePresenter;
import com.jalrevio.movienow.bean.ChannelBean;
import com.jalrevio.movienow.model.DataModel;
import com.jalrevio.movienow.ui.daoHang.ChannelView;

import java.util.List;

public class ChannelPresenter extends BasePresenter<ChannelView> {
    public void getData(String type){
        // Called without an attachment check, so getData must only be invoked while a view is
        // attached.
        getView().showLoading();
        DataModel.<List<ChannelBean>>request("com.jalrevio.movienow.model.ChannelModel")
                .params(null,type)
                .execute(new BaseCallback<List<ChannelBean>>() {
                    @Override
                    public void onSuccess(List<ChannelBean> data) {
                        // Loading is hidden before the channels are shown, and each of the two
                        // steps re-checks attachment on its own.
                        if(isViewAttached()){
                            getView().hideLoading();
                        }
                        if(isViewAttached()){
                            getView().showChannels(data);
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Failure and error are handled identically: loading ends and the message
                        // is shown.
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
                        // Repeats the hide already done in the other callbacks, so loading ends
                        // whichever path ran.
                        if(isViewAttached()){
                            getView().hideLoading();
                        }
                    }
                });
    }
}
