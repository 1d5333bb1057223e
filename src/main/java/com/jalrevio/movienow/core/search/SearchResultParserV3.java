package com.jalrevio.movienow.core.search;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.bean.SearchResult;

import java.util.List;

/**
 * The per-source tabs' parser: reads a search page as SearchResultParser2 does.
 */
public class SearchResultParserV3 {

    public static void parse(MovieInfoUse movieInfo, String html, BaseCallback<List<SearchResult>> callback) {
        SearchResultParser2.parse(movieInfo, html, callback);
    }
}
