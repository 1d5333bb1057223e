/*
 * Application entry point that sets up process-wide services once, from onCreate, and exposes them
 * through static fields. init configures the shared HTTP client with a common charset header, the
 * analytics SDK, the event bus, the crash handler, the toast helper and the WebView cache
 * interceptor. It then builds the config, download and web-server managers, which other code reads
 * through the statics. The instance also shows toasts requested over the event bus and starts or
 * stops the download foreground service.
 */
package com.jalrevio.movienow;

import lib.net.http.HttpConfig;
import lib.net.http.HttpManager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.widget.Toast;

import com.jalrevio.movienow.ui.event.ShowToastMessageEvent;
import com.jalrevio.movienow.ui.setting.download.DownloadManager;
import com.jalrevio.movienow.ui.setting.download.WebServerManager;
import com.jalrevio.movienow.ui.setting.entity.AppConfig;
import com.jalrevio.movienow.ui.setting.service.DownloadForegroundService;
import com.jalrevio.movienow.util.CrashHandler;
import com.jalrevio.movienow.util.ToastMgr;
import com.umeng.commonsdk.UMConfigure;

import java.lang.ref.WeakReference;

import okhttp3.Headers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import ren.yale.android.cachewebviewlib.WebViewCacheInterceptor;
import ren.yale.android.cachewebviewlib.WebViewCacheInterceptorInst;
import ren.yale.android.cachewebviewlib.config.CacheExtensionConfig;

public class App extends Application {

    public static AppConfig appConfig;

    public static DownloadManager downloadManager;

    public static WebServerManager webServerManager;

    public static App mainApplication;

    private static final String TAG = "App";

    /**
     * Weak, so the static does not hold the context alive. It stays null until init runs.
     */
    private static WeakReference<Context> mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    private void init() {
        Headers headers = new Headers.Builder()
                .add("charset", "UTF-8")
                .build();
        HttpConfig.Builder builder = new HttpConfig.Builder()
                .setCommonHeaders(headers);
        HttpManager.getInstance().init(builder.build());
        // Must be set before ToastMgr.initConfig below, which reads it through App.getContext().
        // Moving this later would make that call throw, because mContext would still be null.
        mContext = new WeakReference<Context>(getApplicationContext());
        UMConfigure.init(this, null, null, UMConfigure.DEVICE_TYPE_PHONE, null);
        // Registering makes this instance a subscriber, so onShowToastMessageEvent runs on the
        // main thread for each posted ShowToastMessageEvent.
        EventBus.getDefault().register(this);
        mainApplication = this;
        appConfig = new AppConfig();
        downloadManager = new DownloadManager();
        webServerManager = new WebServerManager();
        CrashHandler.getInstance().init(this);
        ToastMgr.initConfig(App.getContext());
        WebViewCacheInterceptor.Builder cacheBuilder = new WebViewCacheInterceptor.Builder(this);
        CacheExtensionConfig config = new CacheExtensionConfig();
        cacheBuilder.setDebug(false);
        // Removing these extensions from the cache config means html, htm and the listed image
        // types are not handled by the interceptor's cache.
        config.removeExtension("html");
        config.removeExtension("htm");
        config.removeExtension("png");
        config.removeExtension("jpg");
        config.removeExtension("jpeg");
        config.removeExtension("gif");
        config.removeExtension("bmp");
        cacheBuilder.setCacheExtensionConfig(config);
        WebViewCacheInterceptorInst.getInstance().init(cacheBuilder);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowToastMessageEvent(ShowToastMessageEvent event) {
        Toast.makeText(mainApplication, event.getMessage(), Toast.LENGTH_SHORT).show();
    }

    public void startDownloadForegroundService() {
        Intent intent = new Intent(mainApplication, DownloadForegroundService.class);
        startService(intent);
    }

    public void stopDownloadForegroundService() {
        Intent intent = new Intent(mainApplication, DownloadForegroundService.class);
        stopService(intent);
    }

    public static Context getContext() {
        return mContext.get();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so multidex classes are available by the time init touches the
        // libraries.
        MultiDex.install(base);
    }
}
