/*
 * Checks that PlayerLauncher.startPlayerList reads the stored player number and starts the
 * matching screen, an action intent or a browser page, with the titles and URLs it was given.
 * playWith stores the number, launches, and pops the started intent from the activity's shadow.
 * assertScreen checks the component and the five extras that the player screens read. A stored
 * number persists between calls within the test, so the call with no number must come first.
 */
package com.jalrevio.movienow.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.jalrevio.movienow.core.player.PlayerLauncher;
import com.jalrevio.movienow.util.PreferenceMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The player preference picks the screen, which gets the extras it reads. */
@RunWith(RobolectricTestRunner.class)
public class PlayerLauncherTest {
    /** The callers are screens, so the launcher is given an Activity. */
    private final Activity app = Robolectric.buildActivity(Activity.class).create().get();

    private Intent playWith(Integer player) {
        // A null stores nothing, so on the first call the launcher falls back to its default
        // screen, V4VideoPlayer.
        if (player != null) {
            PreferenceMgr.put(app, "ijkplayer", "player", player);
        }
        PlayerLauncher.startPlayerList(app, "EP1", "EP2", "", "http://v.example/1.m3u8", "http://v.example/2.m3u8", "", false);
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    private static void assertScreen(String screen, Intent intent) {
        assertEquals("com.jalrevio.movienow.ui.videoPlayer." + screen, intent.getComponent().getClassName());
        assertEquals("EP1", intent.getStringExtra("title"));
        assertEquals("http://v.example/1.m3u8", intent.getStringExtra("videourl"));
        assertEquals("EP2", intent.getStringExtra("title1"));
        assertEquals("http://v.example/2.m3u8", intent.getStringExtra("url1"));
        assertEquals("", intent.getStringExtra("url2"));
    }

    @Test
    public void eachPlayerValueOpensItsScreen() {
        assertScreen("V4VideoPlayer", playWith(null));
        assertScreen("V5VideoPlayer", playWith(1));
        assertScreen("V6VideoPlayer", playWith(6));
        // Value 11 opens the common screen and names the player in a playerName extra.
        Intent intent = playWith(11);
        assertScreen("CommonVideoPlayer", intent);
        assertEquals("MXPlayer", intent.getStringExtra("playerName"));
        // Value 0 starts an intent by action instead of by component, with the first URL inside an
        // extraData bundle.
        Intent x5 = playWith(0);
        assertEquals("com.tencent.smtt.tbs.video.PLAY", x5.getAction());
        assertEquals("http://v.example/1.m3u8", x5.getBundleExtra("extraData").getString("videoUrl"));
        Intent web = playWith(3);
        assertEquals("com.jalrevio.browser.activity.WebActivity", web.getComponent().getClassName());
        assertEquals("http://v.example/1.m3u8", web.getStringExtra("url"));
        // Each of the six launches started exactly one screen, so nothing is left queued.
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }
}
