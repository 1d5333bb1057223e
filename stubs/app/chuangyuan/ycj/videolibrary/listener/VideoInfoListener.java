package chuangyuan.ycj.videolibrary.listener;

import com.google.android.exoplayer2.ExoPlaybackException;

/**
 * Stand-in for the unserved ycj videolibrary's playback listener
 * (chuangyuan.ycj.videolibrary.listener): the events the player screens handle.
 */
public interface VideoInfoListener {
    /** Playing began, at this position in ms. */
    void onPlayStart(long currentPosition);

    /** Loading a source began or ended. */
    void onLoadingChanged();

    void onPlayerError(ExoPlaybackException e);

    void onPlayEnd();

    /** Playing or paused now. */
    void isPlaying(boolean playWhenReady);
}
