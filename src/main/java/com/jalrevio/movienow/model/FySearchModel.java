/*
 * Queries the same API host as FyChapterModel and maps each entry of the returned JSON array to a
 * FyVideoBean. findList classifies the body in order. A reply starting with fail goes to
 * onFailure, and an empty body or the text null gives onSuccess(null). Anything else is parsed as
 * an array.
 */
package com.jalrevio.movienow.model;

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

/**
 * Searches for mParams[0] and always asks for page 1. The keyword is appended URL-encoded.
 */
public class FySearchModel extends BaseModel<List<FyVideoBean>> {


    @Override
    public void execute(final BaseCallback<List<FyVideoBean>> callback) {
        String url = "http://203.0.113.10:8080/api/video?token=YOUR_API_TOKEN&p=1&q=" + Uri.encode(mParams[0]);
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

    private void findList(String result, BaseCallback<List<FyVideoBean>> callback){
        if(result.startsWith("fail")){
            callback.onFailure(result);
            return;
        }
        if(result.equals("") || result.equals("null")){
            callback.onSuccess(null);
            return;
        }

        try {
            List<FyVideoBean> videos = new ArrayList<>();
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject json = array.getJSONObject(i);
                    FyVideoBean video = new FyVideoBean();
                    // Name fills both the keyword and the search name, so the two start out equal.
                    video.setKeyword(json.getString("Name"));
                    video.setSearchName(json.getString("Name"));
                    video.setFrom(json.getString("From"));
                    // Id must be a number or a numeric string. Otherwise getInt throws, and the
                    // entry is skipped after onFailure.
                    video.setId(json.getInt("Id"));
                    videos.add(video);
                }catch (JSONException e){
                    e.printStackTrace();
                    callback.onFailure(e.toString());
                }
            }
            // This is reached even after per-entry failures, so onSuccess can follow onFailure
            // calls. An empty array gives an empty list.
            callback.onSuccess(videos);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure(e.toString());
        }

    }
}
