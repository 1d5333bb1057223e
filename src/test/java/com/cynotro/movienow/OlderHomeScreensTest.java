/*
 * Robolectric tests of the older home screen, its navigation and TV-live containers, the hot and
 * category tabs, and three video players. Fragments are shown on a plain AppCompatActivity through
 * host or recreated. Screens are driven by clicks, clipboard text, lifecycle steps and reflective
 * calls into private members, then checked by row counts, row titles and the intents they start.
 * shareBack and stopAtEnd reproduce a return to the app and a scroll to the end of a list.
 */
package com.cynotro.movienow;

import static com.jalrevio.movienow.ui.Screens.await;
import static com.jalrevio.movienow.ui.Screens.awaitHttpDone;
import static com.jalrevio.movienow.ui.Screens.count;
import static com.jalrevio.movienow.ui.Screens.find;
import static com.jalrevio.movienow.ui.Screens.open;
import static com.jalrevio.movienow.ui.Screens.row;
import static com.jalrevio.movienow.ui.Screens.started;
import static com.jalrevio.movienow.ui.Screens.tap;
import static com.jalrevio.movienow.ui.Screens.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cynotro.movienow.DaoHang.DaoHangHot;
import com.cynotro.movienow.DaoHang.DaoHangHot_V2;
import com.cynotro.movienow.DaoHang.DaoHangMain;
import com.cynotro.movienow.DaoHang.DaoHangMovie;
import com.cynotro.movienow.DaoHang.TvLiveActivity;
import com.cynotro.movienow.DaoHang.TvLiveChannel;
import com.cynotro.movienow.DaoHang.TvLiveMain;
import com.cynotro.movienow.Search.VideoPlayerAc;
import com.cynotro.movienow.SearchV2.V2SearchActivity;
import com.cynotro.movienow.SearchV2.V3VideoPlayer;
import com.cynotro.movienow.SearchV2.V4VideoPlayer;
import com.jalrevio.browser.activity.WebActivity;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.MovieChoose;
import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.ui.Screens;
import com.jalrevio.movienow.util.EntityManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The older home tabs, TV channels and players, against the Douban, channel and video-site stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class OlderHomeScreensTest {
    /**
     * Base of the media addresses. Tests append an episode path such as "1/index.m3u8" and compare
     * what the players show, copy or save against the same string.
     */
    private static final String MEDIA = "http://vod.example/media/2001/";

    /** Shows the tab on a plain screen, as the pager shows its current page. */
    private static AppCompatActivity host(Fragment tab) {
        // setup() takes the activity through create, start and resume, so the tab is added to a
        // live screen.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow adds the tab synchronously, so its view exists when host returns and the hint
        // below reaches a fragment that is already added.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        return activity;
    }

    @Test
    public void olderHomeShowsItsTabsAndFillsTheHotTab() throws Exception {
        ActivityController<com.cynotro.movienow.Home.MainActivity> opened =
                Robolectric.buildActivity(com.cynotro.movienow.Home.MainActivity.class).setup();
        final com.cynotro.movienow.Home.MainActivity screen = opened.get();
        android.support.design.widget.TabLayout tabs = screen.findViewById(R.id.result_main_tab);
        assertEquals(6, tabs.getTabCount());
        assertEquals("热映", tabs.getTabAt(0).getText().toString());
        // The hot tab is the pager's first page; more than five rows shows that it has filled in
        // and not just built its tabs.
        await(() -> count(screen, R.id.result_movie_recy) > 5);
        // Destroying the controller ends the activity's lifecycle before the next test.
        opened.destroy();
    }

    /** Has the older home screen find this share text on the clipboard as it comes back. */
    private static void shareBack(ActivityController<com.cynotro.movienow.Home.MainActivity> opened, String text) {
        ((ClipboardManager) opened.get().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText(null, "方圆影视资源分享，打开方圆影视APP最新版即可获取到影视信息￥movie￥" + text));
        // Pause then resume replays the return to the screen, which is when it reads the
        // clipboard. The share text is the fixed prefix, the ￥movie￥ marker, then the film title,
        // the source title and an optional link, joined by ￥.
        opened.pause().resume();
        // Runs the work posted to the main looper, so a dialog raised on resume is on screen
        // before the caller looks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void olderHomeOpensASharedFilmWithTheSourceOfThatExactTitle() {
        ActivityController<com.cynotro.movienow.Home.MainActivity> opened =
                Robolectric.buildActivity(com.cynotro.movienow.Home.MainActivity.class).setup();
        // Called before the share is read; the source title asserted below has to be among the
        // sources by then.
        Screens.shippedSources(opened.get());
        // a second source whose title holds the shared one's
        MovieInfo spare = new MovieInfo(null, "示例影视备用", "http://b.example", "http://b.example/s?wd=**",
                "ul&&li;a&&Text;a&&hrefAttrNo", "", "", "", "", true, 0);
        // The spare is stored beside the shipped sources, so the lookup below has two candidate
        // titles.
        EntityManager.getInstance().getMovieInfoDao().insert(spare);
        shareBack(opened, "长安谜案￥示例影视￥http://vod.example/detail/2001.html");
        // Presses the control labelled 查看 that the screen offers for a share with a link.
        tap(opened.get().getWindow().getDecorView(), "查看");
        Intent chapter = started(opened.get());
        // Only a match on the exact title yields 示例影视 here; picking the spare would fail this.
        assertEquals("示例影视", ((MovieInfoUse) chapter.getSerializableExtra("MovieInfo")).getTitle());
        // The chapter address is the third ￥-separated part of the share.
        assertEquals("http://vod.example/detail/2001.html", chapter.getStringExtra("ChapterUrl"));
        // Removes the spare row so the source table is back to what shippedSources left.
        EntityManager.getInstance().getMovieInfoDao().delete(spare);
        opened.destroy();
    }

    @Test
    public void olderHomeOffersNothingToViewForAShareWithoutItsLink() {
        ActivityController<com.cynotro.movienow.Home.MainActivity> opened =
                Robolectric.buildActivity(com.cynotro.movienow.Home.MainActivity.class).setup();
        shareBack(opened, "长安谜案￥示例影视");
        // With no link after the source title, find returns null for 查看, so nothing is offered to
        // open.
        assertNull(find(opened.get().getWindow().getDecorView(), "查看", new int[] {0}));
        opened.destroy();
    }

    @Test
    public void navigationTabsOfferTheHotListAndFiveCategories() {
        DaoHangMain main = new DaoHangMain();
        host(main);
        android.support.design.widget.TabLayout tabs = main.getView().findViewById(R.id.result_main_tab);
        assertEquals(6, tabs.getTabCount());
        assertEquals("热映", tabs.getTabAt(0).getText().toString());
        // Six tabs: the hot list at index 0 and five categories at indexes 1 to 5.
        assertEquals("电影2", tabs.getTabAt(5).getText().toString());
        ViewPager pager = main.getView().findViewById(R.id.result_main_viewpager);
        // FragmentPagerAdapter.getItem builds the page for a position, so this checks the class
        // supplied for page 0, not a page already on screen.
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof DaoHangHot);
    }

    /** Waits until the first list on screen has at least this many rows. */
    private static void awaitRows(final AppCompatActivity screen, final int rows) throws Exception {
        // The null check keeps the condition false until the container has created the list, so
        // count is never asked about a missing view.
        await(() -> screen.findViewById(R.id.result_movie_recy) != null && count(screen, R.id.result_movie_recy) >= rows);
    }

    @Test
    public void tabContainersShowTheirPagesWhenNewOrShownAgain() throws Exception {
        // Two instances of each container: the first is shown first, and the second is later put
        // in its place.
        Fragment[][] containers = {{new DaoHangMain(), new DaoHangMain()}, {new TvLiveMain(), new TvLiveMain()}};
        // The row count each container's first list must reach, matched by index: 6 for the
        // navigation container and 3 for the TV-live one.
        int[] rows = {6, 3};
        for (int i = 0; i < containers.length; i++) {
            AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
            FragmentManager manager = screen.getSupportFragmentManager();
            manager.beginTransaction().add(android.R.id.content, containers[i][0]).commitNow();
            awaitRows(screen, rows[i]);
            // a new container in the old one's place
            manager.beginTransaction().replace(android.R.id.content, containers[i][1]).commitNow();
            awaitRows(screen, rows[i]);
            // the same container again, after another part covered it
            manager.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
            manager.executePendingTransactions();
            // Popping brings the container's view back from the back stack, and its list has to
            // fill again.
            manager.popBackStackImmediate();
            awaitRows(screen, rows[i]);
        }
    }

    @Test
    public void tvLiveListsTheFirstTabsChannelsAndOpensOne() throws Exception {
        final TvLiveActivity screen = open(TvLiveActivity.class, new Intent());
        // Exactly three channels are expected on the first tab.
        await(() -> count(screen, R.id.result_movie_recy) == 3);
        View first = row((RecyclerView) screen.findViewById(R.id.result_movie_recy), 0);
        // Each channel row is itself a TextView that holds the channel name.
        assertEquals("CCTV-1 综合", ((TextView) first).getText().toString());
        first.performClick();
        Intent web = started(screen);
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The channel's page reaches WebActivity through the url extra.
        assertTrue(web.getStringExtra("url").startsWith("http://m.icantv.cn/"));
    }

    @Test
    public void hotTabListsHotFilmsThenTheShortcutTilesAndSearchesATappedFilm() throws Exception {
        final AppCompatActivity screen = host(new DaoHangHot_V2());
        await(() -> count(screen, R.id.result_movie_recy) > 5);
        // The footer is the last row and the row before it is the last shortcut tile, so the films
        // come first and the tiles follow them.
        int footer = count(screen, R.id.result_movie_recy) - 1;
        assertEquals("加载更多", title(screen, R.id.result_movie_recy, footer));
        assertEquals("实验室", title(screen, R.id.result_movie_recy, footer - 1));
        String film = title(screen, R.id.result_movie_recy, 0);
        row((RecyclerView) screen.findViewById(R.id.result_movie_recy), 0).performClick();
        // The tapped film's title goes out as the wd extra of the activity that is started.
        assertEquals(film, started(screen).getStringExtra("wd"));
    }

    /** Lays the list out down to its last row, then ends a drag there, as a user's scroll to the end does. */
    private static void stopAtEnd(RecyclerView list) throws Exception {
        // Asking for the last row lays the list out through it.
        row(list, list.getAdapter().getItemCount() - 1);
        Method state = RecyclerView.class.getDeclaredMethod("setScrollState", int.class);
        state.setAccessible(true);
        // setScrollState is private and notifies listeners only when the state changes. A list at
        // rest is already idle, so it goes to dragging first and then to idle, which is the change
        // a finished drag delivers to scroll listeners.
        state.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING);
        state.invoke(list, RecyclerView.SCROLL_STATE_IDLE);
    }

    @Test
    public void hotTabsTakeTheFooterOffTheListWhileTheNextPageLoads() throws Exception {
        for (Fragment tab : new Fragment[] {new DaoHangHot(), new DaoHangHot_V2()}) {
            final AppCompatActivity screen = host(tab);
            await(() -> count(screen, R.id.result_movie_recy) > 5);
            RecyclerView list = screen.findViewById(R.id.result_movie_recy);
            // Example: 11 rows gives footer 10. After the stop the list must hold 10 rows and have
            // no holder at position 10, because the footer is removed while the page loads.
            final int footer = count(screen, R.id.result_movie_recy) - 1;
            stopAtEnd(list);
            assertEquals(footer, count(screen, R.id.result_movie_recy));
            assertNull(list.findViewHolderForAdapterPosition(footer));
            // The next page adds rows past the old footer position, and the new last row is its
            // footer.
            await(() -> count(screen, R.id.result_movie_recy) > footer + 1);
            final int next = count(screen, R.id.result_movie_recy) - 1;
            row(list, next).performClick();
            // Tapping that footer also takes it off the list.
            assertNull(list.findViewHolderForAdapterPosition(next));
        }
    }

    @Test
    public void categoryTabListsFiltersAndFilmsAndSearchesATappedFilm() throws Exception {
        // setIndex picks the category, 0 here, and returns the tab so it can go straight to host.
        final AppCompatActivity screen = host(new DaoHangMovie().setIndex(0));
        await(() -> count(screen, R.id.result_movie_recy) > 4);
        // Row 0 is the first filter row, and its first child is the filter for all items.
        ViewGroup filters = (ViewGroup) row((RecyclerView) screen.findViewById(R.id.result_movie_recy), 0)
                .findViewById(R.id.older_filters);
        assertEquals("全部", ((TextView) filters.getChildAt(0)).getText().toString());
        // Rows 0 to 2 are filter rows, so row 3 is the first film.
        String film = title(screen, R.id.result_movie_recy, 3);
        row((RecyclerView) screen.findViewById(R.id.result_movie_recy), 3).performClick();
        Intent search = started(screen);
        // A film tap opens the keyword search screen with the film title as wd.
        assertEquals(V2SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(film, search.getStringExtra("wd"));
    }

    @Test
    public void categoryWithoutClassFiltersShowsOnlyTheFilteredFilms() throws Exception {
        // 动漫 has area and year filters only: two films, then one from Japan
        final AppCompatActivity screen = host(new DaoHangMovie().setIndex(2));
        await(() -> count(screen, R.id.result_movie_recy) == 5);
        RecyclerView list = screen.findViewById(R.id.result_movie_recy);
        ((ViewGroup) row(list, 0).findViewById(R.id.older_filters)).getChildAt(2).performClick();
        // Waits for the request the filter tap sends, because the filtered list comes from a new
        // page.
        awaitHttpDone();
        // After the filter the list holds two filter rows, one film and the footer at index 3,
        // which makes four rows.
        assertEquals(4, count(screen, R.id.result_movie_recy));
        assertEquals("加载更多", title(screen, R.id.result_movie_recy, 3));
    }

    @Test
    public void categoryTabPutsTheFooterBackWhenTheNextPageFailsAndLoadsThatPageLater() throws Exception {
        DaoHangMovie tab = new DaoHangMovie().setIndex(0);
        final AppCompatActivity screen = host(tab);
        await(() -> count(screen, R.id.result_movie_recy) > 4);
        final int rows = count(screen, R.id.result_movie_recy);
        RecyclerView list = screen.findViewById(R.id.result_movie_recy);
        // movieChoose is private, so reflection gets the tab's live choice object, the one the
        // next page's address is built from.
        Field field = DaoHangMovie.class.getDeclaredField("movieChoose");
        field.setAccessible(true);
        MovieChoose choice = (MovieChoose) field.get(tab);
        String pages = choice.getUrl();
        // An address that fails to load, so the next-page request ends in an error.
        choice.setUrl("http://vod.example/missing/fypage.html");
        stopAtEnd(list);
        // The footer is off the list as soon as the load starts.
        assertNull(list.findViewHolderForAdapterPosition(rows - 1));
        awaitHttpDone();
        // After the failure the footer is back at the same position and the row count is back
        // where it started.
        assertEquals(rows, count(screen, R.id.result_movie_recy));
        assertEquals("加载更多", title(screen, R.id.result_movie_recy, rows - 1));
        // With the real address restored, a second stop at the end must load the page that failed
        // rather than skip it, because the expected total includes page 2.
        choice.setUrl(pages);
        stopAtEnd(list);
        awaitHttpDone();
        // 3 filter rows, the 12 films of page 1 and the 10 of page 2, the footer
        assertEquals(26, count(screen, R.id.result_movie_recy));
    }

    /** Shows the page on a plain screen, has the system recreate that screen, and shows the restored page. */
    private static AppCompatActivity recreated(Fragment page) {
        ActivityController<AppCompatActivity> opened = Robolectric.buildActivity(AppCompatActivity.class).setup();
        opened.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // recreate destroys the activity and builds a new one that restores its fragments from
        // saved state, so page is no longer the fragment on screen.
        opened.recreate();
        // The hint goes to the restored instance found in the container, which is the one that now
        // holds the list.
        opened.get().getSupportFragmentManager().findFragmentById(android.R.id.content).setUserVisibleHint(true);
        return opened.get();
    }

    @Test
    public void recreatedPagesKeepTheirCategoryAndChannelList() throws Exception {
        // 动漫: two filter rows, two films, the footer
        AppCompatActivity category = recreated(new DaoHangMovie().setIndex(2));
        // The category index set before recreation has to survive it for the count of five rows.
        awaitHttpDone();
        assertEquals(5, count(category, R.id.result_movie_recy));
        // The restored channel fragment must still have the page set through setUrl before
        // recreation in order to list three channels.
        AppCompatActivity channels = recreated(new TvLiveChannel().setUrl("http://m.icantv.cn/tvlist/cctv.html"));
        awaitHttpDone();
        assertEquals(3, count(channels, R.id.result_movie_recy));
    }

    @Test
    public void jiaoziPlayerOffersTheAddressEmbeddedInTheLink() {
        // The link carries a second address after to=, which the player offers as a second choice.
        VideoPlayerAc screen = open(VideoPlayerAc.class,
                new Intent().putExtra("videourl", "http://vod.example/go?to=" + MEDIA + "1/index.m3u8"));
        CheckBox second = screen.findViewById(R.id.new_video_url2);
        // The second box is shown because an embedded address was found in the link.
        assertEquals(View.VISIBLE, second.getVisibility());
        second.performClick();
        // Ticking the second box clears the first, so only one address is chosen.
        assertFalse(((CheckBox) screen.findViewById(R.id.new_video_url1)).isChecked());
        screen.findViewById(R.id.new_video_player4).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        // The share button copies the chosen address, here the embedded one, to the clipboard.
        assertEquals(MEDIA + "1/index.m3u8", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void secondJiaoziPlayerShowsBothAddresses() {
        // The first box shows the link as it was given, and the second box shows the part after
        // to=.
        V3VideoPlayer screen = open(V3VideoPlayer.class, new Intent().putExtra("title", "长安谜案")
                .putExtra("videourl", "http://vod.example/go?to=" + MEDIA + "1/index.m3u8"));
        assertEquals("http://vod.example/go?to=" + MEDIA + "1/index.m3u8",
                ((CheckBox) screen.findViewById(R.id.new_video_url1)).getText().toString());
        assertEquals(MEDIA + "1/index.m3u8", ((CheckBox) screen.findViewById(R.id.new_video_url2)).getText().toString());
    }

    @Test
    public void exoPlayerMovesOnToTheNextChapter() {
        // The player starts on title and videourl, while title1 and url1 describe the chapter that
        // follows.
        ActivityController<V4VideoPlayer> opened = Robolectric.buildActivity(V4VideoPlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), V4VideoPlayer.class).putExtra("title", "第1集")
                        .putExtra("videourl", MEDIA + "1/index.m3u8").putExtra("title1", "第2集")
                        .putExtra("url1", MEDIA + "2/index.m3u8")).setup();
        V4VideoPlayer screen = opened.get();
        ViewGroup player = screen.findViewById(R.id.new_video_player);
        // Child 0 of the player view is the title text.
        assertEquals("第1集", ((TextView) player.getChildAt(0)).getText().toString());
        screen.findViewById(R.id.new_video_next).performClick();
        // After next, the title shown is the one passed as title1.
        assertEquals("第2集", ((TextView) player.getChildAt(0)).getText().toString());
        // stopped first, so the screen leaves the event bus (it registers from start to stop)
        opened.pause().stop().destroy();
    }
}
