/*
 * Fetches a single ad entry from the URL in mParams[0] and maps its JSON object to a LuoMiBean.
 * execute logs the raw body at warn level and hands it to findList. findList applies the same
 * fail-prefix and empty-or-null checks as the Fy models before reading the fields.
 */
package com.jalrevio.movienow.model;

import lib.net.http.HttpUtil;
import lib.net.http.TextResponseHandler;

import android.util.Log;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BaseModel;
import com.jalrevio.movienow.bean.LuoMiBean;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchAdModel extends BaseModel<LuoMiBean> {

    @Override
    public void execute(final BaseCallback<LuoMiBean> callback) {
        HttpUtil.get(mParams[0], null, new TextResponseHandler() {
            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                Log.w("看看", "onSuccess: --->" + result);
                findList(result, callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                callback.onFailure("HttpRequestError-msg："+msg);
            }
        });
    }

    private void findList(String result, BaseCallback<LuoMiBean> callback) {
        if (result.startsWith("fail")) {
            callback.onFailure(result);
            return;
        }
        // Empty or null text counts as success with a null bean.
        if (result.equals("") || result.equals("null")) {
            callback.onSuccess(null);
            return;
        }

        try {
            JSONObject json = new JSONObject(result);
            LuoMiBean luoMiBean = new LuoMiBean();
            luoMiBean.setImgurl(json.getString("imgurl"));
            luoMiBean.setGotourl(json.getString("gotourl"));
            luoMiBean.setClick_url(json.getString("click_url"));
            // The title comes from the wenzi field. Every field is required, so one missing key
            // fails the whole object.
            luoMiBean.setTitle(json.getString("wenzi"));
            luoMiBean.setCount_url(json.getString("count_url"));
            callback.onSuccess(luoMiBean);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure(e.toString());
        }
    }
}
