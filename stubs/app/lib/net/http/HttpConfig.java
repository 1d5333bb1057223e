package lib.net.http;

import okhttp3.Headers;

/**
 * Stand-in for the unserved HTTP helper library: the start-up configuration passed to
 * {@link HttpManager#init}.
 */
public final class HttpConfig {
    final Headers commonHeaders;

    private HttpConfig(Builder builder) {
        commonHeaders = builder.commonHeaders;
    }

    public static final class Builder {
        private Headers commonHeaders = Headers.of();

        /** Headers sent with every request. */
        public Builder setCommonHeaders(Headers headers) {
            commonHeaders = headers;
            return this;
        }

        public HttpConfig build() {
            return new HttpConfig(this);
        }
    }
}
