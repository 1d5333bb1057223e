/*
 * Robolectric tests of the older search, chapter, history, keyword-chapter, source-list and
 * developer screens, three players and the detail parsing tool. siteRule builds a source rule in
 * memory, and addSiteRule stores the same rule as a MovieInfo row. clearTables empties sources and
 * history and resets MovieSourceManager around every test, so each test sees only the sources it
 * adds. Screens are opened with the extras their callers pass, driven by clicks, and judged by row
 * counts, titles, started intents, clipboard text, toasts and stored preferences. Private fields
 * are read by reflection, MockWebServer dispatchers control response order and redirects, and
 * SDK_INT is swapped through ReflectionHelpers.
 */
package com.cynotro.movienow;

import static com.jalrevio.movienow.ui.Screens.await;
import static com.jalrevio.movienow.ui.Screens.count;
import static com.jalrevio.movienow.ui.Screens.open;
import static com.jalrevio.movienow.ui.Screens.row;
import static com.jalrevio.movienow.ui.Screens.started;
import static com.jalrevio.movienow.ui.Screens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cynotro.movienow.Search.ChapterActivity;
import com.cynotro.movienow.Search.FangYuanChapterActivity;
import com.cynotro.movienow.Search.FangYuanSearchActivity;
import com.cynotro.movienow.Search.SearchAllActivity;
import com.cynotro.movienow.Search.SearchHistoryActivity;
import com.cynotro.movienow.Search.VideoCallback;
import com.cynotro.movienow.Search.VideoPlayerAc;
import com.cynotro.movienow.SearchV2.V2ChapterActivity;
import com.cynotro.movienow.SearchV2.V2SearchActivity;
import com.cynotro.movienow.SearchV2.V3VideoPlayer;
import com.cynotro.movienow.SearchV2.V4VideoPlayer;
import com.cynotro.movienow.Setting.SearchSettingActivity;
import com.cynotro.movienow.Util.VideoDetailTool;
import com.cynotro.movienow.develop.Home.DevAddActivity;
import com.cynotro.movienow.develop.Home.DevMainActivity;
import com.jalrevio.movienow.App;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.bean.SearchHistory;
import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.jalrevio.movienow.ui.searchV2.MovieSourceManager;
import com.jalrevio.movienow.util.EntityManager;
import com.jalrevio.movienow.util.LoadingDialog;
import com.jalrevio.movienow.util.PreferenceMgr;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The older search, chapter, history, source and developer screens, each started as its callers
 * start it, against the video-site and old-API stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderSearchScreensTest {
    /**
     * Detail page address that results and history entries point to; it is passed as ChapterUrl
     * and expected back from searches.
     */
    static final String DETAIL = "http://vod.example/detail/2001.html";
    static final String MEDIA = "http://vod.example/media/2001/";

    /**
     * A fresh folder for each test, removed afterwards; the download test uses it as the root
     * path.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The shipped rule of the video site, as the older screens copy it out of the database. */
    private static MovieInfoUse siteRule() {
        // Built in memory only. Screens given it as the MovieInfo extra need no database row, and
        // addSiteRule copies its fields into one.
        MovieInfoUse rule = new MovieInfoUse();
        rule.setTitle("示例影视");
        rule.setBaseUrl("http://vod.example");
        rule.setSearchUrl("http://vod.example/search?wd=**");
        rule.setSearchFind("ul.results&&li;a&&Text;a&&hrefAttrNo");
        rule.setChapterFind("div.info&&img&&srcAttrYes;div.info&&p&&Text;ul.episodes&&li;a&&Text;a&&hrefAttrNo");
        rule.setMovieFind("video&&srcAttrYes");
        // setForFearch(true) is the flag that the source-list switch turns off.
        rule.setForFearch(true);
        return rule;
    }

    private static MovieInfoDao sources() {
        return EntityManager.getInstance().getMovieInfoDao();
    }

    private static void addSiteRule() {
        // Default title and search address; the two-argument form lets a test vary both.
        addSiteRule("示例影视", "http://vod.example/search?wd=**");
    }

    private static void addSiteRule(String title, String searchUrl) {
        MovieInfoUse r = siteRule();
        // Copies the rule's base URL and find strings under the given title and search address;
        // the unset fields are empty strings, not null.
        sources().insert(new MovieInfo(null, title, r.getBaseUrl(), searchUrl, r.getSearchFind(), "",
                r.getChapterFind(), "", r.getMovieFind(), true, 1));
    }

    @Before
    @After
    public void clearTables() {
        // Runs before and after every test. The DAOs and the source manager are reached through
        // static getInstance, so clearing on both sides keeps rows and cached sources from passing
        // between tests.
        sources().deleteAll();
        EntityManager.getInstance().getSearchHistoryDao().deleteAll();
        MovieSourceManager.getInstance().reset();
    }

    @Test
    public void searchAllListsEachSourcesResultsThenTheSuperSearchRow() throws Exception {
        addSiteRule();
        final SearchAllActivity screen = open(SearchAllActivity.class, new Intent().putExtra("wd", "长安"));
        // Two rows: the one result from the single source, then the fixed super-search row at the
        // end.
        await(() -> count(screen, R.id.search_recycleview) == 2);
        assertEquals("长安谜案", title(screen, R.id.search_recycleview, 0));
        assertEquals("没找到资源？-->使用超级搜索", title(screen, R.id.search_recycleview, 1));
        row((RecyclerView) screen.findViewById(R.id.search_recycleview), 0).performClick();
        Intent chapter = started(screen);
        assertEquals(ChapterActivity.class.getName(), chapter.getComponent().getClassName());
        // The result row passes its detail link and the rule of the source it came from to
        // ChapterActivity.
        assertEquals(DETAIL, chapter.getStringExtra("ChapterUrl"));
        assertEquals("示例影视", ((MovieInfoUse) chapter.getSerializableExtra("MovieInfo")).getTitle());
    }

    private static Object field(SearchAllActivity screen, String name) throws Exception {
        // Reads a private field of the screen by name; callers cast the result.
        Field field = SearchAllActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(screen);
    }

    private static boolean loading(SearchAllActivity screen) throws Exception {
        // Reaches the dialog through the loadingDialog field and its getInstance call with the
        // screen; isShow decides the loading checks below.
        return ((LoadingDialog) field(screen, "loadingDialog")).getInstance(screen).isShow();
    }

    @Test
    public void searchAllEndsWhenTheLastSourceSucceedsOrWhenThereIsNoSource() throws Exception {
        SearchAllActivity none = open(SearchAllActivity.class, new Intent().putExtra("wd", "长安"));
        // With no sources there is nothing to wait for, so no loading dialog may be left showing.
        assertFalse(loading(none));
        none.finish();
        // One source fails at once (its address does not parse); the other answers once that is handled.
        final CountDownLatch failed = new CountDownLatch(1);
        MockWebServer site = new MockWebServer();
        site.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // The server thread blocks here until the bad source has been counted, so the good
                // source finishes last and its success has to end the search.
                failed.await();
                return new MockResponse().setBody("<ul class=results><li><a href=/d/1>长安谜案</a></li></ul>");
            }
        });
        // An address that does not parse makes this source fail without sending any request.
        addSiteRule("坏源", "not a url **");
        addSiteRule("示例影视", "http://localhost:" + site.getPort() + "/search?wd=**");
        final SearchAllActivity screen = open(SearchAllActivity.class, new Intent().putExtra("wd", "长安"));
        // finishedCount, read by reflection, reaching 1 means the failure has been handled while
        // the other request is still held.
        await(() -> (int) field(screen, "finishedCount") == 1);
        // Releasing the latch lets the held response go out.
        failed.countDown();
        await(() -> count(screen, R.id.search_recycleview) == 2);
        assertEquals("没找到资源？-->使用超级搜索", title(screen, R.id.search_recycleview, 1));
        // Once the last source has answered, the loading dialog must be gone.
        assertFalse(loading(screen));
        // Frees the server's port and thread.
        site.shutdown();
    }

    @Test
    public void chapterListsEpisodesAndPlaysTheTappedOne() throws Exception {
        // MovieInfo is the in-memory rule, ChapterUrl is the detail page, and MovieTitle is the
        // film's name.
        final ChapterActivity screen = open(ChapterActivity.class, new Intent().putExtra("MovieInfo", siteRule())
                .putExtra("ChapterUrl", DETAIL).putExtra("MovieTitle", "长安谜案"));
        // At least six episode rows, the last of which is the sixth episode.
        await(() -> count(screen, R.id.movie_detail_recy) >= 6);
        int last = count(screen, R.id.movie_detail_recy) - 1;
        assertEquals("第6集", title(screen, R.id.movie_detail_recy, last));
        row((RecyclerView) screen.findViewById(R.id.movie_detail_recy), last).performClick();
        // The player starts only after the tapped episode is resolved, so the test waits;
        // peekNextStartedActivity leaves the intent in place for started.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent player = started(screen);
        assertEquals(V4VideoPlayer.class.getName(), player.getComponent().getClassName());
        // The player receives the media address found for the episode, not the episode page's
        // address.
        assertEquals("http://vod.example/media/2001/6/index.m3u8", player.getStringExtra("videourl"));
    }

    @Test
    public void historyListsSavedEntriesUntilCleared() throws Exception {
        EntityManager.getInstance().getSearchHistoryDao().insert(
                new SearchHistory("示例影视", DETAIL, "长安谜案", "2024年01月01日 10:00:00", null));
        SearchHistoryActivity screen = open(SearchHistoryActivity.class, new Intent());
        // The row shows the film title, not the source title.
        assertEquals("长安谜案", title(screen, R.id.search_his_recycleview, 0));
        screen.findViewById(R.id.search_his_clear).performClick();
        assertEquals(0, count(screen, R.id.search_his_recycleview));
        // Clearing empties both the list and the history table.
        assertEquals(0, EntityManager.getInstance().getSearchHistoryDao().count());
    }

    @Test
    public void historyOpensTheSourceOfExactlyThatTitle() throws Exception {
        addSiteRule();
        // A second source whose title extends the first, so only an exact match on the history
        // entry's source title picks 示例影视.
        addSiteRule("示例影视2", "http://vod.example/search?wd=**");
        EntityManager.getInstance().getSearchHistoryDao().insert(
                new SearchHistory("示例影视", DETAIL, "长安谜案", "2024年01月01日 10:00:00", null));
        // An entry whose source is not in the table, so opening it cannot start a chapter screen.
        EntityManager.getInstance().getSearchHistoryDao().insert(
                new SearchHistory("已删除的源", DETAIL, "长安谜案", "2024年01月01日 11:00:00", null));
        SearchHistoryActivity screen = open(SearchHistoryActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.search_his_recycleview);
        List<String> opened = new ArrayList<>();
        // The test does not fix the row order, so both rows are opened and their outcomes
        // collected.
        for (int i = 0; i < 2; i++) {
            row(list, i).performClick();
            // getNextStartedActivity removes the intent it returns, so the second click is not
            // credited with the first one's intent; when no intent is started, the latest toast
            // holds the outcome.
            Intent chapter = shadowOf(screen).getNextStartedActivity();
            opened.add(chapter == null ? ShadowToast.getTextOfLatestToast()
                    : ((MovieInfoUse) chapter.getSerializableExtra("MovieInfo")).getTitle());
        }
        // One row must open the exact source and the other must show the missing-source toast; the
        // list's text serves as the failure message.
        assertTrue(opened.toString(), opened.contains("示例影视") && opened.contains("视频源不存在！"));
    }

    @Test
    public void privateApiSearchListsVideosAndOpensTheirChapters() throws Exception {
        final FangYuanSearchActivity screen = open(FangYuanSearchActivity.class, new Intent().putExtra("wd", "长安"));
        await(() -> count(screen, R.id.search_recycleview) == 1);
        assertEquals("长安谜案", title(screen, R.id.search_recycleview, 0));
        row((RecyclerView) screen.findViewById(R.id.search_recycleview), 0).performClick();
        Intent chapters = started(screen);
        assertEquals(FangYuanChapterActivity.class.getName(), chapters.getComponent().getClassName());
        // from carries the host of the video's site to the chapter screen.
        assertEquals("vod.example", chapters.getStringExtra("from"));
    }

    @Test
    public void privateApiChaptersPlayTheTappedOne() throws Exception {
        final FangYuanChapterActivity screen = open(FangYuanChapterActivity.class,
                new Intent().putExtra("wd", "长安谜案").putExtra("from", "vod.example"));
        // Six episodes, where row 1 is the second.
        await(() -> count(screen, R.id.movie_detail_recy) == 6);
        assertEquals("第2集", title(screen, R.id.movie_detail_recy, 1));
        row((RecyclerView) screen.findViewById(R.id.movie_detail_recy), 1).performClick();
        Intent player = started(screen);
        // title is the searched name passed in as wd, and videourl is the episode's media address.
        assertEquals("长安谜案", player.getStringExtra("title"));
        assertEquals("http://vod.example/media/2001/2/index.m3u8", player.getStringExtra("videourl"));
    }

    @Test
    public void keywordChaptersHandTheNextTwoToThePlayer() throws Exception {
        final V2ChapterActivity screen = open(V2ChapterActivity.class,
                new Intent().putExtra("wd", "长安谜案").putExtra("from", "vod.example"));
        await(() -> count(screen, R.id.movie_detail_recy) == 6);
        // Row 4 is the fifth of six episodes. The next two would be rows 5 and 6, and since there
        // is no row 6, url2 is sent empty.
        row((RecyclerView) screen.findViewById(R.id.movie_detail_recy), 4).performClick();
        Intent player = started(screen);
        assertEquals("第6集", player.getStringExtra("title1"));
        assertEquals("http://vod.example/media/2001/6/index.m3u8", player.getStringExtra("url1"));
        assertEquals("", player.getStringExtra("url2"));
    }

    @Test
    public void oneSourceSearchShowsResultsWithALoadMoreRow() throws Exception {
        addSiteRule();
        // Reset once more now that the source is in the table; the reset in clearTables ran before
        // the source existed.
        MovieSourceManager.getInstance().reset();
        final V2SearchActivity screen = open(V2SearchActivity.class, new Intent().putExtra("wd", "长安"));
        // One result, then the row that loads more sources.
        await(() -> count(screen, R.id.search_recycleview_v2) == 2);
        assertEquals("长安谜案", title(screen, R.id.search_recycleview_v2, 0));
        assertEquals("加载更多视频源", title(screen, R.id.search_recycleview_v2, 1));
        row((RecyclerView) screen.findViewById(R.id.search_recycleview_v2), 0).performClick();
        // The tap sends the detail link as ChapterUrl.
        assertEquals(DETAIL, started(screen).getStringExtra("ChapterUrl"));
    }

    @Test
    public void sourceListTogglesASourceOutOfTheSearch() {
        addSiteRule();
        SearchSettingActivity screen = open(SearchSettingActivity.class, new Intent());
        View first = row((RecyclerView) screen.findViewById(R.id.movie_choose_recy), 0);
        assertEquals("示例影视", ((TextView) first.findViewById(R.id.older_title)).getText().toString());
        // The switch writes through to the table, so the stored source is no longer marked for
        // searching.
        first.findViewById(R.id.older_switch).performClick();
        assertFalse(sources().loadAll().get(0).getForFearch());
    }

    @Test
    public void htmlToolShowsAFetchedPage() throws Exception {
        final DevMainActivity screen = open(DevMainActivity.class, new Intent());
        ((EditText) screen.findViewById(R.id.get_html_edit)).setText(DETAIL);
        // Fetches the address typed into get_html_edit and shows the page text in get_html_txt.
        screen.findViewById(R.id.get_html_btn).performClick();
        // The detail page lists a sixth episode, so seeing its title shows the page was fetched
        // and displayed.
        await(() -> ((TextView) screen.findViewById(R.id.get_html_txt)).getText().toString().contains("第6集"));
    }

    @Test
    public void addSourceSavesTheSharedRuleAndReturnsIt() {
        // The shared rule arrives as a fastjson string of the same object that siteRule builds.
        DevAddActivity screen = open(DevAddActivity.class,
                new Intent().putExtra("movieInfo", JSON.toJSONString(siteRule())));
        // The form is filled from the shared rule before anything is saved.
        assertEquals("http://vod.example/search?wd=**",
                ((EditText) screen.findViewById(R.id.SearchUrl)).getText().toString());
        screen.findViewById(R.id.add_save).performClick();
        // Saving inserts the rule as the table's only row, since clearTables emptied the table.
        assertEquals("示例影视", sources().loadAll().get(0).getTitle());
        screen.onBackPressed();
        // The expected 200 is a custom code, distinct from RESULT_OK (-1).
        assertEquals(200, shadowOf(screen).getResultCode());
    }

    @Test
    public void jiaoziPlayersShareTheOnlyAddressWhenItsBoxIsUnticked() {
        String url = MEDIA + "1/index.m3u8";
        // The same checks run on both players, which use the same view ids.
        for (Class<? extends android.app.Activity> player : new Class[]{V3VideoPlayer.class, VideoPlayerAc.class}) {
            android.app.Activity screen = open(player, new Intent().putExtra("videourl", url));
            ((CheckBox) screen.findViewById(R.id.new_video_url1)).performClick();
            // With the only box unticked, sharing still copies the one address.
            screen.findViewById(R.id.new_video_player4).performClick();
            ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
            // String.valueOf turns a null clip text into the string "null", so a missing text
            // fails the assertion instead of throwing.
            assertEquals(url, String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
        }
    }

    private static ActivityController<V4VideoPlayer> exoPlayer(String url) {
        // Built but not set up, so each caller picks how far the lifecycle goes: create only, or
        // the full setup.
        return Robolectric.buildActivity(V4VideoPlayer.class, new Intent(RuntimeEnvironment.getApplication(),
                V4VideoPlayer.class).putExtra("title", "第1集").putExtra("videourl", url)
                .putExtra("title1", "第2集").putExtra("url1", MEDIA + "2/index.m3u8"));
    }

    private static String shownTitle(V4VideoPlayer screen) {
        // The first child of the player view holds the title.
        return ((TextView) ((ViewGroup) screen.findViewById(R.id.new_video_player)).getChildAt(0)).getText().toString();
    }

    @Test
    public void exoPlayerDownloadBelowMQueuesTheTaskAndKeepsTheNextChapter() throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The first address redirects, so a saved file shows that the download followed
                // the 302 to the second.
                return request.getPath().startsWith("/a.mp4")
                        ? new MockResponse().setResponseCode(302).setHeader("Location", "/b.mp4")
                        : new MockResponse().setHeader("Content-Type", "video/mp4").setBody("mp4");
            }
        });
        // Download root for this test only.
        final File root = tmp.newFolder("download");
        App.appConfig.setRootPath(root.getPath());
        ActivityController<V4VideoPlayer> opened = exoPlayer("http://localhost:" + server.getPort() + "/a.mp4").setup();
        V4VideoPlayer screen = opened.get();
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 21 only around the click, so the screen takes its below-M path. The
        // field is static, so finally restores it even when an assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP);
        try {
            screen.findViewById(R.id.new_video_download).performClick();
            // the toast is the download's last event, so none is left pending for the next test
            await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载完成"));
            // The file is named after the chapter title, with .mp4 appended.
            assertTrue(new File(root, "第1集.mp4").exists());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // Moving to the next chapter still works after the download.
        screen.findViewById(R.id.new_video_next).performClick();
        assertEquals("第2集", shownTitle(screen));
        opened.pause().stop().destroy();
        server.shutdown();
    }

    @Test
    public void exoPlayerResumesTheVideoItsPositionBelongsTo() {
        // 5000L is a Long, so PreferenceMgr stores it with putLong. An int 5000 would go through
        // putInt, and reading it back with the Long default 0L would throw ClassCastException.
        PreferenceMgr.put(RuntimeEnvironment.getApplication(), "lastPosition", 5000L);
        // Only created and destroyed, for a video that the saved position does not belong to, so
        // the stored position is reset to 0.
        exoPlayer(MEDIA + "3/index.m3u8").create().destroy();
        assertEquals(0L, PreferenceMgr.get(RuntimeEnvironment.getApplication(), "lastPosition", 0L));
        ActivityController<V4VideoPlayer> opened = exoPlayer(MEDIA + "1/index.m3u8").setup();
        opened.get().findViewById(R.id.new_video_next).performClick();
        // Advancing the main looper by five seconds lets the second chapter play, so a position
        // past 0 can be saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        opened.pause().stop().destroy();
        // After next, the saved address and position belong to the second chapter.
        assertEquals(MEDIA + "2/index.m3u8", PreferenceMgr.get(RuntimeEnvironment.getApplication(), "lastUrl", ""));
        assertTrue((Long) PreferenceMgr.get(RuntimeEnvironment.getApplication(), "lastPosition", 0L) > 0);
    }

    /** Runs a videoFind script the tool injected: the bridge gets the page and the script's other arguments. */
    private static void runScript(Object bridge, String script, String html) throws Exception {
        // Takes the text between innerHTML+'' and the first ");" of the script. If it is empty,
        // hasFindVideo gets only the page. Otherwise it looks like ",true", and the part after the
        // comma becomes a Boolean, so for ...innerHTML+'',false); the call gets the page and
        // false.
        String args = script.substring(script.indexOf("innerHTML+''") + "innerHTML+''".length(), script.indexOf(");"));
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            // The method is found by name, so the test needs no type for the bridge object.
            if (m.getName().equals("hasFindVideo")) {
                m.setAccessible(true);
                m.invoke(bridge, args.isEmpty() ? new Object[]{html}
                        : new Object[]{html, Boolean.valueOf(args.substring(1))});
            }
        }
    }

    @Test
    public void detailToolAnswersOnceWhenThePageFinishesBeforeTheEarlyResult() throws Exception {
        final List<String> calls = new ArrayList<>();
        // The callback records each played address and each error, so the list ends up holding
        // every answer the tool gave.
        VideoDetailTool tool = new VideoDetailTool().init(RuntimeEnvironment.getApplication(),
                "video&&srcAttrYes;http://vod.example", new VideoCallback() {
            public void showVideoDialog() { }
            public void setVideoPercent(int p) { }
            public void playUrl(String url) { calls.add(url); }
            public void showParseError(String err) { calls.add("error"); }
        }).loadStart(DETAIL);
        // webView is private; reflection gets the view so its clients can be driven by hand.
        Field field = VideoDetailTool.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView web = (WebView) field.get(tool);
        // The bridge object the tool registered for scripts under the name androidss.
        Object bridge = shadowOf(web).getJavascriptInterface("androidss");
        List<String> scripts = new ArrayList<>();
        // Progress 80 triggers the early script before the page finishes; each script is read back
        // as the last loaded URL.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 80);
        scripts.add(shadowOf(web).getLastLoadedUrl());
        // The page finishes twice, and a script is loaded each time.
        for (int i = 0; i < 2; i++) {
            shadowOf(web).getWebViewClient().onPageFinished(web, DETAIL);
            scripts.add(shadowOf(web).getLastLoadedUrl());
        }
        // The early script sees a page with no video, then both finished-page scripts see the same
        // video.
        runScript(bridge, scripts.get(0), "<p>loading</p>");
        runScript(bridge, scripts.get(1), "<video src=\"http://vod.example/a.mp4\"></video>");
        runScript(bridge, scripts.get(2), "<video src=\"http://vod.example/a.mp4\"></video>");
        // Runs the callbacks posted to the main looper before the calls are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one played address and no error, so the later results must not answer again.
        assertEquals("[http://vod.example/a.mp4]", calls.toString());
        tool.destroy();
    }
}
