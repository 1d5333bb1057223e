/*
 * Runs one search on a single source described by MovieInfoUse and delivers the results to an
 * AllResultsView. When the source has a search rule, HttpRequest.search fetches content for the
 * word. SearchResultParser then turns that content into results or reports an error. webNum goes
 * to the parser and into the error text.
 */
package com.jalrevio.movienow.model;

import android.net.Uri;
import android.text.TextUtils;

import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.bean.SearchResult;
import com.jalrevio.movienow.core.rule.HttpRequest;
import com.jalrevio.movienow.core.rule.SearchResultParser;
import com.jalrevio.movienow.ui.searchV2.AllResultsView;

import java.util.ArrayList;
import java.util.List;

public class SearchAllModel {

    /**
     * Held for the request callbacks, which read it when the response arrives rather than when get
     * was called.
     */
    private MovieInfoUse movieInfo;

    public void get(MovieInfoUse info,final int webNum, final String word, final AllResultsView callback){
        movieInfo = info;
        // With no search rule, no request is made. A single result is returned whose URL is the
        // search URL with "**" replaced by the URL-encoded word.
        if(TextUtils.isEmpty(movieInfo.getSearchFind())){
            List<SearchResult> searchResults = new ArrayList<>();
            SearchResult searchResult = new SearchResult();
            searchResult.setTitle("点击查看"+word+"的搜索结果");
            searchResult.setUrl(movieInfo.getSearchUrl().replace("**",Uri.encode(word)));
            searchResult.setDesc(movieInfo.getTitle());
            searchResult.setFromMovieInfo(movieInfo.getTitle());
            searchResult.setType("video");
            searchResults.add(searchResult);
            callback.showResults(searchResults);
            return;
        }
        HttpRequest.search(word, movieInfo.getSearchUrl(), new HttpRequest.SearchCallback() {
            @Override
            public void onSuccess(String content) {
                SearchResultParser.parse(movieInfo,content,callback, webNum);
            }

            @Override
            public void onFailure(int code, String msg) {
                // The message carries the source title and webNum. For a source titled A with
                // webNum 3, it starts "A出错：HttpRequest：webnum=3，msg：".
                SearchResultParser.reportError(callback,movieInfo.getTitle()+"出错：HttpRequest：webnum="+webNum+"，msg："+msg);
            }
        });
    }
}
