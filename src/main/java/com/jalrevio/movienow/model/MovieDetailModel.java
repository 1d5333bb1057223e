/*
 * Fetches a movie's page and extracts a link from it with the rule stored in MovieInfoUse. get
 * keeps the info in a field that findList reads once the response arrives. The link goes to
 * onDownload, and an HTTP failure message goes to onPlay.
 */
package com.jalrevio.movienow.model;

import lib.net.http.HttpUtil;
import lib.net.http.TextResponseHandler;

import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.core.rule.RuleParser;
import com.jalrevio.movienow.ui.chapter.ChapterCallback;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class MovieDetailModel {

    private MovieInfoUse movieInfo;

    public void get(MovieInfoUse info, final ChapterCallback callback) {
        // onDismiss is called before the request is sent, not when it returns.
        callback.onDismiss();
        movieInfo =  info;
        String url = movieInfo.getMovieUrl();
        HttpUtil.get(url, null, new TextResponseHandler() {
            @Override
            protected void onSuccess(String result) {
                super.onSuccess(result);
                findList(result,callback);
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                callback.onPlay("HttpRequestError-msg："+msg);
            }
        });
    }

    private void findList(String result,ChapterCallback callback) {
        org.jsoup.nodes.Document document = Jsoup.parse(result);
        String rule = movieInfo.getMovieFind();
        // For a rule a&&b&&c, a is selected in the document, b inside that result, and c goes to
        // readLink. A one-step rule uses its single step for both the selection and the link.
        String[] steps = rule.split("&&");

        Element ele = RuleParser.selectElement(steps[0],document);
        for(int i = 1; i < steps.length - 1; i++){
            ele = RuleParser.selectElement(steps[i],ele);
        }
        callback.onDownload(
                RuleParser.readLink(
                        ele, steps[steps.length-1],movieInfo.getBaseUrl(),movieInfo.getChapterUrl()
                )
        );
    }
}
