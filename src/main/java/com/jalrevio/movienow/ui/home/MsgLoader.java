/*
 * Reads and updates rule records in a remote REST table. loadRules sends a paged GET with
 * application id and key headers taken from string resources. It parses the "results" array into
 * HomeMsgEvent objects and reports either the list or an error code through OnRulesLoadListener.
 * The two update methods send a PUT whose body asks the server to add one to a single counter
 * field of a record, and they only log the reply.
 */
package com.jalrevio.movienow.ui.home;

import lib.net.http.HttpUtil;
import lib.net.http.JsonResponseHandler;
import lib.net.http.RequestParams;
import lib.net.http.TextResponseHandler;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.ui.event.HomeMsgEvent;

import java.util.List;

public class MsgLoader {
    private static final String TAG = "MsgLoader";
    /**
     * Default page size for callers; inside loadRules, the parameter of the same name shadows this
     * field.
     */
    public static int limit = 10;

    public interface OnRulesLoadListener{
        void onSuccess(List<HomeMsgEvent> list);
        void onFailed(int code,String msg);
    }

    /**
     * Limit 1 with offset 0, under the newest-first order, returns only the most recently created
     * rule.
     */
    public static void loadRecentOneRule(Context context,OnRulesLoadListener loadListener){
        loadRules(context,1,0,loadListener);
    }

    public static void loadRules(Context context, int limit, int offset, OnRulesLoadListener loadListener) {
        RequestParams params = new RequestParams();
        params.addHeader("X-Bmob-Application-Id", context.getResources().getString(R.string.bmob_app_id));
        params.addHeader("X-Bmob-REST-API-Key", context.getResources().getString(R.string.bmob_app_key));
        // limit and skip page through the records sorted by descending createdAt. For example,
        // limit 10 with offset 20 returns records 21 to 30.
        params.put("limit", limit);
        params.put("skip", offset);
        params.put("order", "-createdAt");
        HttpUtil.get("https://api2.bmob.cn/1/classes/rule", params, new JsonResponseHandler(){

            @Override
            protected void onSuccess(JSONObject object) {
                try {
                    String json = object.getJSONArray("results").toString();
                    // A missing "results" key or a record that does not fit HomeMsgEvent fails
                    // here. That failure is reported as code 500 with the exception message, so
                    // onFailed covers both HTTP errors and parse errors.
                    List<HomeMsgEvent> list = JSON.parseArray(json, HomeMsgEvent.class);
                    loadListener.onSuccess(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    loadListener.onFailed(500,e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, String error) {
                super.onFailure(statusCode, error);
                loadListener.onFailed(statusCode,error);
            }
        });
    }

    public static void updateRuleImportCount(Context context,String ruleId){
        RequestParams params = new RequestParams();
        params.addHeader("X-Bmob-Application-Id", context.getResources().getString(R.string.bmob_app_id));
        params.addHeader("X-Bmob-REST-API-Key", context.getResources().getString(R.string.bmob_app_key));
        params.addHeader("Content-Type", "application/json");

        // The Increment operation has the server add one to importCount itself, so the current
        // value need not be read first.
        params.setBody("application/json; charset=utf-8", "{\"importCount\":{\"__op\":\"Increment\",\"amount\":1}}");

        HttpUtil.put("https://api2.bmob.cn/1/classes/rule/" + ruleId, params, new TextResponseHandler() {
            @Override
            protected void onSuccess(String t) {
               Log.i(TAG, "updateRuleImportCount-onSuccess: "+t);
            }

            // Failures go only to the base handler; the caller receives no result either way.
            @Override
            public void onFailure(int statusCode, String error) {
                super.onFailure(statusCode, error);
            }
        });
    }

    public static void updateRuleStarCount(Context context,String ruleId){
        RequestParams params = new RequestParams();
        params.addHeader("X-Bmob-Application-Id", context.getResources().getString(R.string.bmob_app_id));
        params.addHeader("X-Bmob-REST-API-Key", context.getResources().getString(R.string.bmob_app_key));
        params.addHeader("Content-Type", "application/json");

        // Same request as updateRuleImportCount, but it increments the star field instead.
        params.setBody("application/json; charset=utf-8", "{\"star\":{\"__op\":\"Increment\",\"amount\":1}}");

        HttpUtil.put("https://api2.bmob.cn/1/classes/rule/" + ruleId, params, new TextResponseHandler() {
            @Override
            protected void onSuccess(String t) {
               Log.i(TAG, "updateRuleImportCount-onSuccess: "+t);
            }

            @Override
            public void onFailure(int statusCode, String error) {
                super.onFailure(statusCode, error);
            }
        });
    }
}
