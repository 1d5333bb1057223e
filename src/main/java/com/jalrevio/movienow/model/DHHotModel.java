/*
 * Loads one page of recommended titles from a JSON search endpoint and maps each entry in its
 * subjects array to a MovieRecommends. The HTTP callback hands the body to findList, which
 * rebuilds the recommends field and reports it. Parse errors at each level of nesting go to the
 * callback's onFailure.
 */
package com.jalrevio.movienow.model;

import lib.net.http.HttpUtil;
import lib.net.http.TextResponseHandler;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BaseModel;
import com.jalrevio.movienow.bean.MovieRecommends;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DHHotModel extends BaseModel<List<MovieRecommends>> {

    /**
     * Cleared when a request starts and rebuilt from scratch in findList for each response.
     */
    private List<MovieRecommends> recommends;

    @Override
    public void execute(final BaseCallback<List<MovieRecommends>> callback) {
        try {
            recommends = null;
            // mParams[0] goes into page_start and mParams[1] into type. Both are concatenated
            // without encoding, and the page asks for 20 items.
            HttpUtil.get("https://movie.douban.com/j/search_subjects?type=" + mParams[1]
                    + "&tag=%E7%83%AD%E9%97%A8&sort=recommend&page_limit=20&page_start=" + mParams[0], null, new TextResponseHandler() {
                @Override
                protected void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        findList(result, callback);
                    } catch (Exception e) {
                        // An exception that escapes findList calls onComplete before onFailure.
                        callback.onComplete();
                        callback.onFailure("解析失败：" + e.toString());
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                    callback.onFailure("HOT-Movie-Error-HttpRequestError-msg："+msg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure("HOT-Movie-Error-HttpRequestError-msg："+e.toString());
        }

    }

    private void findList(String result, BaseCallback<List<MovieRecommends>> callback) {
        recommends = new ArrayList<>();
        try {
            JSONObject data = new JSONObject(result);
            try {
                JSONArray array = data.getJSONArray("subjects");
                for (int n = 0; n < array.length(); n++) {
                    // A malformed entry reports onFailure and is skipped, and the loop goes on.
                    // onSuccess still follows with the entries that did parse, so one response can
                    // produce both calls.
                    try {
                        JSONObject json = array.getJSONObject(n);
                        MovieRecommends movie = new MovieRecommends();
                        movie.setTitle(json.getString("title"));
                        movie.setType("movie");
                        movie.setId(json.getString("id"));
                        movie.setPic(json.getString("cover"));
                        // The rate string is stored as the description.
                        movie.setDesc(json.getString("rate"));
                        recommends.add(movie);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(e.toString());
                    }
                }
                // An empty subjects array gives onSuccess with an empty list.
                callback.onSuccess(recommends);
            } catch (JSONException e) {
                e.printStackTrace();
                callback.onFailure(e.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailure(e.toString());
        }

    }
}
