package ren.yale.android.cachewebviewlib;

import android.content.Context;

import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

/**
 * Stand-in for the unserved cachewebviewlib (a WebView resource-cache engine): it keeps the
 * settings the app gives and caches nothing, so web pages load straight from the network.
 */
public class WebViewCacheInterceptor {

    public static class Builder {
        final Context context;
        boolean debug;
        CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig config) {
            this.cacheExtensionConfig = config;
            return this;
        }
    }
}
