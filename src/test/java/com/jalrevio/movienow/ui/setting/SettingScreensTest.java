/*
 * Tests FileBrowserActivity and DownloadCenterActivity. The browser tests start the activity on a
 * temporary folder with "area" false, click an entry by name, and read the result the activity
 * sets: code 301 with the path under "file" for a folder confirmed by OK, or under "select" for a
 * file clicked directly. The download-centre test holds a MockWebServer response open with a
 * latch, so the task stays in progress long enough to appear in the list. It then releases the
 * response and waits for the list to empty.
 */
package com.jalrevio.movienow.ui.setting;

import static com.jalrevio.movienow.ui.Screens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrevio.movienow.App;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.ui.setting.download.DownloadConfig;
import com.jalrevio.movienow.ui.setting.entity.DownloadTask;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The file browser's two answers and the download centre's task list. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Entries are matched by comparing each adapter item with name. A name that is not listed
     * clicks nothing, and the browser stays on root.
     */
    private FileBrowserActivity openBrowserAndClick(File root, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class)
                .putExtra("area", false).putExtra("rootpath", root.getPath());
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
        ListView list = browser.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
            }
        }
        return browser;
    }

    @Test
    public void browserReturnsChosenFolder() throws Exception {
        File root = tmp.newFolder("sd");
        File movies = new File(root, "movies");
        assertTrue(movies.mkdir());
        FileBrowserActivity browser = openBrowserAndClick(root, "movies");
        // Clicking a folder descends into it, and the path label shows the folder's full path
        // before OK is pressed.
        assertEquals(movies.getPath(), ((TextView) browser.findViewById(R.id.curPath)).getText().toString());
        browser.findViewById(R.id.browser_button_ok).performClick();
        // Both kinds of answer use result code 301; only the extra's key tells a folder from a
        // file.
        assertEquals(301, shadowOf(browser).getResultCode());
        assertEquals(movies.getPath(), shadowOf(browser).getResultIntent().getStringExtra("file"));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void browserReturnsChosenBackupFile() throws Exception {
        File root = tmp.newFolder("sd");
        // The relative path "sd/…" puts the file inside the folder created above, so it shows up
        // in the browser's list. Clicking a file finishes the screen without OK.
        File backup = tmp.newFile("sd/source_backup.json");
        FileBrowserActivity browser = openBrowserAndClick(root, "source_backup.json");
        assertEquals(301, shadowOf(browser).getResultCode());
        assertEquals(backup.getPath(), shadowOf(browser).getResultIntent().getStringExtra("select"));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void browserWithoutARootOpensTheInternalStorage() {
        // With no rootpath extra the browser opens external storage. The directory is made first
        // so that there is an existing folder to show.
        File internal = Environment.getExternalStorageDirectory();
        assertTrue(internal.isDirectory() || internal.mkdirs());
        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class).setup().get();
        assertFalse(browser.isFinishing());
        assertEquals(internal.toString(), ((TextView) browser.findViewById(R.id.curPath)).getText().toString());
    }

    @Test
    public void downloadCenterShowsRunningTaskUntilItEnds() throws Exception {
        // The task writes under this temporary root, so nothing lands outside the test's folder.
        App.appConfig.setRootPath(tmp.newFolder("download").getPath());
        final CountDownLatch release = new CountDownLatch(1);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // Each request blocks until release counts down, keeping the task running. The
                // 10-second limit stops a failed test from leaving the server thread stuck.
                release.await(10, TimeUnit.SECONDS);
                return new MockResponse().setBody("video");
            }
        });
        ActivityController<DownloadCenterActivity> controller = Robolectric.buildActivity(DownloadCenterActivity.class).setup();
        try {
            final ListView list = controller.get().findViewById(R.id.download_center_list);
            App.downloadManager.addTask(new DownloadTask(DownloadConfig.newTaskId(), "f", "normal", "video/mp4",
                    server.url("/slow.mp4").toString(), "http://page.example/", "Movie D", 0));
            // await polls until the single added task shows. The row view is then built straight
            // from the adapter to read its title.
            await(() -> list.getAdapter().getCount() == 1);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("Movie D", ((TextView) row.findViewById(R.id.download_task_title)).getText().toString());
            // Letting the response finish ends the task. The list must then empty and the
            // empty-state view become visible.
            release.countDown();
            await(() -> list.getAdapter().getCount() == 0);
            assertEquals(View.VISIBLE, controller.get().findViewById(R.id.download_center_empty).getVisibility());
        } finally {
            // Counting down again is harmless once the latch is at zero, and it frees the
            // dispatcher if an assertion failed before the release.
            release.countDown();
            controller.destroy();
            server.shutdown();
        }
    }
}
