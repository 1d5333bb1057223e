/*
 * Produces the search results for one keyword from one movie source, taking either the first
 * source or the next one from the shared MovieSourceManager. A source with no result rule yields a
 * single clickable entry pointing at its search page, and that entry is delivered synchronously.
 * Otherwise the keyword goes through HttpRequest, and the response body goes to
 * SearchResultParser2 along with the caller's callback. Network failures are reported through
 * onError with the source title in front.
 */
package com.jalrevio.movienow.model;

import android.net.Uri;
import android.text.TextUtils;

import com.jalrevio.movienow.base.BaseCallback;
import com.jalrevio.movienow.base.BaseModelContext;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.bean.SearchResult;
import com.jalrevio.movienow.core.search.HttpRequest;
import com.jalrevio.movienow.core.search.SearchResultParser2;
import com.jalrevio.movienow.ui.searchV2.MovieSourceManager;

import java.util.ArrayList;
import java.util.List;

public class V2SearchModelNew extends BaseModelContext<List<SearchResult>> {
    /**
     * Set on every execute call and read again later by the asynchronous callbacks, so they see
     * the source chosen by the most recent call, not necessarily the one active when the request
     * was sent.
     */
    private MovieInfoUse movieInfo;

    @Override
    public void execute(BaseCallback<List<SearchResult>> callback) {
        // mParams[1] must be non-null; exactly "next" advances to the manager's next source, and
        // any other value starts again from its first source.
        if(mParams[1].equals("next")){
            movieInfo=MovieSourceManager.getInstance().getNextSource();
        }else{
            movieInfo=MovieSourceManager.getInstance().getFirstSource();
        }
        // Sources without a result rule only get a single link to their search page
        if(TextUtils.isEmpty(movieInfo.getSearchFind())){
            List<SearchResult> results=new ArrayList<>();
            SearchResult result=new SearchResult();
            result.setTitle("点击查看"+mParams[0]+"的搜索结果");
            // Every "**" in the search URL is replaced by the UTF-8 encoded keyword, e.g. "s?wd=**"
            // with "a b" gives "s?wd=a%20b".
            result.setUrl(movieInfo.getSearchUrl().replace("**",Uri.encode(mParams[0])));
            result.setDesc(movieInfo.getTitle());
            result.setType("video");
            results.add(result);
            // Delivered directly from inside execute, before it returns; no request is made for
            // this source.
            callback.onSuccess(results);
        }else{
            HttpRequest.search(mParams[0],
                    movieInfo.getSearchUrl(),
                    new HttpRequest.Callback() {
                        @Override
                        public void onSuccess(String response) {
                            // The parser receives the caller's callback itself, so reporting the
                            // results for this source is left to the parser.
                            SearchResultParser2.parse(movieInfo, response, callback);
                        }
                        @Override
                        public void onFailure(int code, String msg) {
                            // Any exception thrown by the callback's onError is caught and printed
                            // here, so it does not propagate back into HttpRequest.
                            try {
                                // The status code is not included; only the source title and msg
                                // are passed on.
                                callback.onError(movieInfo.getTitle() + "出错：HttpRequest：，msg：" + msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
}
