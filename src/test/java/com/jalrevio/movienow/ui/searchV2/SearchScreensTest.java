/*
 * Robolectric tests for the search screens, run over the two shipped sources. Before each test the
 * shipped sources are installed and search history is cleared. open() starts a screen with WORD as
 * "wd" and returns its decor view, so the tests can find rows by text and tap them. The tests
 * cover SearchLauncher's routing by preference, SearchAllActivity querying every source,
 * V2SearchActivity loading one source per "load more", and V3SearchActivity's source picker.
 * addSource inserts extra MovieInfo rows; MovieSourceManager.reset() must follow each change so
 * the screens read the changed table.
 */
package com.jalrevio.movienow.ui.searchV2;

import static com.jalrevio.movienow.ui.Screens.await;
import static com.jalrevio.movienow.ui.Screens.awaitText;
import static com.jalrevio.movienow.ui.Screens.tap;
import static com.jalrevio.movienow.ui.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.bean.SearchHistory;
import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.jalrevio.movienow.greendao.SearchHistoryDao;
import com.jalrevio.movienow.ui.Screens;
import com.jalrevio.movienow.ui.chapter.ChapterActivity;
import com.jalrevio.movienow.util.EntityManager;
import com.jalrevio.movienow.util.FileUtils;
import com.jalrevio.movienow.util.PreferenceMgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The search screens over the two shipped sources on the stand-in video site. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {
    private static final String WORD = "长安谜案";

    @Before
    public void sources() {
        // Reinstalling the shipped sources undoes any sources a previous test added, removed or
        // reweighted.
        Screens.shippedSources(RuntimeEnvironment.getApplication());
        EntityManager.getInstance().getSearchHistoryDao().deleteAll();
    }

    private static <T extends Activity> View open(Class<T> screen) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("wd", WORD);
        return Robolectric.buildActivity(screen, intent).setup().get().getWindow().getDecorView();
    }

    /** The screen last started from the app is the result's episode page with its source's rules. */
    private static void openedChapter(String sourceTitle, String url) {
        // Reads the last activity started from the application and consumes it, checking the
        // screen class, title, chapter URL and the source's title in the serialized MovieInfoUse.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(WORD, intent.getStringExtra("MovieTitle"));
        assertEquals(url, intent.getStringExtra("ChapterUrl"));
        assertEquals(sourceTitle, ((MovieInfoUse) intent.getSerializableExtra("MovieInfo")).getTitle());
    }

    /** Adds a source that searches the stand-in site with this search URL. */
    private static void addSource(String title, String searchUrl, int weight) {
        MovieInfo source = new MovieInfo();
        source.setTitle(title);
        source.setBaseUrl("http://vod.example");
        source.setSearchUrl(searchUrl);
        // Every added source uses the same result rule, so only its search URL decides what it
        // finds.
        source.setSearchFind("ul.results&&li;a&&Text;a&&hrefAttrNo");
        source.setWeight(weight);
        EntityManager.getInstance().getMovieInfoDao().insert(source);
    }

    @Test
    public void settingPicksTheScreenAndKeywordsAreKept() throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Each pair is a search_setting_door value and the screen class it should open. The class
        // name is also the search word, so each run adds a distinct history entry.
        String[][] doors = {{"system", "V2SearchActivity"}, {"single", "V3SearchActivity"}, {"user", "SearchAllActivity"}};
        for (String[] door : doors) {
            PreferenceMgr.put(home, "search_setting_door", door[0]);
            SearchLauncher.startSearch(home, door[1]);
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(SearchLauncher.class.getPackage().getName() + "." + door[1], intent.getComponent().getClassName());
            assertEquals(door[1], intent.getStringExtra("wd"));
        }
        // History keeps the newest search first, so the three words appear in reverse order of the
        // loop.
        assertTrue(FileUtils.read(home, "search_his.txt").startsWith("SearchAllActivity; V3SearchActivity; V2SearchActivity"));
    }

    @Test
    public void allSourcesAreSearchedAndAResultOpensWithHistory() throws Exception {
        View screen = open(SearchAllActivity.class);
        awaitText(screen, "加载更多视频源");
        List<String> shown = texts(screen);
        // Both shipped sources return a result titled WORD, each shown under its source's title.
        assertEquals(2, Collections.frequency(shown, WORD));
        assertTrue(shown.containsAll(Arrays.asList("示例影视", "示例直链")));

        tap(screen, "示例直链");
        openedChapter("示例直链", "http://m.vod.example/detail/2001.html");
        final SearchHistoryDao history = EntityManager.getInstance().getSearchHistoryDao();
        // The history row is written asynchronously after the tap, so it is polled for.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return history.queryBuilder().where(SearchHistoryDao.Properties.MovieTitle.eq(WORD)).count() > 0;
            }
        });
        SearchHistory saved = history.queryBuilder().where(SearchHistoryDao.Properties.MovieTitle.eq(WORD)).list().get(0);
        assertEquals("示例直链", saved.getMovieInfoTitle());
        assertEquals("http://m.vod.example/detail/2001.html", saved.getChapterUrl());
    }

    /** A source that cannot even send its request still answers, so the batch ends with "load more". */
    @Test
    public void aSourceWithoutASearchUrlStillEndsTheBatch() throws Exception {
        EntityManager.getInstance().getMovieInfoDao().deleteAll();
        // A null search URL means this source cannot build its request at all.
        addSource("无地址", null, 0);
        // reset() drops the manager's loaded sources so the screen reads the table that now holds
        // only the new one.
        MovieSourceManager.getInstance().reset();
        View screen = open(SearchAllActivity.class);
        // Reaching the footer shows the broken source still reported an answer and ended its
        // batch.
        awaitText(screen, "加载更多视频源");
    }

    @Test
    public void oneSourceAtATimeUntilLoadMore() throws Exception {
        View screen = open(V2SearchActivity.class);
        awaitText(screen, "加载更多视频源");
        assertTrue(texts(screen).contains("示例影视"));
        // Before "load more", only the first source's result is shown.
        assertFalse(texts(screen).contains("示例直链"));

        tap(screen, "加载更多视频源");
        awaitText(screen, "示例直链");
        // The second source's result is added and the first one stays.
        assertTrue(texts(screen).contains("示例影视"));
    }

    /** Sources answering none found, a failed page, then results each add their rows below the list. */
    @Test
    public void laterAnswersAddTheirRowsBelow() throws Exception {
        addSource("空源", "http://vod.example/search?wd=**无此片", 0);
        addSource("错源", "http://vod.example/none?wd=**", -1);
        MovieInfoDao dao = EntityManager.getInstance().getMovieInfoDao();
        MovieInfo direct = dao.queryBuilder().where(MovieInfoDao.Properties.Title.eq("示例直链")).unique();
        // 示例直链's weight is lowered to -2, below the added sources' 0 and -1.
        direct.setWeight(-2);
        dao.update(direct);
        MovieSourceManager.getInstance().reset();
        View screen = open(V2SearchActivity.class);
        RecyclerView list = screen.findViewById(R.id.search_recycleview_v2);
        awaitText(screen, "加载更多视频源");
        final List<String> notices = new ArrayList<>();
        // The observer is registered after the first batch, so it records only the later answers.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            public void onItemRangeInserted(int start, int count) {
                notices.add("inserted " + start + "+" + count);
            }

            public void onItemRangeChanged(int start, int count) {
                notices.add("changed " + start + "+" + count);
            }
        });
        // Each tap must bring the footer back before the next tap, so the three answers come in
        // one at a time.
        for (int answer = 0; answer < 3; answer++) {
            tap(screen, "加载更多视频源");
            awaitText(screen, "加载更多视频源");
        }
        awaitText(screen, "示例直链");
        // Two single-row insertions at position 1, then a two-row insertion at position 1, and no
        // change notices.
        assertEquals(Arrays.asList("inserted 1+1", "inserted 1+1", "inserted 1+2"), notices);
        // The empty and failing sources add no visible titles; the list ends with the two real
        // results and the footer.
        assertEquals(Arrays.asList(WORD, "示例影视", WORD, "示例直链", "加载更多视频源"), texts(list));
    }

    @Test
    public void pickerSwitchesTheSourceTab() throws Exception {
        View screen = open(V3SearchActivity.class);
        View list = screen.findViewById(R.id.search_recycleview_v2);
        awaitText(list, "示例影视");

        // The picker popup lists three entries; entry 2 switches to 示例直链, whose results replace
        // the first source's.
        screen.findViewById(R.id.search_go_v2).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(3, menu.getAdapter().getCount());
        shadowOf(menu).performItemClick(2);
        awaitText(list, "示例直链");
        assertFalse(texts(list).contains("示例影视"));

        // Tapping the result opens its episode page with 示例直链's rules.
        tap(list, WORD);
        openedChapter("示例直链", "http://m.vod.example/detail/2001.html");
    }

    /** Picking the source already shown starts no search, so no loading dialog stays up. */
    @Test
    public void pickingTheShownSourceLeavesNoLoading() throws Exception {
        View screen = open(V3SearchActivity.class);
        awaitText(screen.findViewById(R.id.search_recycleview_v2), "示例影视");
        // The loading dialog from the first search has been dismissed by the time its results
        // show.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        screen.findViewById(R.id.search_go_v2).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Entry 1 is the source already shown. Idling the looper runs any posted work, and the
        // loading dialog must still be hidden.
        shadowOf(menu).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
