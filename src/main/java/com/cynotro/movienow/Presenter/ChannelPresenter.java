/*
 * Loads the channel list for a URL and shows it in ChannelView. getData shows the loading
 * indicator before the request and every callback path hides it; success passes the list to
 * showChannels, while failure and error both go to showErr.
 */
package com.cynotro.movienow.Presenter;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BasePresenter;
import com.jalrevio.movienow.bean.ChannelBean;
import com.jalrevio.movienow.ui.daoHang.ChannelView;
import com.jalrevio.movienow.model.DataModel;

import java.util.List;

public class ChannelPresenter extends BasePresenter<ChannelView> {
    public void getData(String url) {
        getView().showLoading();
        // The model is looked up by its class-name string, so renaming ChannelModel means changing
        // this literal too; the url is passed after a leading null.
        DataModel.<List<ChannelBean>>request("com.cynotro.movienow.Model.ChannelModel")
                .params(null, url)
                .execute(new BaseCallback<List<ChannelBean>>() {
                    @Override
                    public void onSuccess(List<ChannelBean> data) {
                    	getView().hideLoading();
                        getView().showChannels(data);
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
