/*
 * Produces search results for one keyword from a source picked by its position in
 * MovieSourceManager's source list, so each call names its source explicitly. Sources that lack a
 * result rule get a single link entry to their search page, delivered synchronously. All other
 * sources are fetched through HttpRequest and parsed by SearchResultParserV3, which receives the
 * caller's callback directly. Failures are passed to onError, prefixed with the source title.
 */
package com.jalrevio.movienow.model;

import android.net.Uri;
import android.text.TextUtils;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BaseModelContext;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.bean.SearchResult;
import com.jalrevio.movienow.core.search.HttpRequest;
import com.jalrevio.movienow.core.search.SearchResultParserV3;
import com.jalrevio.movienow.ui.searchV2.MovieSourceManager;

import java.util.ArrayList;
import java.util.List;

public class V3SearchModel extends BaseModelContext<List<SearchResult>> {
    private MovieInfoUse movieInfo;

    @Override
    public void execute(BaseCallback<List<SearchResult>> callback) {
        // mParams[1] must be a decimal integer string, e.g. "2" picks the third source; anything
        // else makes parseInt throw NumberFormatException before any callback runs.
        int i = Integer.parseInt(mParams[1]);
        // The index must lie within the source list; the field is read again later by the
        // asynchronous callbacks.
        movieInfo = MovieSourceManager.getInstance().getSources().get(i);
        // Sources without a result rule only get a single link to their search page
        if (TextUtils.isEmpty(movieInfo.getSearchFind())) {
            List<SearchResult> results = new ArrayList<>();
            SearchResult result = new SearchResult();
            result.setTitle("点击查看" + mParams[0] + "的搜索结果");
            // Every "**" is replaced by the URL-encoded keyword.
            result.setUrl(movieInfo.getSearchUrl().replace("**", Uri.encode(mParams[0])));
            result.setDesc(movieInfo.getTitle());
            result.setType("video");
            results.add(result);
            callback.onSuccess(results);
        } else {
            HttpRequest.search(mParams[0],
                    movieInfo.getSearchUrl(),
                    new HttpRequest.Callback() {
                        @Override
                        public void onSuccess(String response) {
                            // Result delivery for this source is handed entirely to the parser
                            // through the caller's callback.
                            SearchResultParserV3.parse(movieInfo, response, callback);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // Exceptions from the caller's onError are caught and printed so they
                            // stay out of HttpRequest; the status code is dropped from the
                            // message.
                            try {
                                callback.onError(movieInfo.getTitle() + "出错：HttpRequest：，msg：" + msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
}
