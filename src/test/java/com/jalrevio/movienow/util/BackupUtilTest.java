/*
 * Imports the shipped rule file twice through BackupUtil's import dialog and checks the stored
 * MovieInfo rows by BaseUrl after each import. The first import picks the option that skips
 * clashing rules, and the second picks the option that overwrites them. `importRules` opens the
 * dialog and uses `click` to press a button, found by its label in the dialog's view tree.
 * `byBaseUrl` then reads the database through the EntityManager singleton. The second import works
 * on whatever the first one left behind.
 */
package com.jalrevio.movienow.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.greendao.MovieInfoDao;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Importing source rules: the shipped rule file, skipping or overwriting rules with the same BaseUrl. */
@RunWith(RobolectricTestRunner.class)
public class BackupUtilTest {

    /** Clicks the shown dialog's button with this text. */
    static boolean click(View view, String text) {
        // Base case: a Button whose label matches the text exactly is clicked, and its click
        // result is returned.
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        // Walks the children depth first. The loop test rechecks `instanceof`, so a leaf that is
        // not a matching button simply yields false.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            // Stops at the first match, so at most one button is ever clicked.
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An exact-match query. The tests use the list size to tell whether an import stored a
     * duplicate.
     */
    static List<MovieInfo> byBaseUrl(String baseUrl) {
        return EntityManager.getInstance().getMovieInfoDao().queryBuilder()
                .where(MovieInfoDao.Properties.BaseUrl.eq(baseUrl)).list();
    }

    private static void importRules(Activity activity, String json, String button) {
        // The import shows its choice as a dialog, which then becomes the latest dialog.
        BackupUtil.getInstance().showBackRulesWithJson(activity, json);
        // Fails the test outright if no button has this label, instead of going on with nothing
        // imported.
        assertTrue(click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button));
    }

    @Test
    public void shippedRulesSkipOrOverwriteByBaseUrl() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String rules = FileUtils.getAssetsString("super_search.txt", activity);
        MovieInfoDao dao = EntityManager.getInstance().getMovieInfoDao();
        // Seeds a rule whose BaseUrl clashes with one in the file, with weight 9, so both options
        // have a conflict to resolve.
        dao.insert(new MovieInfo(null, "旧规则", "http://vod.example", "http://vod.example/s?q=**", "", "", "", "",
                "", true, 9));

        // Skip option: the seeded title survives, and the rule without a clash is added exactly
        // once.
        importRules(activity, rules, "不重复");
        assertEquals("旧规则", byBaseUrl("http://vod.example").get(0).getTitle());
        assertEquals(1, byBaseUrl("http://m.vod.example").size());
        assertEquals("示例直链", byBaseUrl("http://m.vod.example").get(0).getTitle());

        // Overwrite option on the same database: the count stays 1, the title and search rule come
        // from the file, and the weight stays 9.
        importRules(activity, rules, "更新覆盖");
        List<MovieInfo> replaced = byBaseUrl("http://vod.example");
        assertEquals(1, replaced.size());
        assertEquals("示例影视", replaced.get(0).getTitle());
        assertEquals("ul.results&&li;a&&Text;a&&hrefAttrNo", replaced.get(0).getSearchFind());
        assertEquals("a replaced rule keeps its weight", 9, replaced.get(0).getWeight());
        // Re-importing does not duplicate the rule added by the first import.
        assertEquals(1, byBaseUrl("http://m.vod.example").size());
    }
}
