package lib.net.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Response;

/**
 * Stand-in for the unserved HTTP helper library: the callback of one request. Exactly one of
 * onSuccess or onFailure is called, on the main thread. Both do nothing by default, so
 * subclasses may call super.
 */
public abstract class ResponseHandler<T> {
    /** onFailure code with no usable response: bad URL, IO error, or a body that does not parse. */
    static final int ERROR_NO_RESPONSE = -1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected void onSuccess(T response) {
    }

    public void onFailure(int code, String msg) {
    }

    /** Turns the response text into the value for onSuccess; runs off the main thread. */
    abstract T parse(String body) throws Exception;

    /** Called once on okhttp's thread with the finished response. */
    final void handleResponse(Response response) {
        if (!response.isSuccessful()) {
            response.close();
            postFailure(response.code(), response.message());
            return;
        }
        final T result;
        try {
            // string() decodes with the Content-Type charset (UTF-8 if none) and closes the body.
            result = parse(response.body().string());
        } catch (Exception e) {
            postFailure(ERROR_NO_RESPONSE, e.toString());
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(result);
            }
        });
    }

    final void handleError(IOException e) {
        postFailure(ERROR_NO_RESPONSE, e.toString());
    }

    private void postFailure(final int code, final String msg) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                onFailure(code, msg);
            }
        });
    }
}
