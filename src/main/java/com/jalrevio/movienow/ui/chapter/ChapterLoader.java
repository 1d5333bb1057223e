package com.jalrevio.movienow.ui.chapter;

import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.core.http.HttpProxy;
import com.jalrevio.movienow.core.parser.ChapterParser;

/**
 * 剧集加载器
 */
public class ChapterLoader {
    private MovieInfoUse movieInfo;

    /**
     * 获取集数格式列表
     *
     * @param movie 影片信息
     * @param callback 回调
     */
    public void loadChapters(final MovieInfoUse movie, final ChapterLoadCallback callback) {
        // onLoadStart is called synchronously, before the request is sent.
        callback.onLoadStart();

        movieInfo = movie;
        // A charset is taken only when searchUrl has exactly three ";" parts; e.g. "a;b;gbk" gives
        // "gbk", and otherwise null is passed.
        String[] searchInfo = movieInfo.getSearchUrl().split(";");
        String charset = null;
        if (searchInfo.length == 3) {
            charset = searchInfo[2];
        }

        // The callbacks read the movie given to this call, not the field a later call replaces.
        HttpProxy.HttpRequest(movieInfo.getChapterUrl(), charset, new HttpProxy.HttpCallback() {
            @Override
            public void onSuccess(final String body) {
                ChapterParser.parseChapterModel(movie, body, callback);
            }

            @Override
            public void onError(int code, final String msg) {
                callback.onError(movie.getTitle() + "_ChapterModel_HttpRequestError-msg：" + msg);
            }
        });
    }

}
