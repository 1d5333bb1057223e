/*
 * Checks PlayUrlChecker against a local MockWebServer whose dispatcher answers by path: a redirect
 * to a file, a two-level HLS playlist, and an HTML page for anything else. The check helper turns
 * the callback into a return value, so each case reads as one call followed by asserts on the
 * VideoInfo.
 */
package com.jalrevio.movienow.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalrevio.movienow.core.player.PlayUrlChecker;
import com.jalrevio.movienow.ui.setting.entity.VideoInfo;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which links play directly, their in-app form, and the check before a download. */
@RunWith(RobolectricTestRunner.class)
public class PlayLinksTest {

    /**
     * Reads the result as soon as check returns, so only an onSuccess made before then counts;
     * with no callback it returns null, which the page case expects.
     */
    private static VideoInfo check(String url) {
        final AtomicReference<VideoInfo> got = new AtomicReference<>();
        PlayUrlChecker.check(url, "Movie", new PlayUrlChecker.ParseCallback() {
            public void onSuccess(VideoInfo info) {
                got.set(info);
            }
        });
        return got.get();
    }

    @Test
    public void checkGivesSizeOrPlaylistDuration() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                switch (request.getPath()) {
                    case "/go":
                        // The 302 sends /go on to /v/film.mp4, so the reported URL must be the
                        // final one, not the requested one.
                        return new MockResponse().setResponseCode(302).setHeader("Location", "/v/film.mp4");
                    case "/v/film.mp4":
                        // Served as application/octet-stream, yet the check must report video/mp4
                        // and a size of 10, the length of the ten-character body.
                        return new MockResponse().setHeader("Content-Type", "application/octet-stream").setBody("0123456789");
                    case "/hls/index.m3u8":
                        return new MockResponse().setHeader("Content-Type", "application/vnd.apple.mpegurl")
                                .setBody("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nhi/index.m3u8\n");
                    case "/hls/hi/index.m3u8":
                        return new MockResponse().setBody("#EXTM3U\n#EXTINF:9.5,\na.ts\n#EXTINF:10,\nb.ts\n#EXT-X-ENDLIST\n");
                    default:
                        return new MockResponse().setHeader("Content-Type", "text/html").setBody("<p>page</p>");
                }
            }
        });
        // Port 0 takes any free port, and base is built from the bound address and the port
        // actually chosen.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String base = "http://127.0.0.1:" + server.getPort();
        try {
            VideoInfo file = check(base + "/go");
            assertEquals(base + "/v/film.mp4", file.getUrl());
            assertEquals("video/mp4", file.getVideoFormat().getName());
            assertEquals(10, file.getSize());
            assertEquals("Movie", file.getSourcePageTitle());
            VideoInfo hls = check(base + "/hls/index.m3u8");
            assertEquals("video/m3u8", hls.getVideoFormat().getName());
            assertEquals(19.5, hls.getDuration(), 0.001);
            assertNull("a page is no video", check(base + "/page.html"));
        } finally {
            server.shutdown();
        }
    }
}
