/*
 * Robolectric tests drive MainActivity through its real start-up. start() registers MainService's
 * binder with the shadow application, builds the activity and waits for the search button, which
 * the tests treat as the end of start-up. Each test then checks a behaviour through Robolectric's
 * shadows: started intents, toasts and shown dialogs. The update test writes the version into the
 * remote Bmob record over OkHttp and puts it back in a finally block. tearDown destroys the
 * activity, stops the download manager's refresh thread and clears sticky EventBus events, so no
 * test leaves state behind for the next one.
 */
package com.jalrevio.movienow.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.jalrevio.movienow.ui.Screens.await;
import static com.jalrevio.movienow.ui.home.MainServiceTest.button;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jalrevio.browser.activity.HostActivity;
import com.jalrevio.browser.activity.web;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieRecommends;
import com.jalrevio.movienow.core.develop.Home.DevAddActivity;
import com.jalrevio.movienow.ui.daoHang.adapter.FragmentAdapter;
import com.jalrevio.movienow.ui.daoHang.adapter.RecommendAdapter;
import com.jalrevio.movienow.ui.event.StartOkEvent;
import com.jalrevio.movienow.ui.setting.AccountActivity;
import com.jalrevio.movienow.ui.setting.DownloadCenterActivity;
import com.jalrevio.movienow.ui.setting.FileListActivity;
import com.jalrevio.movienow.ui.setting.MoreSettingActivity;
import com.jalrevio.movienow.ui.setting.download.DownCenterManager;
import com.jalrevio.movienow.util.Helper;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home screen: the first tab, the drawer, clipboard shares, the update dialog, back to exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application Robolectric creates for the test; it is used for the bind intent, the
     * clipboard and string resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned only by start(), which every test here calls, so tearDown always has an activity to
     * destroy.
     */
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.destroy();
        // The download manager is fetched through getInstance and outlives the activity, so its
        // refresh thread is stopped here to keep it from running into the next test.
        DownCenterManager.getInstance().stopRefreshListDataThread();
        // EventBus hands sticky events to any later subscriber when it registers, so a leftover
        // HomeMsgEvent would reach the next test's activity.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Starts the home screen with its service bound (Robolectric runs no bound service itself). */
    private MainActivity start() throws Exception {
        // Robolectric does not connect bindService to a service by itself. The shadow is told
        // which binder to return for this intent, and that binder comes from a MainService created
        // here with onBind called directly.
        Intent bind = new Intent(app, MainService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(),
                Robolectric.buildService(MainService.class, bind).create().get().onBind(bind));
        // setup() takes the activity through create, start, resume and making it visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        // The float search button turns visible only once start-up has run, so the tests poll for
        // it before they go on.
        await(() -> home.findViewById(R.id.main_search_floatBtn).getVisibility() == View.VISIBLE);
        return home;
    }

    /** How many dialogs shown so far offer this button. */
    static int dialogsWith(String text) {
        // getShownDialogs also holds dialogs that were later dismissed, so the count is
        // cumulative. A dialog counts once however many matching buttons it has. For example, an
        // update dialog closed with "下次更新" still counts 1.
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            count += button(dialog.getWindow().getDecorView(), text) != null ? 1 : 0;
        }
        return count;
    }

    @Test
    public void startShowsTheHotTabFromDouban() throws Exception {
        MainActivity home = start();
        ViewPager tabs = home.findViewById(R.id.result_main_viewpager);
        // The first fragment's root view is cast straight to RecyclerView, so that fragment's view
        // has to be the list itself.
        RecyclerView hot = (RecyclerView) ((FragmentAdapter) tabs.getAdapter()).getItem(0).getView();
        List<MovieRecommends> items = ((RecommendAdapter) hot.getAdapter()).getItems();
        // The service announces the newest shared rule as a card above the head row.
        await(() -> "msg".equals(items.get(12).getType()));
        // The asserts fix the layout: the message card at 12, the head row at 14 and the first
        // movie after it at 15.
        assertEquals("示例直链", items.get(12).getTitle());
        assertEquals("head", items.get(14).getType());
        assertEquals("山河故梦", items.get(15).getTitle());
    }

    /** Picks a drawer item as a user does and lets the drawer close. */
    private Intent pick(MainActivity home, int item) {
        // The drawer opens and closes without animation (false), so idling the main looper is
        // enough to run the item's posted work.
        DrawerLayout drawer = home.findViewById(R.id.main_drawerlayout);
        drawer.openDrawer(GravityCompat.START, false);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so each pick sees only what it started
        // itself; items that start nothing, such as clear or update, return null.
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void eachDrawerItemOpensItsScreenOrDoesItsAction() throws Exception {
        MainActivity home = start();
        assertEquals(HostActivity.class.getName(), pick(home, R.id.left_host).getComponent().getClassName());
        assertEquals(FileListActivity.class.getName(), pick(home, R.id.left_download).getComponent().getClassName());
        assertEquals(DownloadCenterActivity.class.getName(), pick(home, R.id.left_downloading).getComponent().getClassName());
        assertEquals(MoreSettingActivity.class.getName(), pick(home, R.id.left_more).getComponent().getClassName());
        Intent help = pick(home, R.id.left_help_web);
        assertEquals(web.class.getName(), help.getComponent().getClassName());
        assertEquals(home.getString(R.string.help_url), help.getStringExtra("url"));
        // The help item starts an intent whose data string begins with the joinqqs resource, not
        // an explicit component.
        assertTrue(pick(home, R.id.left_help).getDataString().startsWith(home.getString(R.string.joinqqs)));
        pick(home, R.id.left_clear);
        // Clearing reports only through a toast; the test checks its fixed suffix.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("的垃圾已全部清除"));
        pick(home, R.id.left_update);
        // The update check is asynchronous, so the test waits for the toast instead of reading it
        // at once.
        await(() -> "恭喜！你已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("当前版本：1.0", ((TextView) home.findViewById(R.id.main_left_header_text)).getText().toString());
        home.findViewById(R.id.main_left_header_mine).performClick();
        assertEquals(AccountActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharedSourceOnTheClipboardOpensTheRuleEditor() throws Exception {
        // The account screen's device share gives the prefix every share starts with.
        ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class).setup();
        account.get().findViewById(R.id.ac_account_device).performClick();
        account.destroy();
        String rule = "{\"Title\":\"剪贴板规则\",\"BaseUrl\":\"http://vod.example\"}";
        // The device share leaves a "￥"-separated text on the clipboard, and its first piece is
        // kept as the prefix. The new share is built as prefix + "￥source￥" + rule JSON, which the
        // home screen recognises at start.
        Helper.copyToClipboard(app, Helper.getTextFromClipBoard(app).split("￥")[0] + "￥source￥" + rule);
        MainActivity home = start();
        // The import button is looked for in the activity's own window.
        button(home.getWindow().getDecorView(), "导入").performClick();
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(DevAddActivity.class.getName(), editor.getComponent().getClassName());
        // The rule JSON reaches the editor unchanged under the "movieInfo" extra.
        assertEquals(rule, editor.getStringExtra("movieInfo"));
        // The clipboard is emptied after the import.
        assertEquals("", Helper.getTextFromClipBoard(app));
    }

    private void setVersion(int version) throws Exception {
        // A PUT of {"version":n} to the update record, with the application id and REST key
        // headers from resources. The assert fails the test at once if the server rejects the
        // write.
        Request put = new Request.Builder().url("https://api.bmob.cn/1/classes/movienow/CYoPaaam")
                .header("X-Bmob-Application-Id", app.getString(R.string.bmob_app_id))
                .header("X-Bmob-REST-API-Key", app.getString(R.string.bmob_app_key))
                .put(RequestBody.create(MediaType.parse("application/json"), "{\"version\":" + version + "}")).build();
        assertTrue(new OkHttpClient().newCall(put).execute().isSuccessful());
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdateDialogOnce() throws Exception {
        try {
            // Version 2 on the server is taken as newer than the running build, so the dialog
            // should appear.
            setVersion(2);
            start();
            // The count reaches exactly 1 only once the update dialog is shown.
            await(() -> dialogsWith("立即更新") == 1);
            button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下次更新").performClick();
            // Every tab's first load posts StartOkEvent; the check is not repeated.
            EventBus.getDefault().post(new StartOkEvent());
            // Fifty rounds of idling the main looper and sleeping 20 ms give about one second for
            // a repeated check to post a second dialog; the count must stay 1.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(1, dialogsWith("立即更新"));
        } finally {
            // Putting the version back to 0 in finally keeps later tests from seeing an update,
            // even when an assert above fails.
            setVersion(0);
        }
    }

    @Test
    public void backTwiceExits() throws Exception {
        MainActivity home = start();
        // The first back press only shows a toast and leaves the activity running; the second
        // finishes it.
        home.onBackPressed();
        assertEquals("再按一次退出" + home.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
