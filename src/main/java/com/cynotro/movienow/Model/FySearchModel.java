/*
 * Runs a video search against an HTTP API and converts the JSON array reply into FyVideoBean
 * entries. execute builds the query from mParams[0], and findList handles the body. Text starting
 * with fail goes to onFailure, and an empty or null body yields onSuccess(null). Otherwise each
 * array entry becomes a bean.
 */
package com.cynotro.movienow.Model;

import android.net.Uri;

import lib.net.http.HttpUtil;
import lib.net.http.TextResponseHandler;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BaseModel;
import com.jalrevio.movienow.bean.FyVideoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FySearchModel extends BaseModel<List<FyVideoBean>> {
    /**
     * Searches for mParams[0], inserted URL-encoded. Only the first result page is requested.
     */
    @Override
    public void execute(final BaseCallback<List<FyVideoBean>> callback) {
        String url = "http://203.0.113.10:8080/api/video?token=API_TOKEN&p=1&q=" + Uri.encode(mParams[0]);
        HttpUtil.get(url, null, new TextResponseHandler() {
            @Override
            protected void onSuccess(String response) {
                super.onSuccess(response);
                findList(response, callback);
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                callback.onFailure("HttpRequestError-msg：" + message);
            }
        });
    }

    private void findList(String response, BaseCallback<List<FyVideoBean>> callback) {
        // Error replies arrive as body text starting with fail and are forwarded unchanged.
        if (response.startsWith("fail")) callback.onFailure(response);
        else {
            // An empty or literal null body means no results and gives onSuccess(null), not an
            // empty list.
            if (response.equals("") || response.equals("null"))
                callback.onSuccess(null);
            else {
                try {
                    List<FyVideoBean> list = new ArrayList<>();
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject obj = array.getJSONObject(i);
                            FyVideoBean bean = new FyVideoBean();
                            // Name fills both the keyword and the search name. From and the
                            // integer Id are also required, so an entry missing any of the three
                            // fails.
                            bean.setKeyword(obj.getString("Name"));
                            bean.setSearchName(obj.getString("Name"));
                            bean.setFrom(obj.getString("From"));
                            bean.setId(obj.getInt("Id"));
                            list.add(bean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure(e.toString());
                        }
                    }
                    callback.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(e.toString());
                }
            }
        }

    }
}
