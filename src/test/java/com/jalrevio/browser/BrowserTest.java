/*
 * Drives the in-app browser page and its host-rule and bookmark screens under Robolectric. Tests
 * build screens with open and push URLs through request, which calls the page's WebViewClient
 * interception hook directly and then drains the main looper, so results, started activities and
 * finishing state can be read right after. Host rules and bookmarks are set up on one screen and
 * then checked on another, so these tests depend on that data still being there when the second
 * screen opens.
 */
package com.jalrevio.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.jalrevio.browser.activity.BookmarkActivity;
import com.jalrevio.browser.activity.HostActivity;
import com.jalrevio.browser.activity.web;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.util.FileUtils;
import com.jalrevio.movienow.util.PreferenceMgr;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web page, its sniffing and host blocking, and the saved sites. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * Sets the intent's component to the screen class, which changes the passed intent, then runs
     * create, start and resume and returns the live activity.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent extras) {
        return Robolectric.buildActivity(screen, extras.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** What the WebView hands its client for each request of the page. */
    private static Object request(web page, final String url) {
        WebView view = page.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Called as the WebView would call it for a sub-frame GET without headers; a null answer
        // lets the WebView load the URL itself, while a non-null answer replaces the response.
        Object response = client.shouldInterceptRequest(view, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
        // Runs tasks queued on the main thread, so a result, finish or player start that the hook
        // posted is visible to the asserts that follow.
        shadowOf(Looper.getMainLooper()).idle();
        return response;
    }

    @Test
    public void webOpensTheUrl() {
        web page = open(web.class, new Intent().putExtra("url", "http://vod.example/"));
        assertEquals("http://vod.example/", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void sniffReturnsFoundVideoToThePlayer() {
        // uWho is the result code the page must hand back: the script URL leaves the code at 0,
        // while the m3u8 link ends the page with 304, the link in videourl and a title.
        web page = open(web.class, new Intent().putExtra("url", "http://vod.example/play/1").putExtra("uWho", 304));
        assertNull(request(page, "http://vod.example/static/app.js"));
        assertEquals(0, shadowOf(page).getResultCode());
        request(page, "http://cdn.vod.example/hls/1/index.m3u8?t=1");
        assertEquals(304, shadowOf(page).getResultCode());
        assertEquals("http://cdn.vod.example/hls/1/index.m3u8?t=1", shadowOf(page).getResultIntent().getStringExtra("videourl"));
        assertNotNull(shadowOf(page).getResultIntent().getStringExtra("title"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void strongSniffAsksTheServerAndPlays() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/css"));
        server.enqueue(new MockResponse().setHeader("Content-Type", "video/mp4"));
        try {
            PreferenceMgr.put(RuntimeEnvironment.getApplication(), "isSimpleMode", false);
            // isSimpleMode off plus the is_xiu_tan extra select strong sniffing; the server's two
            // queued answers go out in order, text/css to the first probe and video/mp4 to the
            // second, so only the second request starts the player.
            web page = open(web.class, new Intent().putExtra("url", "http://vod.example/").putExtra("is_xiu_tan", true));
            request(page, server.url("/style").toString());
            assertNull(shadowOf(page).getNextStartedActivity());
            request(page, server.url("/stream?id=7").toString());
            Intent player = shadowOf(page).getNextStartedActivity();
            assertEquals(server.url("/stream?id=7").toString(), player.getStringExtra("videourl"));
            // The first recorded request is the probe for /style, and it must be a HEAD, so the
            // check reads headers without a body.
            RecordedRequest probe = server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull(probe);
            assertEquals("HEAD", probe.getMethod());
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void importedHostRuleBlocksRequests() {
        // The rule names ads.example, yet the blocked request goes to img.ads.example, so rules
        // also cover subdomains; a non-null response means blocked, while null lets the site's own
        // script through.
        open(HostActivity.class, new Intent().putExtra("ads", "ads.example\n"));
        web page = open(web.class, new Intent().putExtra("url", "http://vod.example/"));
        assertNotNull(request(page, "http://img.ads.example/banner.js"));
        assertNull(request(page, "http://vod.example/app.js"));
    }

    @Test
    public void addedBookmarkPersistsAndOpens() throws Exception {
        // Name and address are joined by ￥; the entry must reach webList.txt, and a fresh list
        // must show the name and open the page with the address as its url extra.
        open(BookmarkActivity.class, new Intent().putExtra("addWeb", "Vod￥http://vod.example/"));
        assertTrue(FileUtils.read(RuntimeEnvironment.getApplication(), "webList.txt").contains("http://vod.example/"));
        BookmarkActivity list = open(BookmarkActivity.class, new Intent());
        ListView view = list.findViewById(R.id.bookmark_list);
        assertEquals("Vod", view.getAdapter().getItem(0));
        shadowOf(view).performItemClick(0);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(web.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://vod.example/", opened.getStringExtra("url"));
    }
}
