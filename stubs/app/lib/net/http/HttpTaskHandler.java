package lib.net.http;

import okhttp3.Call;
import okhttp3.Dispatcher;

/**
 * Stand-in for the unserved HTTP helper library: cancels requests by the key they were tagged
 * with.
 */
public final class HttpTaskHandler {
    private static final HttpTaskHandler INSTANCE = new HttpTaskHandler();

    private HttpTaskHandler() {
    }

    public static HttpTaskHandler getInstance() {
        return INSTANCE;
    }

    /** Cancels the queued and running calls whose request tag equals key. */
    public void removeTask(String key) {
        Dispatcher dispatcher = HttpManager.getInstance().client.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (key.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : dispatcher.runningCalls()) {
            if (key.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
