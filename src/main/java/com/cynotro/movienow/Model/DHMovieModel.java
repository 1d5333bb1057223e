/*
 * Fetches one page of a filtered movie listing and scrapes its items into MovieRecommends. get
 * fills the placeholders of the MovieChoose URL template. findList picks the list container and
 * description class by whether the choice title contains 2, drops titles holding listed keywords
 * and reports through DaoHangMovieCallBack. After parsing, onComplete comes before loadNewSuccess
 * or onSuccess; on HTTP failure, onComplete is followed by onFailure.
 */
package com.cynotro.movienow.Model;

import lib.net.http.HttpUtil;
import lib.net.http.TextResponseHandler;

import com.jalrevio.movienow.bean.MovieChoose;
import com.jalrevio.movienow.bean.MovieRecommends;
import com.cynotro.movienow.CallBack.DaoHangMovieCallBack;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DHMovieModel {
    private List<MovieRecommends> movies;

    public void get(int p, final boolean newload, MovieChoose choose, final DaoHangMovieCallBack callback) {
        movies = null;
        // A title containing the character 2 selects the second page layout. For example, a title
        // "Movie 2" reads #data_list and .sNum, while any other title reads #hot_cont and .emHot.
        final boolean isTypeTwo = choose.getTitle().contains("2");
        // Each token is replaced as plain text: fypage by p, and fyclass, fyyear and fyarea by the
        // choice's class, year and area values. For p=3, a template ending in fypage.html becomes
        // 3.html.
        String url = choose.getUrl().replace("fypage", "" + p).replace("fyclass", choose.getClass_url()).replace("fyyear", choose.getYear_url()).replace("fyarea", choose.getArea_url());
        HttpUtil.get(url, null, new TextResponseHandler() {
            @Override
            protected void onSuccess(String response) {
                super.onSuccess(response);
                findList(isTypeTwo, response, newload, callback);
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                callback.onComplete();
                callback.onFailure("HttpRequestError-msg：" + message);
            }
        });
    }

    private void findList(boolean isTypeTwo, String response, boolean loadNew, DaoHangMovieCallBack back) {
        movies = new ArrayList<>();
        Document document = Jsoup.parse(response);
        Elements elements = document.getElementById(isTypeTwo ? "data_list" : "hot_cont").select("li");
        for (Element element : elements) {
            MovieRecommends re = new MovieRecommends();
            re.setTitle(element.getElementsByClass("sTit").first().text());
            re.setType("movie");
            // The poster URL comes from the data-src attribute of the first img inside the item's
            // first link.
            String pic = element.getElementsByTag("a").first().getElementsByTag("img").first().attr("data-src");
            re.setPic(pic);
            re.setDesc(element.getElementsByClass(isTypeTwo ? "sNum" : "emHot").first().text());
            // skip titles that contain a blocked keyword
            boolean isAdd = true;
            // Titles containing any of these substrings are left out of the result; the test is a
            // plain contains, so the substring also matches inside longer words.
            String[] blockedWords = {"妻子", "性瘾", "小姨子", "情欲", "岳母", "出轨", "的妈妈", "性爱", "情事", "妻的"};
            for (String word : blockedWords) {
                if (re.getTitle().contains(word)) {
                    isAdd = false;
                    break;
                }
            }
            if (isAdd)
                movies.add(re);
        }
        // onComplete is reported before the list, and newload decides whether the same list goes
        // to loadNewSuccess or onSuccess.
        back.onComplete();
        if (loadNew)
            back.loadNewSuccess(movies);
        else
            back.onSuccess(movies);
    }


}
