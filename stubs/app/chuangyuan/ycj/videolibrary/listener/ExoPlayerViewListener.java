package chuangyuan.ycj.videolibrary.listener;

import com.google.android.exoplayer2.SimpleExoPlayer;

/**
 * Stand-in for the unserved ycj videolibrary's view-side listener
 * (chuangyuan.ycj.videolibrary.listener): the view is handed the player it shows.
 */
public interface ExoPlayerViewListener {
    void setPlayer(SimpleExoPlayer player);
}
