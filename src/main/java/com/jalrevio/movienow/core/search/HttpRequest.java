package com.jalrevio.movienow.core.search;

import com.jalrevio.movienow.core.http.HttpProxy;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Fetches a source's search page. Exactly one callback answers, on okhttp's thread.
 */
public class HttpRequest {

    public interface Callback {
        void onSuccess(String response);

        /**
         * code is the HTTP status, or -1 when there is no usable response.
         */
        void onFailure(int code, String msg);
    }

    /**
     * searchUrl is "url" or "url;method;charset". The keyword, URL-encoded in the charset (UTF-8
     * without one), replaces every "**" in the url. The method "post" sends the url's query as a
     * form body; anything else GETs the url. As in ChapterLoader, a charset is read only when there
     * are exactly three parts; the page is decoded in it, or by its Content-Type without one. E.g.
     * "http://a.example/s.php?wd=**;post;gbk" POSTs "wd=%C4%E3" for "你".
     */
    public static void search(String keyword, String searchUrl, final Callback callback) {
        String[] parts = searchUrl.split(";");
        String charset = parts.length == 3 ? parts[2] : null;
        String url;
        try {
            url = parts[0].replace("**", URLEncoder.encode(keyword, charset == null ? "UTF-8" : charset));
        } catch (UnsupportedEncodingException e) {
            callback.onFailure(-1, e.toString());
            return;
        }
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            callback.onFailure(-1, "invalid URL: " + url);
            return;
        }
        Request.Builder request = new Request.Builder();
        if (parts.length > 1 && "post".equalsIgnoreCase(parts[1]) && parsed.encodedQuery() != null) {
            request.url(parsed.newBuilder().query(null).build())
                    .post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), parsed.encodedQuery()));
        } else {
            request.url(parsed);
        }
        HttpProxy.send(request.build(), charset, new HttpProxy.HttpCallback() {
            @Override
            public void onSuccess(String body) {
                callback.onSuccess(body);
            }

            @Override
            public void onError(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }
}
