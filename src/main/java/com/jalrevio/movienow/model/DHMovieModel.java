/*
 * Fetches one page of a movie listing chosen by a MovieChoose filter, scrapes its HTML with jsoup
 * into MovieRecommends, and reports through a MovieCallback. get fills the URL template and picks
 * one of two page layouts. findList parses the matching container, drops titles that contain a
 * listed word, and then calls onComplete. After that it calls onMoviesLoaded or onSuccess,
 * depending on newload. Each response path calls onComplete before the result or the failure.
 */
package com.jalrevio.movienow.model;

import lib.net.http.HttpUtil;
import lib.net.http.TextResponseHandler;

import com.jalrevio.movienow.bean.MovieChoose;
import com.jalrevio.movienow.bean.MovieRecommends;
import com.jalrevio.movienow.ui.daoHang.MovieCallback;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DHMovieModel {

    private List<MovieRecommends> recommends;

    public void get(final int page, final boolean newload, final MovieChoose movieChoose, final MovieCallback callback) {
        try {
            recommends = null;
            // A title containing 二 selects the data_list / sNum layout. Any other title uses
            // hot_cont / emHot.
            final boolean isTypeTwo = movieChoose.getTitle().contains("二");
            // The template's placeholders are filled by String.replace, which swaps every
            // occurrence. For example, page 2 turns each "fypage" into "2".
            String url = movieChoose.getUrl()
                    .replace("fypage",page+"")
                    .replace("fyclass",movieChoose.getClass_url())
                    .replace("fyyear",movieChoose.getYear_url())
                    .replace("fyarea",movieChoose.getArea_url());
            HttpUtil.get(url, null, new TextResponseHandler() {
                @Override
                protected void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        // Any exception in findList fails the whole page rather than a single
                        // item. Examples are a missing container id or an li without the expected
                        // child.
                        findList(isTypeTwo,result, newload, callback);
                    } catch (Exception e) {
                        callback.onComplete();
                        callback.onFailure("解析失败："+e.toString());
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                    callback.onComplete();
                    callback.onFailure("HttpRequestError-msg："+msg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure("DH-Movie-Error-HttpRequestError-msg："+e.toString());
        }

    }

    private void findList(boolean isTypeTwo, String result, boolean newLoad, MovieCallback callback) {
        recommends = new ArrayList<>();
        org.jsoup.nodes.Document document = Jsoup.parse(result);
        // The two layouts differ in the container id and in the class of the description
        // element.
        Elements list = document.getElementById(isTypeTwo?"data_list":"hot_cont").select("li");
        for (Element ele : list) {
            MovieRecommends movie = new MovieRecommends();
            movie.setTitle(ele.getElementsByClass("sTit").first().text());
            movie.setType("movie");
            // The image URL is read from data-src, not src, of the first img in the first link.
            movie.setPic(ele.getElementsByTag("a").first().getElementsByTag("img").first().attr("data-src"));
            movie.setDesc(ele.getElementsByClass(isTypeTwo?"sNum":"emHot").first().text());
            boolean canAdd = true;
            // An item whose title contains any of these words is left out of the list.
            for(String d : new String[]{"妻子","性瘾","小姨子","情欲","岳母","出轨","的妈妈","性爱","情事","妻的"}){
                if(movie.getTitle().contains(d)){
                    canAdd = false;
                    break;
                }
            }
            if(canAdd)recommends.add(movie);
        }
        callback.onComplete();
        // newLoad true sends the list to onMoviesLoaded. Otherwise it goes to onSuccess.
        if (newLoad){
            callback.onMoviesLoaded(recommends);
        }else {
            callback.onSuccess(recommends);
        }
    }

}
