package lib.net.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the unserved HTTP helper library: asynchronous GET and PUT on the shared
 * OkHttpClient of {@link HttpManager}. Each request carries the common headers from
 * {@link HttpManager#init} plus those in its {@link RequestParams}; params may be null.
 */
public final class HttpUtil {
    private HttpUtil() {
    }

    public static void get(String url, ResponseHandler<?> handler) {
        get(url, null, handler);
    }

    public static void get(String url, RequestParams params, ResponseHandler<?> handler) {
        send("GET", url, params, handler);
    }

    /** Sends the body set with {@link RequestParams#setBody}; params must carry one. */
    public static void put(String url, RequestParams params, ResponseHandler<?> handler) {
        send("PUT", url, params, handler);
    }

    private static void send(String method, String url, RequestParams params, final ResponseHandler<?> handler) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            handler.handleError(new IOException("invalid URL: " + url));
            return;
        }
        HttpUrl.Builder urlBuilder = parsed.newBuilder();
        Headers.Builder headers = HttpManager.getInstance().commonHeaders.newBuilder();
        RequestBody body = null;
        if (params != null) {
            for (Map.Entry<String, String> param : params.queryParams.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), param.getValue());
            }
            Headers own = params.headers.build();
            // A request's own header replaces a common header of the same name.
            for (String name : own.names()) {
                headers.removeAll(name);
            }
            for (int i = 0; i < own.size(); i++) {
                headers.add(own.name(i), own.value(i));
            }
            if (params.body != null) {
                body = RequestBody.create(params.bodyType, params.body);
            }
        }
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .headers(headers.build())
                .method(method, body)
                .build();
        HttpManager.getInstance().client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.handleError(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                handler.handleResponse(response);
            }
        });
    }
}
