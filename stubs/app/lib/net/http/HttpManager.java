package lib.net.http;

import okhttp3.Headers;
import okhttp3.OkHttpClient;

/**
 * Stand-in for the unserved HTTP helper library (OkHttpFinal kind): holds the one OkHttpClient
 * that every request shares and the common headers set once at start-up.
 */
public final class HttpManager {
    private static final HttpManager INSTANCE = new HttpManager();

    /** Built with okhttp's defaults, so the JVM's default ProxySelector stays in effect. */
    final OkHttpClient client = new OkHttpClient();
    /** Added to every request; empty until init is called. */
    volatile Headers commonHeaders = Headers.of();

    private HttpManager() {
    }

    public static HttpManager getInstance() {
        return INSTANCE;
    }

    public void init(HttpConfig config) {
        commonHeaders = config.commonHeaders;
    }
}
