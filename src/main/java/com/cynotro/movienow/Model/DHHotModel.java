/*
 * Loads one page of popular movie recommendations as JSON and maps each entry of its subjects
 * array to a MovieRecommends. execute builds the URL with mParams[0] as the start offset. findList
 * parses the reply into the movies field and passes that list to callback.onSuccess. A failed
 * request, an unreadable top-level object or a missing subjects array goes to callback.onFailure
 * instead.
 */
package com.cynotro.movienow.Model;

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
     * Holds the list built by the latest findList. It is set to null when execute starts and
     * replaced, not appended to, on each parse.
     */
    private List<MovieRecommends> movies;

    @Override
    public void execute(final BaseCallback<List<MovieRecommends>> callback) {
        movies = null;
        //汉字热门
        String url = "https://movie.douban.com/j/search_subjects?type=movie&tag=%E7%83%AD%E9%97%A8&sort=recommend&page_limit=20&page_start=" + mParams[0];
        HttpUtil.get(url, null, new TextResponseHandler() {
            @Override
            protected void onSuccess(String response) {
                super.onSuccess(response);
                findList(response, callback);
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                callback.onFailure("HOT-Movie-Error-HttpRequestError-msg：" + message);
            }
        });
    }

    private void findList(String response, BaseCallback<List<MovieRecommends>> callback) {
        movies = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("subjects");
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject subject = jsonArray.getJSONObject(i);
                        MovieRecommends movieRecommends = new MovieRecommends();
                        movieRecommends.setTitle(subject.getString("title"));
                        // The type is fixed to movie for every entry, and the rate value fills the
                        // description field.
                        movieRecommends.setType("movie");
                        movieRecommends.setId(subject.getString("id"));
                        movieRecommends.setPic(subject.getString("cover"));
                        movieRecommends.setDesc(subject.getString("rate"));
                        movies.add(movieRecommends);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure(e.toString());
                    }
                }
                callback.onSuccess(movies);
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
