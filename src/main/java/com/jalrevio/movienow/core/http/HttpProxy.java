package com.jalrevio.movienow.core.http;

import com.jalrevio.movienow.core.player.CoreManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches pages for the core on the client of CoreManager. Exactly one of onSuccess or onError is
 * called, on okhttp's thread.
 */
public class HttpProxy {

    public interface HttpCallback {
        void onSuccess(String body);

        /**
         * code is the HTTP status, or -1 when there is no usable response.
         */
        void onError(int code, String msg);
    }

    /**
     * GETs url. The body is decoded in charset, or by the charset of its Content-Type (UTF-8 if
     * none) when charset is null.
     */
    public static void HttpRequest(String url, String charset, HttpCallback callback) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            callback.onError(-1, "invalid URL: " + url);
            return;
        }
        send(new Request.Builder().url(parsed).build(), charset, callback);
    }

    /**
     * Sends request and decodes the body as HttpRequest does. A status outside 2xx goes to onError.
     */
    public static void send(Request request, final String charset, final HttpCallback callback) {
        CoreManager.getInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(-1, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    if (!response.isSuccessful()) {
                        callback.onError(response.code(), response.message());
                        return;
                    }
                    body = charset == null ? response.body().string() : new String(response.body().bytes(), charset);
                } catch (IOException e) {
                    // Also a charset name Java does not know.
                    callback.onError(-1, e.toString());
                    return;
                } finally {
                    response.close();
                }
                callback.onSuccess(body);
            }
        });
    }
}
