package ren.yale.android.cachewebviewlib;

/**
 * Stand-in for the unserved cachewebviewlib's process-wide interceptor: init keeps the
 * builder; as nothing is cached, clearCache has nothing to remove.
 */
public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();
    private WebViewCacheInterceptor.Builder builder;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        this.builder = builder;
    }

    public void clearCache() {
    }
}
