/*
 * Robolectric tests that open ChapterActivity from an Intent carrying a source, a page URL and a
 * movie title, then wait until the episode list shows its last episode before doing anything. Each
 * test taps episode rows or menu items, or hands ChapterEvent objects to the screen. It then
 * checks one of four results: the Intent started for the player, the episode position
 * HeavyTaskUtil keeps for the page, the favourites ImportantHisManager holds, or the events posted
 * on the default EventBus. Every controller built by open is recorded so that teardown destroys
 * all of them.
 */
package com.jalrevio.movienow.ui.chapter;

import static com.jalrevio.movienow.ui.Screens.await;
import static com.jalrevio.movienow.ui.Screens.awaitText;
import static com.jalrevio.movienow.ui.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;

import com.bumptech.glide.Glide;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.bean.ChapterBean;
import com.jalrevio.movienow.bean.ImpHis;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.core.event.ChapterEvent;
import com.jalrevio.movienow.ui.Screens;
import com.jalrevio.movienow.ui.event.AppDownloadTaskEvent;
import com.jalrevio.movienow.ui.event.OnChangedVideoEvent;
import com.jalrevio.movienow.ui.his.ImportantHisManager;
import com.jalrevio.movienow.ui.searchV2.MovieSourceManager;
import com.jalrevio.movienow.util.HeavyTaskUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** The episode page of a search result: list, play, resume, follow the player, favourite, episode picker. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class ChapterScreensTest {
    /** 青衫记, a series of 8 episodes on the stand-in site. */
    private static final String PAGE = "/detail/2003.html";
    /**
     * The application of the current test run; started activities are read from its shadow, and
     * saved positions are stored against it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every screen built by open, in creation order, kept so that close can destroy each one.
     */
    private final List<ActivityController<ChapterActivity>> opened = new ArrayList<>();

    @Before
    public void sources() {
        // Loads the shipped sources before anything looks one up by title through source.
        Screens.shippedSources(app);
        // Re-reads the favourites for this test's application, so counts in favouriteIsAddedOnce
        // start from what is stored now.
        ImportantHisManager.getInstance().reloadHistory(app);
        // Glide outlives each test's app: a cover it still holds would answer during the first
        // layout, before the screen has made its toolbar menu.
        Glide.tearDown();
    }

    /** Closed, so a page left open takes no player event meant for a later test. */
    @After
    public void close() {
        // Destroying each screen ends its EventBus subscription, which is why a ChapterEvent
        // posted later finds no stale page.
        for (ActivityController<ChapterActivity> screen : opened) {
            screen.destroy();
        }
    }

    /**
     * Builds the Intent with the three extras the screen reads and drives it through create, start
     * and resume with setup.
     */
    private ActivityController<ChapterActivity> open(MovieInfoUse source, String url) throws Exception {
        Intent intent = new Intent(app, ChapterActivity.class).putExtra("MovieInfo", source)
                .putExtra("ChapterUrl", url).putExtra("MovieTitle", "青衫记");
        ActivityController<ChapterActivity> screen = Robolectric.buildActivity(ChapterActivity.class, intent).setup();
        opened.add(screen);
        // Waiting for "第8集", the last of the eight episodes, means every caller acts on a fully
        // built list.
        awaitText(screen.get().findViewById(R.id.movie_detail_recy), "第8集");
        return screen;
    }

    private static MovieInfoUse source(String title) {
        return MovieSourceManager.getInstance().findSourceByKeyword(title);
    }

    /** Waits for the player the app starts. */
    private Intent player() throws Exception {
        // peek leaves the started Intent queued, so the getNext call below takes exactly that one
        // and a later player call sees only newer starts.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Compared as a class-name string, because the player class is not imported here.
        assertEquals("com.jalrevio.movienow.ui.videoPlayer.V4VideoPlayer", intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Polls because the position is saved after the tap returns; the check passes only once the
     * stored value for this page URL equals pos.
     */
    private void awaitSavedPosition(final String url, final int pos) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return HeavyTaskUtil.getChapterHisPos(app, url) == pos;
            }
        });
    }

    @Test
    public void episodePageFindsThePlayLink() throws Exception {
        // The first source's detail page also yields a description line that joins year, rating
        // and episode count.
        View screen = open(source("示例影视"), "http://vod.example" + PAGE).get().getWindow().getDecorView();
        assertTrue(Screens.texts(screen).contains("影片简介：\n\n2024 · 评分 7.9 · 共8集"));

        // Tapping episode 3 must start the player with the plain title and that episode's media
        // URL.
        tap(screen, "第3集");
        Intent intent = player();
        assertEquals("青衫记", intent.getStringExtra("title"));
        assertEquals("http://vod.example/media/2003/3/index.m3u8", intent.getStringExtra("videourl"));
        // The position is stored under the page URL, not the media URL, with the episode number 3
        // as its value.
        awaitSavedPosition("http://vod.example" + PAGE, 3);
    }

    @Test
    public void directLinksPlayWithTheNextTwo() throws Exception {
        // With the direct-link source, the player title joins the movie title, the episode label,
        // "$" and the media URL.
        View screen = open(source("示例直链"), "http://m.vod.example" + PAGE).get().getWindow().getDecorView();
        tap(screen, "第7集");
        Intent intent = player();
        assertEquals("青衫记第7集$http://m.vod.example/media/2003/7/index.m3u8", intent.getStringExtra("title"));
        assertEquals("http://m.vod.example/media/2003/7/index.m3u8", intent.getStringExtra("videourl"));
        // url1 and url2 carry the following episodes: from episode 7, url1 is episode 8 and url2
        // is empty because there is no episode 9.
        assertEquals("http://m.vod.example/media/2003/8/index.m3u8", intent.getStringExtra("url1"));
        assertEquals("", intent.getStringExtra("url2"));
    }

    @Test
    public void resumesTheLastEpisodeUnlessCancelled() throws Exception {
        String url = "http://m.vod.example" + PAGE;
        // Saves position 5 beforehand and waits for it, so the screen opens with a resume notice
        // for episode 5.
        HeavyTaskUtil.saveChapterHis(app, url, 5);
        awaitSavedPosition(url, 5);
        View screen = open(source("示例直链"), url).get().getWindow().getDecorView();
        assertTrue(Screens.texts(screen).contains("即将自动续播第5集"));
        // Moves the main looper clock on by five seconds, so the delayed auto-resume runs without
        // a cancel and starts the player on episode 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("http://m.vod.example/media/2003/5/index.m3u8", player().getStringExtra("videourl"));
    }

    @Test
    public void playerEventSentBeforeTheListMarksTheEpisodeOnce() throws Exception {
        String url = "http://m.vod.example" + PAGE;
        // The sticky event exists before the screen does; the screen must apply it once its list
        // has loaded.
        EventBus.getDefault().postSticky(new ChapterEvent("http://m.vod.example/media/2003/6/index.m3u8"));
        open(source("示例直链"), url);
        awaitSavedPosition(url, 6);
        // The sticky event is removed after use, so a later page cannot mark episode 6 again.
        assertNull(EventBus.getDefault().getStickyEvent(ChapterEvent.class));
    }

    /** On a page whose last play line lists no episode, "next" after the last episode keeps its place. */
    @Test
    public void nextAfterTheLastEpisodeKeepsItsPlace() throws Exception {
        String url = "http://m.vod.example" + PAGE;
        ChapterActivity screen = open(source("示例直链"), url).get();
        // A type 5 entry appended after episode 8 stands as a line heading with no episodes behind
        // it.
        ChapterBean line = new ChapterBean();
        line.setType(5);
        line.setTitle("线路2");
        ((ChapterListAdapter) ReflectionHelpers.getField(screen, "adapter")).getChapters().add(line);
        // Marks episode 8 as playing, then sends an event with no URL; the saved position must
        // stay 8 rather than move onto the heading.
        screen.onGetChapterEvent(new ChapterEvent("http://m.vod.example/media/2003/8/index.m3u8"));
        screen.onGetChapterEvent(new ChapterEvent());
        awaitSavedPosition(url, 8);
        // A fresh screen for the same page shows that the stored position was indeed 8.
        View again = open(source("示例直链"), url).get().getWindow().getDecorView();
        assertTrue(Screens.texts(again).contains("即将自动续播第8集"));
    }

    @Test
    public void favouriteIsAddedOnce() throws Exception {
        ChapterActivity screen = open(source("示例影视"), "http://vod.example" + PAGE).get();
        // Two clicks on the favourite item must add one entry, appended at index before.
        int before = ImportantHisManager.getInstance().getHistory(app).size();
        shadowOf(screen).clickMenuItem(R.id.chapter_menu_imp);
        shadowOf(screen).clickMenuItem(R.id.chapter_menu_imp);
        List<ImpHis> saved = ImportantHisManager.getInstance().getHistory(app);
        assertEquals(before + 1, saved.size());
        assertEquals("青衫记", saved.get(before).getMTitle());
        assertEquals("示例影视", saved.get(before).getMITitle());
        assertEquals("http://vod.example" + PAGE, saved.get(before).getCUrl());
    }

    /** The second time, the cover comes from Glide's memory cache while the list binds, before the menu exists. */
    @Test
    public void reopenedTitleShowsItsMenuIcons() throws Exception {
        // Two passes; in the second, Glide already holds the cover, so the menu is checked after a
        // cover that arrives early.
        for (int i = 0; i < 2; i++) {
            final ChapterActivity screen = open(source("示例影视"), "http://vod.example" + PAGE).get();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    // Polls until the screen has its menu field and the second item's icon was
                    // created from the download drawable.
                    Menu menu = ReflectionHelpers.getField(screen, "menu");
                    return menu != null && shadowOf(menu.getItem(1).getIcon()).getCreatedFromResId() == R.drawable.ic_action_download_white;
                }
            });
        }
    }

    /** Collects what the episode picker posts. */
    public static class Posted {
        /**
         * Each subscriber method appends one string, so the list keeps the order of posting across
         * both event types.
         */
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void on(AppDownloadTaskEvent event) {
            // A download request is recorded as the video title and URL.
            events.add(event.getVideoInfo().getTitle() + " " + event.getVideoInfo().getUrl());
        }

        @Subscribe
        public void on(OnChangedVideoEvent event) {
            // An episode switch is recorded as player name, title and URL.
            events.add(event.getPlayer() + " " + event.getTitle() + " " + event.getUrl());
        }
    }

    @Test
    public void pickerQueuesDownloadsOrSwitchesThePlayersEpisode() throws Exception {
        // The share item opens ChapterListActivity; its Intent is then reused to build the picker
        // itself.
        ChapterActivity chapters = open(source("示例直链"), "http://m.vod.example" + PAGE).get();
        shadowOf(chapters).clickMenuItem(R.id.chapter_menu_share);
        Intent intent = shadowOf(chapters).getNextStartedActivity();
        assertEquals(ChapterListActivity.class.getName(), intent.getComponent().getClassName());

        Posted posted = new Posted();
        EventBus.getDefault().register(posted);
        try {
            // With the Intent as the share item built it, the picker works for downloads: tapping
            // episodes 1 and 8 and clicking the icon gives one AppDownloadTaskEvent per episode,
            // in tap order.
            View picker = Robolectric.buildActivity(ChapterListActivity.class, intent).setup().get().getWindow().getDecorView();
            tap(picker, "第1集");
            tap(picker, "第8集");
            picker.findViewById(R.id.chapter_list_icon).performClick();
            // Setting isForDownload to false and naming a player turns the second picker into an
            // episode switcher.
            intent.putExtra("isForDownload", false).putExtra("player", "V4VideoPlayer");
            picker = Robolectric.buildActivity(ChapterListActivity.class, intent).setup().get().getWindow().getDecorView();
            // Tapping episode 2 posts an OnChangedVideoEvent whose title carries the "$" and media
            // URL and whose URL is the media link.
            tap(picker, "第2集");
        } finally {
            // Unregistered in finally, so this collector never receives events from later tests
            // even when a tap fails.
            EventBus.getDefault().unregister(posted);
        }
        String media = "http://m.vod.example/media/2003/";
        // The expected text is List.toString of the three records: two downloads, then the switch.
        assertEquals("[青衫记第1集 " + media + "1/index.m3u8, 青衫记第8集 " + media + "8/index.m3u8, V4VideoPlayer 第2集$"
                + media + "2/index.m3u8 " + media + "2/index.m3u8]", posted.events.toString());
    }
}
