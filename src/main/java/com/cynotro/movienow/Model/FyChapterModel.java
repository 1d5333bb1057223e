/*
 * Requests the chapter list of one video from an HTTP API and converts the JSON array reply into
 * FyChapterBean entries. execute puts mParams[0] in as the video and mParams[1] as the where
 * value. findList then reads the body: text starting with fail goes to onFailure, and an empty or
 * null body gives onSuccess(null). Any other body is parsed as an array.
 */
package com.cynotro.movienow.Model;

import lib.net.http.HttpUtil;
import lib.net.http.TextResponseHandler;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BaseModel;
import com.jalrevio.movienow.bean.FyChapterBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取章节 接口
 */

public class FyChapterModel extends BaseModel<List<FyChapterBean>> {
    @Override
    public void execute(final BaseCallback<List<FyChapterBean>> callback) {
        // Both parameters are inserted as they are, without URL encoding.
        String url = "http://203.0.113.10:8080/api/chapter?token=API_TOKEN&video=" + mParams[0] + "&where=" + mParams[1];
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

    private void findList(String response, BaseCallback<List<FyChapterBean>> callback) {
        // The server reports errors in the body itself; any text starting with fail, e.g.
        // failtoken, is passed unchanged to onFailure.
        if (response.startsWith("fail")) callback.onFailure(response);
        else {
            // An empty body and the literal text null both mean no chapters, and the callback gets
            // null rather than an empty list.
            if (response.equals("") || response.equals("null"))
                callback.onSuccess(null);
            else {
                try {
                    List<FyChapterBean> list = new ArrayList<>();
                    JSONArray array = new JSONArray(response);
                    for (int i = 0; i < array.length(); i++) {
                        try {
                            JSONObject obj = array.getJSONObject(i);
                            FyChapterBean bean = new FyChapterBean();
                            // UrlTitle becomes the chapter name and UrlLink its address; an entry
                            // missing either key throws.
                            bean.setChapter(obj.getString("UrlTitle"));
                            bean.setUrl(obj.getString("UrlLink"));
                            list.add(bean);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure(e.toString());
                            return;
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
