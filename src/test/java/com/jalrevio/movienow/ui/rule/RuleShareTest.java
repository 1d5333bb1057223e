/*
 * Robolectric tests for RuleShareActivity, which lists the shared rule catalogue loaded through
 * MsgLoader. onServer reads the current catalogue entry with the DIRECT object id, so counts on
 * screen and on the server can be compared before and after an action. The first test checks the
 * order and meta line, imports and likes the rule, and pages to the end. The second opens the
 * screen while requests are offline, so the first page fails and the footer asks for it again. The
 * 360×1200 dp screen is taller than the default, so more list rows are laid out and can be found
 * by text.
 */
package com.jalrevio.movienow.ui.rule;

import static com.jalrevio.movienow.ui.Screens.await;
import static com.jalrevio.movienow.ui.Screens.awaitText;
import static com.jalrevio.movienow.ui.Screens.find;
import static com.jalrevio.movienow.ui.Screens.offline;
import static com.jalrevio.movienow.ui.Screens.press;
import static com.jalrevio.movienow.ui.Screens.tap;
import static com.jalrevio.movienow.ui.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.jalrevio.movienow.ui.event.HomeMsgEvent;
import com.jalrevio.movienow.ui.home.MsgLoader;
import com.jalrevio.movienow.ui.home.RulesManager;
import com.jalrevio.movienow.util.EntityManager;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shared rule catalogue on the Bmob stand-in: pages, import, like. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class RuleShareTest {
    /**
     * Object id of the catalogue entry the asserts show as "示例直链".
     */
    private static final String DIRECT = "rE4f5G6h";
    private final Application app = RuntimeEnvironment.getApplication();

    /** The shared rule as the catalogue holds it now. */
    private HomeMsgEvent onServer() throws Exception {
        final AtomicReference<HomeMsgEvent> found = new AtomicReference<>();
        // Only the entry with the DIRECT id is kept from the returned page. onFailed does nothing,
        // so a failed request leaves found empty and the await below keeps polling.
        MsgLoader.loadRules(app, 10, 0, new MsgLoader.OnRulesLoadListener() {
            public void onSuccess(List<HomeMsgEvent> list) {
                for (HomeMsgEvent rule : list) {
                    if (DIRECT.equals(rule.getObjectId())) {
                        found.set(rule);
                    }
                }
            }

            public void onFailed(int code, String msg) {
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return found.get() != null;
            }
        });
        return found.get();
    }

    @Test
    public void sharedRulesArePagedImportedAndLiked() throws Exception {
        // Emptying the rule table means the BaseUrl query below can only find the rule this test
        // imports.
        EntityManager.getInstance().getMovieInfoDao().deleteAll();
        final HomeMsgEvent before = onServer();
        ActivityController<RuleShareActivity> activity = Robolectric.buildActivity(RuleShareActivity.class).setup();
        View screen = activity.get().findViewById(R.id.recyclerView);
        awaitText(screen, "加载更多");
        // Titles are drawn with four leading spaces, and index 0 means this rule is the first text
        // on the screen.
        assertEquals("newest first", 0, texts(screen).indexOf("    示例直链"));
        // The meta line is built from the server's import and like counts read before the screen
        // opened.
        assertTrue(texts(screen).contains("@站长 · " + before.getImportCount() + "人保存 · " + before.getStar() + "人喜欢"));

        View row = find(screen, "    示例直链", new int[] {0});
        // find returns the title's text view; walking up the parents to the view_notice_bg
        // container reaches the row that holds its import and like buttons.
        while (row.getId() != R.id.view_notice_bg) {
            row = (View) row.getParent();
        }
        press(row.findViewById(R.id.view_msg_import));
        // Pressing import opens a dialog; "不重复" completes the import.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "不重复");
        List<MovieInfo> imported = EntityManager.getInstance().getMovieInfoDao().queryBuilder()
                .where(MovieInfoDao.Properties.BaseUrl.eq("http://m.vod.example")).list();
        assertEquals("示例直链", imported.get(0).getTitle());
        press(row.findViewById(R.id.view_notice_clear));
        // The view_notice_clear button likes the rule, and the liked ids are stored locally.
        assertTrue(RulesManager.getManager(app).getLikedRules().contains(DIRECT));
        // onServer runs again on every poll, until the server shows exactly one more like and one
        // more import than before.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                HomeMsgEvent now = onServer();
                return now.getStar() == before.getStar() + 1 && now.getImportCount() == before.getImportCount() + 1;
            }
        });

        // Asking for a page past the end shows the "没有更多了" toast, and the footer text is then
        // removed.
        tap(screen, "加载更多");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "没有更多了".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(texts(screen).contains("加载更多"));
        activity.destroy();
    }

    @Test
    public void failedPageIsAskedAgainFromItsFooter() throws Exception {
        // the first page fails: it is asked for while requests are offline
        AtomicReference<ActivityController<RuleShareActivity>> opened = new AtomicReference<>();
        // The activity is set up inside offline, so the first page request fails and the footer
        // still offers "加载更多".
        offline(() -> opened.set(Robolectric.buildActivity(RuleShareActivity.class).setup()));
        ActivityController<RuleShareActivity> activity = opened.get();
        View screen = activity.get().findViewById(R.id.recyclerView);
        awaitText(screen, "加载更多");
        tap(screen, "加载更多");
        final View list = screen;
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The wait ends on either outcome, so a failed retry shows up as the assert below
                // instead of a wait that never ends.
                return texts(list).contains("    示例直链") || "没有更多了".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(texts(screen).contains("    示例直链"));
        activity.destroy();
    }
}
