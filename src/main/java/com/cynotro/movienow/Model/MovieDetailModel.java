/*
 * Loads a movie page and extracts the playable address from it using a selector chain stored in
 * MovieInfoUse. get shows progress, keeps the info in the movieInfo field and requests the movie
 * URL. findList then walks the chain and hands one string to playDirect, while an HTTP failure
 * goes to showPlayError. The field links the two steps, so a second get before the first reply
 * arrives changes the chain the first reply is parsed with.
 */
package com.cynotro.movienow.Model;

import lib.net.http.HttpUtil;
import lib.net.http.TextResponseHandler;

import com.jalrevio.movienow.bean.MovieInfoUse;
import com.cynotro.movienow.Search.SearchCallBack;
import com.cynotro.movienow.Util.JsoupHelper;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class MovieDetailModel {

    private MovieInfoUse movieInfo;

    public void get(MovieInfoUse info, final SearchCallBack callback) {
        callback.showProgressLoading();
        this.movieInfo = info;
        HttpUtil.get(movieInfo.getMovieUrl(), null, new TextResponseHandler() {
            @Override
            protected void onSuccess(String response) {
                super.onSuccess(response);
                findList(response, callback);
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                callback.showPlayError("HttpRequestError-msg：" + message);
            }
        });
    }

    private void findList(String response, SearchCallBack callback) {
        Document document = Jsoup.parse(response);
        String[] findStrings = movieInfo.getMovieFind().split("&&");
        // walk the "&&"-separated selector chain; the last part decides what is read
        Element element = JsoupHelper.getTrueElement(findStrings, 0, document);
        // With a one-part find string this loop is skipped, and that single part serves both as
        // the first lookup step and as the read rule.
        for (int i = 1; i < findStrings.length - 1; i++) {
            element = JsoupHelper.getTrueElement(findStrings, i, element);
        }
        if (findStrings[findStrings.length - 1].contains("AttrYes")) {
            String findType = findStrings[findStrings.length - 1].replace("AttrYes", "");
            String detailUrl = element.attr(findType);
            if (!detailUrl.startsWith("http")) {
                detailUrl = "http:" + detailUrl;
            }
            callback.playDirect(detailUrl);
        } else {
            // A last part ending in AttrNo reads that attribute and prefixes the base URL, e.g.
            // hrefAttrNo with /play/1 yields baseUrl followed by /play/1; any other last part is
            // used as a selector and its first match's HTML is passed on.
            if (findStrings[findStrings.length - 1].contains("AttrNo")) {
                String findType = findStrings[findStrings.length - 1].replace("AttrNo", "");
                String detailUrl = element.attr(findType);
                callback.playDirect(movieInfo.getBaseUrl() + detailUrl);
            } else
                callback.playDirect(element.select(findStrings[findStrings.length - 1]).first().toString());
        }

    }
}
