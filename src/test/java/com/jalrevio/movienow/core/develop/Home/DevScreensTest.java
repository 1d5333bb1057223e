/*
 * Exercises the developer screens under Robolectric against the app's real MovieInfoDao. The tests
 * import rule JSON through a menu dialog, validate rule fields through toasts, edit a source
 * opened from the settings list, and fetch and highlight a page in the inspector. The helpers fill
 * fields by id, search the latest dialog's view tree, and look up saved sources by base URL. Taps
 * go through Screens, which idles the main looper after each click so that dialogs and lists are
 * current before the next step.
 */
package com.jalrevio.movienow.core.develop.Home;

import static com.jalrevio.movienow.ui.Screens.await;
import static com.jalrevio.movienow.ui.Screens.awaitText;
import static com.jalrevio.movienow.ui.Screens.press;
import static com.jalrevio.movienow.ui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.jalrevio.movienow.ui.Screens;
import com.jalrevio.movienow.ui.setting.SearchSettingActivity;
import com.jalrevio.movienow.util.EntityManager;
import com.jalrevio.movienow.util.FileUtils;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The developer screens: adding, editing and importing sources, and the page inspector. */
@RunWith(RobolectricTestRunner.class)
public class DevScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MovieInfoDao sources = EntityManager.getInstance().getMovieInfoDao();

    private List<MovieInfo> withBaseUrl(String baseUrl) {
        // Saved sources are located by base URL, so a duplicate for one URL shows up as a list
        // longer than one.
        return sources.queryBuilder().where(MovieInfoDao.Properties.BaseUrl.eq(baseUrl)).list();
    }

    private static EditText field(Activity screen, int id, String text) {
        EditText edit = screen.findViewById(id);
        edit.setText(text);
        return edit;
    }

    private static View dialog() {
        // The decor view of the most recently shown dialog; calling this again after a tap picks
        // up any dialog that the tap opened.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The first EditText under view. */
    private static EditText edit(View view) {
        // Depth-first: children are searched before the view itself, and a view that is not a
        // ViewGroup skips the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = edit(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof EditText ? (EditText) view : null;
    }

    @Test
    public void ruleJsonImportedFromTheMenuLandsInTheDatabase() {
        // Emptying the table first means the get(0) lookups below can only see imported rows.
        sources.deleteAll();
        DevAddActivity screen = Robolectric.buildActivity(DevAddActivity.class).setup().get();
        shadowOf(screen).clickMenuItem(R.id.search_choose_tool);
        edit(dialog()).setText(FileUtils.getAssetsString("super_search.txt", app));
        tap(dialog(), "导入");
        // The import asks a follow-up question in a new dialog, which is why dialog() is looked up
        // again.
        tap(dialog(), "不重复");
        assertEquals("示例影视", withBaseUrl("http://vod.example").get(0).getTitle());
        // Fields beyond the title are stored as well, as the movie rule shows.
        assertEquals("video&&srcAttrYes", withBaseUrl("http://vod.example").get(0).getMovieFind());
        assertEquals("示例直链", withBaseUrl("http://m.vod.example").get(0).getTitle());
    }

    @Test
    public void checkNamesTheFaultyField() {
        DevAddActivity screen = Robolectric.buildActivity(DevAddActivity.class).setup().get();
        // Each row gives SearchUrl, SearchFind, ChapterFind and the expected toast, and each row
        // fixes the field the row before it broke. SearchUrl without '**' fails, SearchFind with
        // two steps fails, and ChapterFind is rejected with four steps but accepted with five.
        String[][] cases = {
                {"http://a.example/s?wd=", "ul&&li;a&&Text;a&&hrefAttrNo", "", "SearchUrl格式不对"},
                {"http://a.example/s?wd=**", "ul&&li;a&&Text", "", "SearchFind格式不对"},
                {"http://a.example/s?wd=**", "ul&&li;a&&Text;a&&hrefAttrNo", "img;p;ul&&li;a", "ChapterFind格式不对"},
                {"http://a.example/s?wd=**", "ul&&li;a&&Text;a&&hrefAttrNo", "img;p;ul&&li;a;a", "基本格式正确，可以导入试试"}};
        for (String[] c : cases) {
            field(screen, R.id.SearchUrl, c[0]);
            field(screen, R.id.SearchFind, c[1]);
            field(screen, R.id.ChapterFind, c[2]);
            press(screen.findViewById(R.id.add_check));
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // The fields keep the valid values from the last row, so only MovieFind is wrong here.
        field(screen, R.id.MovieFind, "ab");
        press(screen.findViewById(R.id.add_check));
        assertEquals("MovieFind格式不对", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sourceEditedFromTheSettingsListIsOverwrittenAndShown() throws Exception {
        // Resets the table to the two shipped sources, so the list labels and counts below are
        // known.
        Screens.shippedSources(app);
        ActivityController<SearchSettingActivity> opened = Robolectric.buildActivity(SearchSettingActivity.class).setup();
        SearchSettingActivity settings = opened.get();
        View list = settings.findViewById(R.id.movie_choose_recy);
        // Tapping a row starts the editor instead of opening it in place, and the started intent
        // is replayed into a fresh DevAddActivity.
        tap(list, "2. 示例直链");
        Intent intent = shadowOf(settings).getNextStartedActivity();
        DevAddActivity editor = Robolectric.buildActivity(DevAddActivity.class, intent).setup().get();
        assertEquals("ul.results&&li;a&&Text;a&&hrefAttrNo", ((TextView) editor.findViewById(R.id.SearchFind)).getText().toString());

        field(editor, R.id.Title, "示例直链二");
        press(editor.findViewById(R.id.add_save));
        // The base URL matches a stored row, so saving asks whether to overwrite it.
        tap(dialog(), "覆盖");
        // Overwriting updates the row in place instead of adding a second one.
        assertEquals(1, withBaseUrl("http://m.vod.example").size());
        assertEquals("示例直链二", withBaseUrl("http://m.vod.example").get(0).getTitle());
        // The settings list refreshes without further action, and the edited source is expected
        // first.
        awaitText(list, "1. 示例直链二");

        field(editor, R.id.Title, "本地源");
        field(editor, R.id.BaseUrl, "http://local.example");
        // A base URL that no row has is saved as a new row without the overwrite dialog.
        press(editor.findViewById(R.id.add_save));
        assertEquals("one above the source count", 3, withBaseUrl("http://local.example").get(0).getWeight());
        // The settings screen is still open and already shows the new total: 2 shipped + 1 saved =
        // 3.
        assertEquals("3", ((TextView) settings.findViewById(R.id.input_count)).getText().toString());
        editor.onBackPressed();
        // Back finishes the editor with result code 200 and the last saved source as a
        // serializable extra.
        assertEquals(200, shadowOf(editor).getResultCode());
        assertEquals("本地源", ((MovieInfo) shadowOf(editor).getResultIntent().getSerializableExtra("movieInfo")).getTitle());
        // The settings screen was kept open so it could be checked after the saves, and it is
        // destroyed only now.
        opened.destroy();
    }

    @Test
    public void inspectorShowsAPageAndMarksATerm() throws Exception {
        // The inspector fetches the typed URL and shows the raw HTML in get_html_txt.
        DevMainActivity screen = Robolectric.buildActivity(DevMainActivity.class).setup().get();
        field(screen, R.id.get_html_edit, "http://vod.example/");
        press(screen.findViewById(R.id.get_html_btn));
        final TextView page = screen.findViewById(R.id.get_html_txt);
        // The page arrives asynchronously, so the test polls until the heading appears.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page.getText().toString().contains("<h1>首页</h1>");
            }
        });
        field(screen, R.id.get_html_find_edit, "电视剧");
        press(screen.findViewById(R.id.get_html_find_btn));
        // The text stays plain until a search marks it, at which point it becomes a Spanned.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page.getText() instanceof Spanned;
            }
        });
        Spanned marked = (Spanned) page.getText();
        BackgroundColorSpan[] spans = marked.getSpans(0, marked.length(), BackgroundColorSpan.class);
        // Exactly one highlight span is expected, covering the term and nothing more.
        assertEquals(1, spans.length);
        assertTrue(marked.subSequence(marked.getSpanStart(spans[0]), marked.getSpanEnd(spans[0])).toString().equals("电视剧"));
    }
}
