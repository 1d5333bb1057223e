/*
 * Robolectric tests call MainService directly through a ServiceController that each test instance
 * builds and creates. Binding runs the start-up work: rules are seeded from the shipped asset,
 * backed up to external storage, partial downloads are removed and the last clear time is stored.
 * Other tests call updateApp, getRulesMsg and announceNewestRule. They read the results from a
 * recording listener, activities started from the application, sticky EventBus events and
 * preferences. Remote records are changed with OkHttp PUTs and reset in finally blocks. The
 * recursive find and button helpers are static; MainActivityTest imports button.
 */
package com.jalrevio.movienow.ui.home;

import static com.jalrevio.movienow.ui.Screens.await;
import static com.jalrevio.movienow.ui.Screens.awaitHttpDone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalrevio.movienow.App;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.jalrevio.movienow.ui.event.CheckRuleEvent;
import com.jalrevio.movienow.ui.event.HomeMsgEvent;
import com.jalrevio.movienow.ui.searchV2.MovieSourceManager;
import com.jalrevio.movienow.ui.setting.download.DownCenterManager;
import com.jalrevio.movienow.util.EntityManager;
import com.jalrevio.movienow.util.FileUtils;
import com.jalrevio.movienow.util.PreferenceMgr;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's service: start-up housekeeping on bind, the update check, the newest shared rule. */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards; it holds the
     * download root for the clean-up test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so each test gets its own created service;
     * tearDown destroys it.
     */
    private final ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();

    @After
    public void tearDown() {
        controller.destroy();
        DownCenterManager.getInstance().stopRefreshListDataThread();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Files under dir (recursively) whose name starts with prefix. */
    static File find(File dir, String prefix) {
        // listFiles returns null for a non-directory or an unreadable one, and the loop condition
        // then ends the search with null.
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            // Directories are searched recursively, and their own names are never matched. The
            // first match found depth-first in listFiles order is returned, so at most one file
            // comes back.
            File found = files[i].isDirectory() ? find(files[i], prefix) : files[i].getName().startsWith(prefix) ? files[i] : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void bindSeedsRulesBacksThemUpAndCleansUp() throws Exception {
        File root = tmp.newFolder("download");
        // The app's download root is pointed at the temporary folder so the clean-up acts on files
        // made only for this test.
        App.appConfig.setRootPath(root.getPath());
        File temp = new File(root, "a.mp4.temp");
        File partial = new File(root, "b.download");
        File done = new File(root, "c.mp4");
        // Three cases: a .temp file, a .download directory holding a segment, and a finished .mp4.
        // After binding, the first two must be gone and the .mp4 kept.
        assertTrue(temp.createNewFile() && partial.mkdir() && new File(partial, "0.ts").createNewFile() && done.createNewFile());
        // 8 × 24 × 3600 = 691200 fits in an int; multiplying by 1000L makes the result a long,
        // 691,200,000 ms.
        long eightDaysAgo = System.currentTimeMillis() - 8 * 24 * 3600 * 1000L;
        PreferenceMgr.put(context, "vip", "lastClearCacheTime", eightDaysAgo);
        // As in a fresh process: no source list cached yet (other tests may have loaded one).
        Field cache = MovieSourceManager.class.getDeclaredField("sources");
        cache.setAccessible(true);
        cache.set(MovieSourceManager.getInstance(), null);

        controller.bind();
        // The .temp file vanishing is the sign that the bind-time work has run; the checks below
        // depend on it.
        await(() -> !temp.exists());

        JSONArray shipped = new JSONArray(FileUtils.getAssetsString("super_search.txt", context));
        List<MovieInfo> rules = EntityManager.getInstance().getMovieInfoDao().loadAll();
        // The rule table has exactly as many rows as the JSON array in the super_search.txt asset,
        // and the first title matches, so the seed keeps the asset's order.
        assertEquals(shipped.length(), rules.size());
        assertEquals(shipped.getJSONObject(0).getString("Title"), rules.get(0).getTitle());
        // After seeding, the stored update_version is 10.
        assertEquals(10, PreferenceMgr.get(context, "update_version", 0));
        File backup = find(Environment.getExternalStorageDirectory(), "source_");
        // The backup is the first file under external storage whose name starts with "source_"; it
        // must parse as a JSON array as long as the asset.
        assertEquals(shipped.length(), JSON.parseArray(new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8)).size());
        assertFalse(partial.exists());
        assertTrue(done.exists());
        // A stored clear time newer than eight days ago shows the clean-up recorded the time it
        // ran.
        assertTrue((long) PreferenceMgr.get(context, "vip", "lastClearCacheTime", 0L) > eightDaysAgo);
    }

    /** Records what the update check reports. */
    static class Updates implements MainService.AppUpdateListener {
        /**
         * The fields keep their defaults until the service calls back: null, 0 and false.
         */
        JSONObject update;
        int notice;
        boolean none;

        @Override
        public void hasUpdate(JSONObject object) {
            update = object;
        }

        @Override
        public void noUpdate() {
            none = true;
        }

        @Override
        public void hasNotice(int version, JSONObject object) {
            // Only the version is kept, so a notice that is never reported leaves notice at 0.
            notice = version;
        }
    }

    /** Changes the update record on the Bmob stand-in (version 0 and notice 0 are its resting state). */
    private void setRecord(String json) throws Exception {
        setObject("movienow/CYoPaaam", json);
    }

    private void setObject(String path, String json) throws Exception {
        // Writes a JSON body to any object under /1/classes/, signed with the same application id
        // and REST key headers as the app.
        Request put = new Request.Builder().url("https://api.bmob.cn/1/classes/" + path)
                .header("X-Bmob-Application-Id", context.getString(R.string.bmob_app_id))
                .header("X-Bmob-REST-API-Key", context.getString(R.string.bmob_app_key))
                .put(RequestBody.create(MediaType.parse("application/json"), json)).build();
        assertTrue(new OkHttpClient().newCall(put).execute().isSuccessful());
    }

    private Updates check() throws Exception {
        Updates updates = new Updates();
        // setUpdateListener returns the service, so the check starts right after the listener is
        // set.
        controller.get().setUpdateListener(updates).updateApp(null);
        // The wait ends on hasUpdate or noUpdate only. hasNotice alone does not end it, so notice
        // is read after the check has finished.
        await(() -> updates.update != null || updates.none);
        return updates;
    }

    @Test
    public void updateCheckReportsANewerVersionThenAnUnseenNotice() throws Exception {
        try {
            // Version 0 is not newer, so no update is reported, but notice 3 has not been marked
            // as seen yet.
            setRecord("{\"version\":0,\"noticeVersion\":3}");
            Updates updates = check();
            assertNull(updates.update);
            assertEquals(3, updates.notice);
            // Storing 3 as the seen notice version means the next check reports no notice and
            // notice stays 0.
            PreferenceMgr.put(context, "push", "noticeVersion", 3);
            assertEquals("a seen notice is not shown again", 0, check().notice);
        } finally {
            setRecord("{\"version\":0,\"noticeVersion\":0}");
        }
    }

    /** The button with this text in the latest dialog, or null. */
    static Button button(String text) {
        return button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search for a Button whose text equals the given text exactly. The loop stops at
     * the first hit, and views that are not ViewGroups are only checked themselves.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        Button found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = button(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }

    @Test
    public void pushedRuleSourceIsImportedThroughTheGlobalDialog() throws Exception {
        try {
            // Message version 1 on the server is more than the stored rule msg value (0 by
            // default), so getRulesMsg opens the dialog.
            setObject("msg/mcKH999R", "{\"version\":1}");
            MovieInfoDao rules = EntityManager.getInstance().getMovieInfoDao();
            // Emptying the table first means the import must leave exactly one rule.
            rules.deleteAll();
            controller.get().getRulesMsg();
            // peekNextStartedActivity waits without consuming; getNextStartedActivity then takes
            // the intent so its extras reach the dialog activity.
            await(() -> shadowOf((Application) context).peekNextStartedActivity() != null);
            Intent started = shadowOf((Application) context).getNextStartedActivity();
            ActivityController<GlobalDialogActivity> dialog = Robolectric.buildActivity(GlobalDialogActivity.class, started).setup();
            button("导入").performClick();
            // Pressing import opens a second choice with a "不重复" button, shown asynchronously.
            await(() -> button("不重复") != null);
            button("不重复").performClick();
            assertEquals(1, rules.loadAll().size());
            assertEquals("示例影视", rules.loadAll().get(0).getTitle());
            assertTrue(dialog.get().isFinishing());
            // After the import, the message version seen is stored as 1.
            assertEquals(1, PreferenceMgr.get(context, "rule", "msg", 0));
        } finally {
            setObject("msg/mcKH999R", "{\"version\":0}");
        }
    }

    @Test
    public void newestSharedRuleIsAnnouncedOnce() throws Exception {
        controller.get().announceNewestRule(new CheckRuleEvent());
        await(() -> EventBus.getDefault().getStickyEvent(HomeMsgEvent.class) != null);
        // The announced rule and its object id are recorded, so the second call can tell it has
        // already been shown.
        assertEquals("示例直链", EventBus.getDefault().getStickyEvent(HomeMsgEvent.class).getTitle());
        assertEquals("rE4f5G6h", PreferenceMgr.get(context, "rule", "lastObjectId", ""));
        // Removing the sticky event makes any second announcement visible as a new one.
        EventBus.getDefault().removeAllStickyEvents();
        controller.get().announceNewestRule(new CheckRuleEvent());
        // No event is expected, so the test waits for the HTTP work to finish instead of polling
        // for one.
        awaitHttpDone();
        assertNull("the same rule is not announced again", EventBus.getDefault().getStickyEvent(HomeMsgEvent.class));
    }
}
