/*
 * Requests the chapter list of one video from an HTTP API and turns each JSON entry into a
 * FyChapterBean holding its title and link. execute builds the query from mParams[0] as video and
 * mParams[1] as where. findList then classifies the reply before parsing it as a JSON array.
 */
package com.jalrevio.movienow.model;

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

public class FyChapterModel extends BaseModel<List<FyChapterBean>> {


    @Override
    public void execute(final BaseCallback<List<FyChapterBean>> callback) {
        // Both params are appended without URL encoding, unlike the keyword in FySearchModel.
        String url = "http://203.0.113.10:8080/api/chapter?token=YOUR_API_TOKEN&video=" + mParams[0] + "&where=" + mParams[1];
        HttpUtil.get(url, null, new TextResponseHandler() {
            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                findList(result,callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                callback.onFailure("HttpRequestError-msg："+msg);
            }
        });
    }

    private void findList(String result, BaseCallback<List<FyChapterBean>> callback){
        // A reply starting with fail is passed unchanged to onFailure as the message.
        if(result.startsWith("fail")){
            callback.onFailure(result);
            return;
        }
        // An empty body or the text null counts as success with a null list, not an empty one.
        if(result.equals("") || result.equals("null")){
            callback.onSuccess(null);
            return;
        }

        try {
            List<FyChapterBean> fyChapterBeans = new ArrayList<>();
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject json = array.getJSONObject(i);
                    FyChapterBean fyChapterBean = new FyChapterBean();
                    fyChapterBean.setChapter(json.getString("UrlTitle"));
                    fyChapterBean.setUrl(json.getString("UrlLink"));
                    fyChapterBeans.add(fyChapterBean);
                }catch (JSONException e){
                    e.printStackTrace();
                    callback.onFailure(e.toString());
                }
            }
            callback.onSuccess(fyChapterBeans);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure(e.toString());
        }

    }
}
