package chuangyuan.ycj.videolibrary.video;

import android.content.res.Configuration;

import chuangyuan.ycj.videolibrary.listener.VideoInfoListener;

import com.google.android.exoplayer2.ExoPlaybackException;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Stand-in for the unserved ycj videolibrary's player (chuangyuan.ycj.videolibrary.video).
 * It decodes nothing: it plays the URI on the ijkplayer stand-in's clock and tells the listeners
 * when loading changes, playing starts or pauses, the video ends, or the URI is missing. It has no
 * field named "player" (a caller looks that name up and copes with its absence).
 */
public class ExoUserPlayer {
    private final IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();
    private final List<VideoInfoListener> listeners = new ArrayList<>();
    private String uri;
    /** Where the next start begins, in ms. */
    private long position;
    private float speed = 1f;
    /** Whether the video was playing when the screen paused. */
    private boolean pausedPlaying;

    ExoUserPlayer() {
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mediaPlayer.seekTo(position);
                mediaPlayer.setSpeed(speed);
                mediaPlayer.start();
                for (VideoInfoListener listener : new ArrayList<>(listeners)) {
                    listener.onLoadingChanged();
                    listener.onPlayStart(position);
                    listener.isPlaying(true);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                for (VideoInfoListener listener : new ArrayList<>(listeners)) {
                    listener.onPlayerError(new ExoPlaybackException("no source to play"));
                }
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                for (VideoInfoListener listener : new ArrayList<>(listeners)) {
                    listener.isPlaying(false);
                    listener.onPlayEnd();
                }
            }
        });
    }

    void addVideoInfoListener(VideoInfoListener listener) {
        listeners.add(listener);
    }

    public void setPlayUri(String uri) {
        this.uri = uri;
    }

    /** Where the next start begins, in ms. */
    public void setPosition(long position) {
        this.position = position;
    }

    /** Loads the URI and plays it from the set position once loaded. */
    public void startPlayer() {
        mediaPlayer.setDataSource(uri);
        mediaPlayer.prepareAsync();
        for (VideoInfoListener listener : new ArrayList<>(listeners)) {
            listener.onLoadingChanged();
        }
    }

    /** Stops playing and forgets the URI and position; the speed is kept. */
    public void reset() {
        mediaPlayer.reset();
        uri = null;
        position = 0;
    }

    /** The playing position in ms, or the set start position before playing. */
    public long getCurrentPosition() {
        return mediaPlayer.isPrepared() ? mediaPlayer.getCurrentPosition() : position;
    }

    /** pitch would keep or shift the sound; nothing sounds here. */
    public void setPlaybackParameters(float speed, float pitch) {
        this.speed = speed;
        mediaPlayer.setSpeed(speed);
    }

    /** Swipe gestures for seeking, volume and brightness; the stand-in has none. */
    public void setPlayerGestureOnTouch(boolean enable) {
    }

    public void onResume() {
        if (pausedPlaying) {
            pausedPlaying = false;
            mediaPlayer.start();
            for (VideoInfoListener listener : new ArrayList<>(listeners)) {
                listener.isPlaying(true);
            }
        }
    }

    public void onPause() {
        pausedPlaying = mediaPlayer.isPlaying();
        if (pausedPlaying) {
            mediaPlayer.pause();
            for (VideoInfoListener listener : new ArrayList<>(listeners)) {
                listener.isPlaying(false);
            }
        }
    }

    public void onDestroy() {
        mediaPlayer.release();
        listeners.clear();
    }

    /** The surface follows the view's size, so a new configuration needs nothing. */
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /** There is no full-screen state to leave, so the screen may close: returns true. */
    public boolean onBackPressed() {
        return true;
    }
}
