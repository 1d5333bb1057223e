/*
 * Passes a search to the core search request and relays its answer: an adapter turns each core
 * success or failure into the matching SearchCallback call, with the body, status and message
 * unchanged.
 */
package com.jalrevio.movienow.core.rule;

/**
 * The all-sources search's name for core.search.HttpRequest: the same request, and exactly one
 * callback per search.
 */
public class HttpRequest {

    public interface SearchCallback {
        void onSuccess(String content);

        void onFailure(int code, String msg);
    }

    public static void search(String word, String searchUrl, final SearchCallback callback) {
        // searchUrl keeps the core's form, "url" or "url;method;charset", with "**" replaced by
        // the encoded word.
        com.jalrevio.movienow.core.search.HttpRequest.search(word, searchUrl,
                new com.jalrevio.movienow.core.search.HttpRequest.Callback() {
                    @Override
                    public void onSuccess(String response) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        callback.onFailure(code, msg);
                    }
                });
    }
}
