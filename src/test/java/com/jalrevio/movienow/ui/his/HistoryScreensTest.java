/*
 * Robolectric tests for the search history and favourites screens. Before each test, shipped
 * sources are loaded, a second source is inserted whose title contains the first's, the history
 * table is reset to two dated visits and favourites are reloaded. Tests tap or press rows, then
 * check the extras of the ChapterActivity Intent, the number of rows in the history table and the
 * favourites held by ImportantHisManager.
 */
package com.jalrevio.movienow.ui.his;

import static com.jalrevio.movienow.ui.Screens.press;
import static com.jalrevio.movienow.ui.Screens.row;
import static com.jalrevio.movienow.ui.Screens.tap;
import static com.jalrevio.movienow.ui.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.ImpHis;
import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.bean.SearchHistory;
import com.jalrevio.movienow.greendao.SearchHistoryDao;
import com.jalrevio.movienow.ui.Screens;
import com.jalrevio.movienow.ui.chapter.ChapterActivity;
import com.jalrevio.movienow.util.EntityManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** History and favourites: open, star, delete, undo, clear. */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreensTest {
    private static final String SERIES = "http://vod.example/detail/2003.html";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The history DAO from the EntityManager instance; each test starts from the two rows inserted
     * in visits.
     */
    private final SearchHistoryDao history = EntityManager.getInstance().getSearchHistoryDao();

    @Before
    public void visits() {
        Screens.shippedSources(app);
        // a second source whose title holds the first's
        EntityManager.getInstance().getMovieInfoDao().insert(new MovieInfo(null, "示例影视备用", "http://b.example",
                "http://b.example/s?wd=**", "ul&&li;a&&Text;a&&hrefAttrNo", "", "", "", "", true, 0));
        // Emptied first so earlier tests' rows do not count; the second visit is a day newer and
        // so is listed first.
        history.deleteAll();
        history.insert(new SearchHistory("示例影视", SERIES, "青衫记", "2024年01月01日 10:00:00", null));
        history.insert(new SearchHistory("示例直链", "http://m.vod.example/detail/2001.html", "长安谜案", "2024年01月02日 10:00:00", null));
        // Reloaded after the reset, so favourites cached from an earlier test are replaced by what
        // is stored now.
        ImportantHisManager.getInstance().reloadHistory(app);
    }

    private static ImpHis favourite(String movie, String source, String url) {
        ImpHis his = new ImpHis();
        his.setMTitle(movie);
        his.setMITitle(source);
        his.setCUrl(url);
        return his;
    }

    @Test
    public void visitReopensWithItsOwnSource() {
        View screen = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get().getWindow().getDecorView();
        // Newest first: the later visit's text comes before the earlier one.
        assertTrue("newest first", texts(screen).indexOf("长安谜案") < texts(screen).indexOf("青衫记"));
        tap(screen, "青衫记");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), intent.getComponent().getClassName());
        // The source passed on must be the visit's own title, not the inserted source whose title
        // contains it.
        assertEquals("示例影视", ((MovieInfoUse) intent.getSerializableExtra("MovieInfo")).getTitle());
        assertEquals(SERIES, intent.getStringExtra("ChapterUrl"));
        assertEquals("青衫记", intent.getStringExtra("MovieTitle"));
    }

    @Test
    public void favouriteReopensWithItsOwnSource() {
        ImportantHisManager.getInstance().addHistory(app, favourite("青衫记", "示例影视", SERIES));
        View screen = Robolectric.buildActivity(SearchHistoryImpActivity.class).setup().get().getWindow().getDecorView();
        // A favourite row shows the movie title and source title separated by " / ".
        tap(screen, "青衫记 / 示例影视");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("示例影视", ((MovieInfoUse) intent.getSerializableExtra("MovieInfo")).getTitle());
        assertEquals(SERIES, intent.getStringExtra("ChapterUrl"));
    }

    @Test
    public void favouriteAddedBeforeTheListIsReadKeepsTheSavedOnes() throws Exception {
        // The first favourite is stored before the cache is cleared.
        ImportantHisManager.getInstance().addHistory(app, favourite("青衫记", "示例影视", SERIES));
        // as in a fresh process: the file holds one favourite, nothing is cached
        Field cache = ImportantHisManager.class.getDeclaredField("history");
        cache.setAccessible(true);
        // Clearing the private field leaves the stored favourite but no cached list.
        cache.set(ImportantHisManager.getInstance(), null);
        // Adding now must read the stored list first; the reload then finds both favourites, so
        // the count is 2.
        ImportantHisManager.getInstance().addHistory(app, favourite("长安谜案", "示例直链", "http://m.vod.example/detail/2001.html"));
        ImportantHisManager.getInstance().reloadHistory(app);
        assertEquals(2, ImportantHisManager.getInstance().getHistory(app).size());
    }

    @Test
    public void starredVisitOutlivesItsRowButNotClearing() {
        View screen = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get().getWindow().getDecorView();
        // Starring a visit and then deleting its row removes the row and leaves one visit in the
        // table.
        press(row(screen, "青衫记").findViewById(R.id.view_msg_import));
        press(row(screen, "青衫记").findViewById(R.id.view_notice_clear));
        assertFalse(texts(screen).contains("青衫记"));
        assertEquals(1, history.count());
        ImpHis starred = ImportantHisManager.getInstance().getHistory(app).get(0);
        // The favourite keeps the movie title, source title and page URL of the deleted row.
        assertEquals("青衫记 示例影视 " + SERIES, starred.getMTitle() + " " + starred.getMITitle() + " " + starred.getCUrl());

        // Clearing everything empties the visit table, the remaining row and the favourites.
        press(screen.findViewById(R.id.search_his_clear));
        assertEquals(0, history.count());
        assertFalse(texts(screen).contains("长安谜案"));
        assertTrue(ImportantHisManager.getInstance().getHistory(app).isEmpty());
    }

    @Test
    public void removedFavouriteCanBeUndoneAndTheCallerReloads() {
        ImportantHisManager.getInstance().addHistory(app, favourite("青衫记", "示例影视", SERIES));
        ImportantHisManager.getInstance().addHistory(app, favourite("长安谜案", "示例直链", "http://m.vod.example/detail/2001.html"));
        SearchHistoryImpActivity favourites = Robolectric.buildActivity(SearchHistoryImpActivity.class).setup().get();
        View screen = favourites.getWindow().getDecorView();
        // Deleting the first favourite makes the other one first; undo puts the removed one back
        // at index 0, with two again.
        press(row(screen, "青衫记 / 示例影视").findViewById(R.id.search_his_del));
        assertEquals("长安谜案", ImportantHisManager.getInstance().getHistory(app).get(0).getMTitle());
        tap(screen, "撤销");
        assertEquals("青衫记", ImportantHisManager.getInstance().getHistory(app).get(0).getMTitle());
        assertEquals(2, ImportantHisManager.getInstance().getHistory(app).size());

        // Going back sets the result code the opening screen checks before it reloads.
        favourites.onBackPressed();
        assertEquals(666, shadowOf(favourites).getResultCode());
    }
}
