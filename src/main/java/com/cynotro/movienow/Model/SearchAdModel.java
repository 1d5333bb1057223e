/*
 * Fetches one advertisement record as JSON from the URL in mParams[0] and maps it to a LuoMiBean.
 * The response body is logged at warning level before findList runs. Text starting with fail goes
 * to onFailure, and an empty or null body gives onSuccess(null). Any other body is read as a
 * single JSON object.
 */
package com.cynotro.movienow.Model;

import android.util.Log;

import lib.net.http.HttpUtil;
import lib.net.http.TextResponseHandler;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BaseModel;
import com.jalrevio.movienow.bean.LuoMiBean;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAdModel extends BaseModel<LuoMiBean> {
    @Override
    public void execute(final BaseCallback<LuoMiBean> callback) {
        //创建一个Request
        HttpUtil.get(mParams[0], null, new TextResponseHandler() {
            @Override
            protected void onSuccess(String response) {
                super.onSuccess(response);
                // The full response body is written to the log on every successful request.
                Log.w("看看", "onSuccess: --->" + response);
                findList(response, callback);
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                callback.onFailure("HttpRequestError-msg：" + message);
            }
        });
    }

    private void findList(String response, BaseCallback<LuoMiBean> callback) {
        // Server-side errors come back as body text starting with fail and are passed on
        // unchanged.
        if (response.startsWith("fail")) callback.onFailure(response);
        else {
            if (response.equals("") || response.equals("null"))
                callback.onSuccess(null);
            else {
                try {
                    JSONObject object_data = new JSONObject(response);
                    LuoMiBean bean = new LuoMiBean();
                    bean.setImgurl(object_data.getString("imgurl"));
                    bean.setGotourl(object_data.getString("gotourl"));
                    bean.setClick_url(object_data.getString("click_url"));
                    // The wenzi key supplies the title. All five keys are required, and a missing
                    // one sends the whole record to onFailure.
                    bean.setTitle(object_data.getString("wenzi"));
                    bean.setCount_url(object_data.getString("count_url"));

                    callback.onSuccess(bean);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(e.toString());
                }
            }
        }
    }
}
