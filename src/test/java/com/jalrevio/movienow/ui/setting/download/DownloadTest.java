/*
 * Runs the download manager against a MockWebServer, with App.appConfig pointing rootPath at a
 * fresh temporary folder before each test. A plain file is served through ranged, which honours
 * Range headers, so the test can compare bytes and count requests. An HLS stream is served as a
 * master playlist and a media playlist. Finished downloads are read back from disk, from
 * DownCenterManager's list, and from the local HTTP server on port 11111.
 */
package com.jalrevio.movienow.ui.setting.download;

import static com.jalrevio.movienow.ui.Screens.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.jalrevio.movienow.App;
import com.jalrevio.movienow.ui.setting.entity.DownloadTask;
import com.jalrevio.movienow.ui.setting.entity.LocalVideoInfo;
import com.jalrevio.movienow.ui.setting.service.DownloadForegroundService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Downloads into rootPath from a local server, the list of finished downloads, and the local file server. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final MockWebServer server = new MockWebServer();
    private File root;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own download folder, also handed to App.appConfig so every task
        // writes under it.
        root = tmp.newFolder("download");
        App.appConfig.setRootPath(root.getPath());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Answers "Range: bytes=a-b" with 206 and that slice, like a file server. */
    static MockResponse ranged(byte[] body, RecordedRequest request) {
        String range = request.getHeader("Range");
        // A request without a Range header gets the whole body with the default 200 status.
        if (range == null) {
            return new MockResponse().setBody(new Buffer().write(body));
        }
        // Example: for a 2,500,000-byte body, "bytes=2000000-2999999" gives start 2000000 and end
        // min(2499999, 2999999) = 2499999, so 500,000 bytes go out under "bytes
        // 2000000-2499999/2500000".
        String[] ends = range.substring("bytes=".length()).split("-");
        int start = Integer.parseInt(ends[0]);
        // The end is clamped to the last byte, so a range running past the body still gets a valid
        // slice. Both ends are inclusive, hence the length end - start + 1.
        int end = Math.min(body.length - 1, Integer.parseInt(ends[1]));
        return new MockResponse().setResponseCode(206)
                .setHeader("Content-Range", "bytes " + start + "-" + end + "/" + body.length)
                .setBody(new Buffer().write(body, start, end - start + 1));
    }

    @Test
    public void plainFileIsFetchedInRangesIntoRootPath() throws Exception {
        // The fixed seed makes the body the same on every run, and 2.5 MB is more than two 1 MB
        // ranges, so three are needed.
        final byte[] body = new byte[2_500_000];
        new Random(1).nextBytes(body);
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return ranged(body, request);
            }
        });
        // The thread count is set on the in-memory config directly rather than through the stored
        // preference.
        App.appConfig.normalFileDownloadThreadNum = 4;
        App.downloadManager.addTask(new DownloadTask(DownloadConfig.newTaskId(), "f", "normal", "video/mp4",
                server.url("/v.mp4").toString(), "http://page.example/", "Movie A", 0));
        Application app = RuntimeEnvironment.getApplication();
        // The shadow application records started services, so the next one must be the foreground
        // download service that addTask started.
        assertEquals(DownloadForegroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        final File done = new File(root, "Movie A.mp4");
        await(() -> done.exists());
        assertArrayEquals(body, Files.readAllBytes(done.toPath()));
        // one probe, then 3 ranges of at most 1 MB each
        assertEquals(4, server.getRequestCount());
        // No ".temp" working files may be left in rootPath once the finished file is in place.
        assertEquals(0, root.list((dir, name) -> name.endsWith(".temp")).length);
        // The service must also be stopped after the download. That can happen after the file
        // appears, so it is polled.
        await(() -> shadowOf(app).getNextStoppedService() != null);
    }

    @Test
    public void hlsStreamGetsLocalIndexAndIsListed() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The master names its variant by a relative path, which has to be resolved
                // against the master's URL to reach /hls/low/index.m3u8.
                if (path.equals("/hls/master.m3u8")) {
                    return new MockResponse().setBody("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000\nlow/index.m3u8\n");
                } else if (path.equals("/hls/low/index.m3u8")) {
                    // One segment is relative and the other an absolute path with a query string,
                    // so both forms of resolution are exercised. Any other path gets 404 and fails
                    // the download.
                    return new MockResponse().setBody("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n"
                            + "#EXTINF:10,\n/hls/low/seg1.ts?k=1\n#EXT-X-ENDLIST\n");
                } else if (path.startsWith("/hls/low/seg")) {
                    return new MockResponse().setBody(path.contains("seg0") ? "first" : "second");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        String taskId = DownloadConfig.newTaskId();
        // Type "video/m3u8" sends the task down the HLS path, which writes into a folder named
        // after the task id.
        App.downloadManager.addTask(new DownloadTask(taskId, "f", "video/m3u8", "video/m3u8",
                server.url("/hls/master.m3u8").toString(), "http://page.example/", "Movie B", 0));

        final File dir = new File(root, taskId);
        await(() -> new File(dir, "index.m3u8").exists());
        List<String> segments = new ArrayList<>();
        // The non-comment lines of the rewritten index are opened relative to dir. The index must
        // therefore name local files, in the order of the source playlist.
        for (String line : Files.readAllLines(new File(dir, "index.m3u8").toPath())) {
            if (!line.startsWith("#")) {
                segments.add(line);
            }
        }
        assertEquals(2, segments.size());
        assertEquals("first", new String(Files.readAllBytes(new File(dir, segments.get(0)).toPath()), StandardCharsets.UTF_8));
        assertEquals("second", new String(Files.readAllBytes(new File(dir, segments.get(1)).toPath()), StandardCharsets.UTF_8));
        assertEquals("Movie B", new String(Files.readAllBytes(new File(dir, "videoTitle").toPath()), StandardCharsets.UTF_8));
        // The task's ".temp" marker beside the folder must be gone once the index is written.
        assertTrue(!new File(root, taskId + ".temp").exists());

        // The list is filled in place by the refresh thread, so the await re-reads the same
        // object. The thread is stopped in finally so it does not outlive the test.
        final List<LocalVideoInfo> list = DownCenterManager.getInstance().getLocalVideoInfoArrayList();
        DownCenterManager.getInstance().startRefreshListDataThread();
        try {
            await(() -> list.size() == 1 && "Movie B".equals(list.get(0).getFileName()));
        } finally {
            DownCenterManager.getInstance().stopRefreshListDataThread();
        }
        assertEquals("Movie B", list.get(0).getFileName());
        assertEquals("video/m3u8", list.get(0).getVideoType());
    }

    @Test
    public void downloadsAreServedOnPort11111() throws Exception {
        // The layout a finished HLS task leaves, a folder with an index and a segment, plus a
        // root-level file, is written by hand without running a download.
        File dir = new File(root, "task1");
        assertTrue(dir.mkdir());
        Files.write(new File(dir, "index.m3u8").toPath(), "#EXTM3U\n00000.ts\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "00000.ts").toPath(), "0123456789".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(root, "Movie C.mp4").toPath(), "mp4-bytes".getBytes(StandardCharsets.UTF_8));
        OkHttpClient client = new OkHttpClient();

        // Paths on the local server map onto rootPath, so /task1/index.m3u8 is served from
        // root/task1/index.m3u8.
        try (Response index = client.newCall(new Request.Builder()
                .url("http://127.0.0.1:11111/task1/index.m3u8").build()).execute()) {
            assertEquals(200, index.code());
            assertEquals("#EXTM3U\n00000.ts\n", index.body().string());
        }
        try (Response part = client.newCall(new Request.Builder().url("http://127.0.0.1:11111/task1/00000.ts")
                .header("Range", "bytes=2-5").build()).execute()) {
            assertEquals(206, part.code());
            assertEquals("2345", part.body().string());
        }
        // the form HeavyTaskUtil builds for a root-level file: /<root folder name>/<file>
        String rootName = App.webServerManager.getRootPathName();
        // The space in the file name is sent as %20 and has to be decoded back for the file to be
        // found.
        try (Response file = client.newCall(new Request.Builder()
                .url("http://127.0.0.1:11111/" + rootName + "/Movie%20C.mp4").build()).execute()) {
            assertEquals("mp4-bytes", file.body().string());
        }
    }
}
