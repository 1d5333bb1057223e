/*
 * Shows a page in a WebView and cuts off every request to a blocked host by answering it with an
 * empty body. While sniffing, it also tests each request url on the WebView's loading thread and
 * posts a hit to the main thread. onVideoFound records the first link for the page's host and
 * posts FoundVideoEvent. It then returns the link as the activity result, plays it, or offers it
 * in a Snackbar. The found flag limits this to one link per screen.
 */
package com.jalrevio.browser.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalrevio.browser.setup.BrowserSetup;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.base.BaseActivity;
import com.jalrevio.movienow.core.event.FoundVideoEvent;
import com.jalrevio.movienow.core.player.CoreManager;
import com.jalrevio.movienow.core.player.PlayUrlChecker;
import com.jalrevio.movienow.core.player.PlayerLauncher;
import com.jalrevio.movienow.util.HeavyTaskUtil;
import com.jalrevio.movienow.util.PreferenceMgr;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * The in-app web page: opens the url extra. Requests to the hosts of the ad-blocking rules are not
 * loaded. With is_xiu_tan set, or when a player starts it for a result (uWho), it sniffs: the first
 * video link among the page's requests is remembered for the page's domain, posted as
 * FoundVideoEvent, and handed back to the player (result uWho with title and videourl) or played.
 */
public class web extends BaseActivity {

    private WebView webView;
    /**
     * The result code the link is sent back with; 0 means the screen was not started for a result.
     */
    private int uWho;
    private boolean sniffing;
    private boolean simpleMode;
    /**
     * found is written on the main thread and read on the loading thread; volatile makes the write
     * seen there.
     */
    private volatile boolean found;
    /**
     * The handler is tied to the main looper, so onVideoFound can call the WebView's getTitle and
     * getUrl.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initView() {
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        uWho = getIntent().getIntExtra("uWho", 0);
        sniffing = getIntent().getBooleanExtra("is_xiu_tan", false) || uWho != 0;
        // The settings MoreSettingActivity writes: simple sniffing judges a link by its name only.
        simpleMode = (boolean) PreferenceMgr.get(getContext(), "isSimpleMode", true);
        webView = findView(R.id.web_view);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Image loading is turned off only while sniffing, and only if blockImgForXiuTan is on
        // (default true).
        if (sniffing && (boolean) PreferenceMgr.get(getContext(), "blockImgForXiuTan", true)) {
            settings.setBlockNetworkImage(true);
        }
        webView.setWebViewClient(new WebViewClient() {
            /**
             * Runs on the WebView's loading thread for every request of the page; the newer
             * request form comes here too.
             */
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
                if (BrowserSetup.isBlocked(url)) {
                    // The empty text/plain response stands in for the request, so nothing is
                    // fetched from that host.
                    return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
                }
                // Several requests can pass the found check before it is set, so onVideoFound
                // checks again. isVideo may make a blocking HEAD call here, which this background
                // thread can afford.
                if (sniffing && !found && isVideo(url)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onVideoFound(url);
                        }
                    });
                }
                // null lets the WebView load the request itself.
                return null;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitle(title);
            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * Strong sniffing also asks the server and takes a video or HLS content type.
     */
    private boolean isVideo(String url) {
        // A link that PlayUrlChecker accepts needs no request. Simple mode, or a url that does not
        // start with http, ends the check here.
        if (PlayUrlChecker.isPlayableUrl(url)) {
            return true;
        }
        if (simpleMode || !url.startsWith("http")) {
            return false;
        }
        // try-with-resources closes the HEAD response. The "" default lets a missing Content-Type
        // pass through startsWith as false.
        try (Response response = CoreManager.getInstance().getClient()
                .newCall(new Request.Builder().url(url).head().build()).execute()) {
            String type = response.header("Content-Type", "");
            // "video/mp4" matches, and so does "application/vnd.apple.mpegurl" through "mpegurl";
            // "text/html" does not.
            return type.startsWith("video/") || type.contains("mpegurl");
        } catch (IOException | IllegalArgumentException e) {
            return false;
        }
    }

    private void onVideoFound(final String url) {
        // This drops posts queued before found was set, and posts that arrive while the screen is
        // finishing.
        if (found || isFinishing()) {
            return;
        }
        found = true;
        // Without a page title, the video url is used as the title.
        final String title = TextUtils.isEmpty(webView.getTitle()) ? url : webView.getTitle();
        // Before the WebView reports a url, the url extra is used; its host keys the saved record.
        String page = webView.getUrl() == null ? getIntent().getStringExtra("url") : webView.getUrl();
        HeavyTaskUtil.saveXiuTanLiked(getContext(), Uri.parse(page).getHost(), url);
        EventBus.getDefault().post(new FoundVideoEvent(url));
        if (uWho != 0) {
            Intent data = new Intent();
            data.putExtra("title", title);
            data.putExtra("videourl", url);
            // The result code is uWho itself, so the caller can tell which request this answers.
            setResult(uWho, data);
            finish();
        } else if ((boolean) PreferenceMgr.get(getContext(), "xiuTanAutoPlayMode", true)) {
            PlayerLauncher.play(getContext(), title, url);
        } else {
            // The Snackbar stays until the user plays the link or the screen closes.
            Snackbar.make(webView, "嗅探到视频", Snackbar.LENGTH_INDEFINITE).setAction("播放", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerLauncher.play(getContext(), title, url);
                }
            }).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the page history before it leaves the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending posts are removed first, so onVideoFound never runs against a destroyed WebView.
        handler.removeCallbacksAndMessages(null);
        webView.destroy();
        super.onDestroy();
    }
}
