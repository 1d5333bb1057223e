/*
 * Opens each player screen through PlayerLauncher.startPlayerList, picking the screen with the
 * "player" value stored under "ijkplayer" and building whatever activity the launcher's intent
 * names. Main-looper time is moved by hand with idle, while work on other threads is polled with
 * await. position reads the playback time from whichever renderer the screen holds. The tests
 * cover titles and playback, the hand-off to an external player, episode stepping through
 * ChapterManager, positions archived in "player_pos.txt" by each screen's TimerTask, recovery
 * through the web sniffing screen, and the download offer after a failed link. They also cover the
 * download, copy and share controls.
 */
package com.jalrevio.movienow.ui.videoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dl7.player.media.IjkPlayerView;
import com.jalrevio.browser.activity.web;
import com.jalrevio.movienow.App;
import com.jalrevio.movienow.R;
import com.jalrevio.movienow.core.event.ChapterEvent;
import com.jalrevio.movienow.core.player.PlayerLauncher;
import com.jalrevio.movienow.ui.Screens;
import com.jalrevio.movienow.ui.chapter.ChapterItem;
import com.jalrevio.movienow.ui.chapter.ChapterManager;
import com.jalrevio.movienow.ui.event.AppDownloadTaskEvent;
import com.jalrevio.movienow.util.FileUtils;
import com.jalrevio.movienow.util.HeavyTaskUtil;
import com.jalrevio.movienow.util.PreferenceMgr;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import chuangyuan.ycj.videolibrary.listener.VideoInfoListener;
import chuangyuan.ycj.videolibrary.video.ManualPlayer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/** The player screens as PlayerLauncher opens them, on the renderer stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A bare activity acts as the caller whose started activities the shadow records, and as the
     * context for preferences and the position file.
     */
    private final Activity caller = Robolectric.buildActivity(Activity.class).create().get();

    /** Opens the screen the player setting names, with a following episode when url1 is given. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> open(int player, String title, String url, String url1) throws Exception {
        // The setting is written before the launch because the launcher picks the screen class
        // from it.
        PreferenceMgr.put(caller, "ijkplayer", "player", player);
        PlayerLauncher.startPlayerList(caller, title, "next of " + title, null, url, url1, null, false);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        // The screen class comes from the recorded intent, so one helper serves every player
        // number. The cast is unchecked because the class is only known at run time.
        Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        // idle(0) runs the tasks already posted without moving the clock.
        idle(0);
        return controller;
    }

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static long position(Activity player) {
        // Each screen keeps its renderer in a different place: V4VideoPlayer in its "player"
        // field, V5VideoPlayer in an IjkPlayerView, and the rest in a StandardGSYVideoPlayer with
        // id video_player.
        if (player instanceof V4VideoPlayer) {
            return ((ManualPlayer) ReflectionHelpers.getField(player, "player")).getCurrentPosition();
        }
        if (player instanceof V5VideoPlayer) {
            return ((IjkPlayerView) player.findViewById(R.id.video_player)).getCurPosition();
        }
        return ((StandardGSYVideoPlayer) player.findViewById(R.id.video_player)).getCurrentPositionWhenPlaying();
    }

    /** Stops the screen's real 5-second timer, so that the test runs each save itself. */
    private static ActivityController<Activity> ticksByHand(ActivityController<Activity> player) {
        ((Timer) ReflectionHelpers.getField(player.get(), "timer")).cancel();
        return player;
    }

    /** One run of the screen's 5-second position save. */
    private static void saveTick(Activity player) {
        ((TimerTask) ReflectionHelpers.getField(player, "timerTask")).run();
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        // Recurses depth first, so the texts come back in view-tree order and one list covers the
        // whole window.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 50 ms for up to 10 s of wall time without moving the looper. That suits work
        // done on other threads, such as file writes.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    @After
    public void tearDown() {
        // Sticky ChapterEvents posted in one test would otherwise be seen by the next.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private Callable<Boolean> archived(final String url) {
        // The check passes as soon as the URL appears anywhere in the archive file, read through
        // the caller's context.
        return () -> FileUtils.exist(caller, "player_pos.txt") && FileUtils.read(caller, "player_pos.txt").contains(url);
    }

    @Test
    public void eachPlayerShowsItsTitleAndPlays() throws Exception {
        // Players 2, 1 and 6 play in-app, and after 10 simulated seconds each one's position must
        // be past zero.
        for (int player : new int[]{2, 1, 6}) {
            ActivityController<Activity> c = open(player, "Film " + player, "http://vod.example/f" + player + ".mp4", null);
            assertTrue(texts(c.get().getWindow().getDecorView()).contains("Film " + player));
            idle(10);
            assertTrue(position(c.get()) > 0);
            c.pause().stop().destroy();
        }
        // Player 11 hands off to an external app: its guide label shows a starting message, and 4
        // simulated seconds later it has started an intent for that app's package, with the URL as
        // data and the title extra, and the label has changed.
        ActivityController<Activity> common = open(11, "Film", "http://vod.example/f.mp4", null);
        TextView guide = common.get().findViewById(R.id.guide_title);
        assertTrue(guide.getText().toString().startsWith("正在启动MXPlayer 播放器"));
        idle(4);
        Intent handed = shadowOf(common.get()).getNextStartedActivity();
        assertEquals("com.mxtech.videoplayer.ad", handed.getPackage());
        assertEquals("http://vod.example/f.mp4", handed.getDataString());
        assertEquals("Film", handed.getStringExtra("title"));
        assertEquals("已经为您启动 MXPlayer 播放器", guide.getText().toString());
        common.destroy();
    }

    @Test
    public void commonPlayerWithoutANameShowsItsDefault() throws Exception {
        // Started without a player-name extra, the screen shows its default name in the guide
        // text.
        Intent intent = new Intent(caller, CommonVideoPlayer.class).putExtra("title", "Film").putExtra("videourl", "http://vod.example/f.mp4");
        ActivityController<CommonVideoPlayer> common = Robolectric.buildActivity(CommonVideoPlayer.class, intent).setup();
        idle(0);
        TextView guide = common.get().findViewById(R.id.guide_title);
        assertTrue(guide.getText().toString().startsWith("正在启动腾讯X5 播放器"));
        common.destroy();
    }

    @Test
    public void nextEpisodeMovesAlongTheChapterList() throws Exception {
        // ChapterManager is a shared singleton, cleared so that chapters from other tests do not
        // shift the list.
        ChapterManager.getInstance().clear();
        for (int i = 1; i <= 3; i++) {
            ChapterManager.getInstance().addChapter(new ChapterItem("EP" + i, "http://vod.example/ep" + i + ".m3u8"));
        }
        ActivityController<Activity> c = open(2, "EP1", "http://vod.example/ep1.m3u8", null);
        View screen = c.get().getWindow().getDecorView();
        c.get().findViewById(R.id.next).performClick();
        idle(0);
        assertTrue(texts(screen).contains("EP2"));
        // Moving on posts a sticky ChapterEvent carrying the new episode's URL.
        assertEquals("http://vod.example/ep2.m3u8", EventBus.getDefault().getStickyEvent(ChapterEvent.class).getUrl());
        // Thirty-one simulated minutes run EP2 to its end, which must start EP3 on its own. At the
        // last chapter, next only shows a toast.
        idle(31 * 60);
        assertTrue("the end of EP2 plays EP3", texts(screen).contains("EP3"));
        c.get().findViewById(R.id.next).performClick();
        assertEquals("没有下一集了！", ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();
    }

    @Test
    public void savedPositionComesBackForTheSameUrlOnly() throws Exception {
        String a = "http://vod.example/a.mp4";
        String b = "http://vod.example/b.mp4";
        // With the timer cancelled, saves happen only at saveTick, so the archive holds A at 60 s
        // and B at 10 s and nothing else.
        ActivityController<Activity> first = ticksByHand(open(6, "A", a, b));
        idle(60);
        saveTick(first.get());
        first.get().findViewById(R.id.next).performClick();
        idle(0);
        // B starts at zero, showing that A's saved time is not carried over to a different URL.
        assertEquals("B was never played", 0, position(first.get()), 100);
        idle(10);
        saveTick(first.get());
        first.pause().stop().destroy();
        await(archived(a));

        // Opening and closing player 11 on A in between must leave A's saved 60 s intact for the
        // next screen.
        open(11, "A", a, null).destroy();
        ActivityController<Activity> again = ticksByHand(open(6, "A", a, b));
        assertEquals(60000, position(again.get()), 100);
        // B's entry is confirmed in the file before stepping to it, so the 10 s it resumes from is
        // read from the archive.
        await(archived(b));
        again.get().findViewById(R.id.next).performClick();
        idle(0);
        assertEquals(10000, position(again.get()), 100);
        again.pause().stop().destroy();
    }

    @Test
    public void positionIsStillSavedAfterTheScreenWasStopped() throws Exception {
        final String url = "http://vod.example/long.mp4";
        ActivityController<Activity> c = open(2, "Long", url, null);
        idle(20);
        // Cycling through stop and restart has to keep the screen's timer usable.
        c.pause().stop().restart().start().resume();
        // a cancelled timer would refuse this
        ((Timer) ReflectionHelpers.getField(c.get(), "timer")).schedule(new TimerTask() {
            public void run() {
            }
        }, 3600000);
        // One save then stores at least the 20 s reached before the stop, read back through
        // HeavyTaskUtil.getPlayerPos.
        saveTick(c.get());
        assertTrue(HeavyTaskUtil.getPlayerPos(caller, url) >= 20000);
        c.pause().stop().destroy();
    }

    @Test
    public void sniffedVideoPlaysAfterAFailedOne() throws Exception {
        // An empty URL makes player 1 open the web sniffing screen with 304 in "uWho". Sending
        // back a result with a title and a URL makes the player play it, 5 s in after idle(5).
        ActivityController<Activity> c = open(1, "Page", "", null);
        Intent sniff = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(web.class.getName(), sniff.getComponent().getClassName());
        assertEquals(304, sniff.getIntExtra("uWho", 0));
        shadowOf(c.get()).receiveResult(sniff, 304,
                new Intent().putExtra("title", "Found").putExtra("videourl", "http://vod.example/found.mp4"));
        idle(5);
        assertTrue(texts(c.get().getWindow().getDecorView()).contains("Found"));
        assertEquals(5000, position(c.get()), 100);
        c.pause().stop().destroy();
    }

    /** Players ① and ② offer a download when a "baiyug" link fails; the detected task is added and its files land. */
    @Test
    @SuppressWarnings("unchecked")
    public void failedBaiyugLinkIsDownloadedFromTheOffer() throws Exception {
        File root = tmp.newFolder("download");
        App.appConfig.setRootPath(root.getPath());
        // The downloads write to storage, so the permission is granted on the shadow application
        // before the offer is tapped.
        shadowOf(caller.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int[] players = {2, 1};
        for (int i = 0; i < players.length; i++) {
            // Each pass uses a distinct path so the two downloads land in separate folders. After
            // pass i, the await expects i + 1 folders holding an index.m3u8.
            String url = "http://vod.example/media/2001/" + (i + 1) + "/index.m3u8?from=baiyug";
            ActivityController<Activity> c = open(players[i], "Ep" + i, url, null);
            // The renderer's part: its stand-in plays any link, so the failure is reported through
            // the screen's own error listener.
            if (c.get() instanceof V4VideoPlayer) {
                Object exo = ReflectionHelpers.getField(c.get(), "player");
                ((List<VideoInfoListener>) ReflectionHelpers.getField(exo, "listeners")).get(0).onPlayerError(null);
            } else {
                Object ijk = ReflectionHelpers.getField(c.get().findViewById(R.id.video_player), "mediaPlayer");
                ((IMediaPlayer.OnErrorListener) ReflectionHelpers.getField(ijk, "onErrorListener")).onError(null, 0, 0);
            }
            // Taps the text shown in the offer dialog, which adds the detected task.
            Screens.tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "下载");
            // landed is copied into an effectively final local so the lambda can use it.
            int landed = i + 1;
            Screens.await(() -> root.listFiles(dir -> new File(dir, "index.m3u8").exists()).length == landed);
            c.pause().stop().destroy();
        }
    }

    /** Collects the download requests the players post for MainService. */
    public static class Downloads {
        final List<AppDownloadTaskEvent> events = new ArrayList<>();

        @Subscribe
        public void onDownload(AppDownloadTaskEvent event) {
            events.add(event);
        }
    }

    @Test
    public void controlsHandThePlayingLinkOn() throws Exception {
        String url = "http://vod.example/film.mp4";
        ActivityController<Activity> c = open(1, "Film", url, null);
        Downloads downloads = new Downloads();
        // The subscriber is registered only around the click, so only this button's post is
        // caught. A plain @Subscribe runs on the posting thread, so the event is already in the
        // list when performClick returns.
        EventBus.getDefault().register(downloads);
        c.get().findViewById(R.id.download).performClick();
        EventBus.getDefault().unregister(downloads);
        assertEquals(url, downloads.events.get(0).getVideoInfo().getUrl());
        assertEquals("Film", downloads.events.get(0).getVideoInfo().getTitle());

        c.get().findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) caller.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy control puts the playing URL in as the clip's first item.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        c.get().findViewById(R.id.other).performClick();
        // The share control starts a chooser whose EXTRA_INTENT wraps an intent with the playing
        // URL as its data.
        Intent chooser = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        c.pause().stop().destroy();
    }
}
