package com.jalrevio.movienow.core.develop.Home;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BaseModel;

import lib.net.http.HttpUtil;
import lib.net.http.TextResponseHandler;

/**
 * The developer screen's page loader: GETs mParams[0] and delivers the page text, or the failure,
 * then onComplete, on the main thread.
 */
public class UserDataModel extends BaseModel<String> {

    @Override
    public void execute(final BaseCallback<String> callback) {
        HttpUtil.get(mParams[0], new TextResponseHandler() {
            @Override
            protected void onSuccess(String response) {
                callback.onSuccess(response);
                callback.onComplete();
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure("HttpRequestError-" + code + "：" + msg);
                callback.onComplete();
            }
        });
    }
}
