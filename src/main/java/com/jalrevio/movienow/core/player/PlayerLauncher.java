package com.jalrevio.movienow.core.player;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jalrevio.browser.activity.WebActivity;
import com.jalrevio.movienow.ui.videoPlayer.CommonVideoPlayer;
import com.jalrevio.movienow.ui.videoPlayer.V4VideoPlayer;
import com.jalrevio.movienow.ui.videoPlayer.V5VideoPlayer;
import com.jalrevio.movienow.ui.videoPlayer.V6VideoPlayer;
import com.jalrevio.movienow.util.PreferenceMgr;
import com.tencent.smtt.sdk.TbsVideo;

/**
 * Starts playback in the player chosen in the settings, the value of ("ijkplayer", "player") that
 * MoreSettingActivity stores (default 2): 2 is player ① (V4VideoPlayer), 1 player ②
 * (V5VideoPlayer), 6 player ⑥ (V6VideoPlayer), 0 player ③ (the X5 video player), 3 player ④ (the
 * link in WebActivity), and 11, 12 and 13 MXPlayer, XPlayer and KMPlayer, which CommonVideoPlayer
 * hands the link to. The sameMovie flags are not passed on: the players resume from the positions
 * they save.
 */
public class PlayerLauncher {

    /**
     * The names CommonVideoPlayer shows and hands back to launch(Context, String, String, String),
     * for the values 11, 12 and 13, and their apps.
     */
    private static final String[] APP_NAMES = {"MXPlayer", "XPlayer", "KMPlayer"};
    private static final String[] APP_PACKAGES = {"com.mxtech.videoplayer.ad", "video.player.videoplayer", "com.kmplayer"};

    public static void play(Context context, String title, String url) {
        startPlayerList(context, title, null, null, url, null, null, false);
    }

    public static void startPlayer(Context context, String title, String url, boolean sameMovie) {
        play(context, title, url);
    }

    public static void launch(Context context, String title, String url, boolean sameMovie) {
        play(context, title, url);
    }

    public static void launchPlaylist(Context context, String title1, String title2, String title3,
                                      String url1, String url2, String url3, boolean sameMovie) {
        startPlayerList(context, title1, title2, title3, url1, url2, url3, sameMovie);
    }

    /**
     * Plays url1 with up to two following episodes; an empty or null url2/url3 is no episode.
     * The built-in players and CommonVideoPlayer read title/videourl for the first one and
     * title1/url1 and title2/url2 for the following ones.
     */
    public static void startPlayerList(Context context, String title1, String title2, String title3,
                                       String url1, String url2, String url3, boolean sameMovie) {
        int player = (int) PreferenceMgr.get(context, "ijkplayer", "player", 2);
        Intent intent = new Intent();
        if (player == 0) {
            startX5Player(context, title1, url1);
            return;
        } else if (player == 3) {
            intent.setClass(context, WebActivity.class);
            intent.putExtra("url", url1);
            context.startActivity(intent);
            return;
        } else if (player == 1) {
            intent.setClass(context, V5VideoPlayer.class);
        } else if (player == 6) {
            intent.setClass(context, V6VideoPlayer.class);
        } else if (player >= 11 && player <= 13) {
            intent.setClass(context, CommonVideoPlayer.class);
            intent.putExtra("playerName", APP_NAMES[player - 11]);
        } else {
            intent.setClass(context, V4VideoPlayer.class);
        }
        intent.putExtra("title", title1);
        intent.putExtra("videourl", url1);
        intent.putExtra("title1", title2);
        intent.putExtra("url1", url2);
        intent.putExtra("title2", title3);
        intent.putExtra("url2", url3);
        context.startActivity(intent);
    }

    /**
     * Hands url to the app CommonVideoPlayer names; false when the name is not one of APP_NAMES
     * or its app is not installed.
     */
    public static boolean launch(Context context, String playerName, String title, String url) {
        for (int i = 0; i < APP_NAMES.length; i++) {
            if (APP_NAMES[i].equals(playerName)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), "video/*");
                intent.setPackage(APP_PACKAGES[i]);
                intent.putExtra("title", title);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Opens url in the X5 (TBS) video player. That player shows no title.
     */
    public static void startX5Player(Context context, String title, String url) {
        TbsVideo.openVideo(context, url);
    }

    public static void launch(Context context, String title, String url) {
        startX5Player(context, title, url);
    }

    public static void launchSimple(Context context, String title, String url) {
        startX5Player(context, title, url);
    }
}
