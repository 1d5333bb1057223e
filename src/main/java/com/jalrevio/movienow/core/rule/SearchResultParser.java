package com.jalrevio.movienow.core.rule;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.bean.SearchResult;
import com.jalrevio.movienow.core.search.SearchResultParser2;
import com.jalrevio.movienow.ui.searchV2.AllResultsView;

import java.util.List;

/**
 * The all-sources search's parser: reads a search page as SearchResultParser2 does and answers the
 * view exactly once, with showResults or showErr.
 */
public class SearchResultParser {

    /**
     * Each hit's fromMovieInfo is the source title, by which the all-sources screen finds the source
     * again; webNum names the source in an error.
     */
    public static void parse(final MovieInfoUse movieInfo, String html, final AllResultsView view, final int webNum) {
        SearchResultParser2.parse(movieInfo, html, new BaseCallback<List<SearchResult>>() {
            @Override
            public void onSuccess(List<SearchResult> results) {
                for (SearchResult result : results) {
                    result.setFromMovieInfo(movieInfo.getTitle());
                }
                view.showResults(results);
            }

            @Override
            public void onError(String msg) {
                reportError(view, movieInfo.getTitle() + "出错：webnum=" + webNum + "，" + msg);
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    public static void reportError(AllResultsView view, String msg) {
        view.showErr(msg);
    }
}
