package com.dl7.player.media;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Stand-in for the unserved dl7 IjkPlayerView (com.dl7.player.media): a black surface with
 * the title on top, playing on the ijkplayer stand-in, which decodes nothing. The listeners the
 * caller sets hear prepared, completion and error from it.
 */
public class IjkPlayerView extends FrameLayout {

    /** Told when the view's own back control is used; the stand-in has none. */
    public interface OnBackListener {
        void onBack(String id);
    }

    private final IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();
    private final TextView titleView;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private String videoPath;
    /** Where the next start begins, in ms. */
    private int startPosition;
    /** Whether the video was playing when the screen paused. */
    private boolean pausedPlaying;

    public IjkPlayerView(Context context) {
        this(context, null);
    }

    public IjkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(16, 16, 16, 16);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mediaPlayer.seekTo(startPosition);
                startPosition = 0;
                mediaPlayer.start();
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
    }

    public IjkPlayerView init() {
        return this;
    }

    public IjkPlayerView setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /** Bullet comments over the video; the stand-in shows none, whatever the value. */
    public IjkPlayerView enableDanmaku(boolean enable) {
        return this;
    }

    /** One source per quality; the stand-in plays the first one given. */
    public IjkPlayerView setVideoSource(String smooth, String medium, String high, String superHigh, String bd) {
        for (String source : new String[]{smooth, medium, high, superHigh, bd}) {
            if (source != null) {
                return setVideoPath(source);
            }
        }
        return this;
    }

    /** Picks a quality; with one source played, there is nothing to switch. */
    public void setMediaQuality(int quality) {
    }

    /** Keeps the view in full-screen form; the black surface already fills it. */
    public void alwaysFullScreen() {
    }

    public IjkPlayerView setVideoPath(String path) {
        videoPath = path;
        mediaPlayer.reset();
        return this;
    }

    /** Seeks now; a source not yet prepared begins there. */
    public void seekTo(int position) {
        startPosition = position;
        mediaPlayer.seekTo(position);
    }

    /** Prepares the source and plays it from the start position, or resumes a paused video. */
    public void start() {
        if (mediaPlayer.isPrepared()) {
            mediaPlayer.start();
            return;
        }
        mediaPlayer.setDataSource(videoPath);
        mediaPlayer.prepareAsync();
    }

    /** Stops playback before the source is switched. */
    public void reset() {
        mediaPlayer.reset();
        startPosition = 0;
    }

    public void togglePlayPause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
    }

    public void setSpeed(float speed) {
        mediaPlayer.setSpeed(speed);
    }

    public int getCurPosition() {
        return (int) mediaPlayer.getCurrentPosition();
    }

    /** Hides the loading indicator; the stand-in shows none. */
    public void hideLoading() {
    }

    public void setOnBackListener(OnBackListener listener) {
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    /** Nothing buffers, so no info is reported. */
    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mediaPlayer.setOnCompletionListener(listener);
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mediaPlayer.setOnErrorListener(listener);
    }

    /** Resumes after {@link #onPause}. */
    public void onResume() {
        if (pausedPlaying) {
            pausedPlaying = false;
            mediaPlayer.start();
        }
    }

    public void onPause() {
        pausedPlaying = mediaPlayer.isPlaying();
        mediaPlayer.pause();
    }

    public void onDestroy() {
        mediaPlayer.release();
    }

    /** The surface follows the view's size, so a new configuration needs nothing. */
    public void configurationChanged(Configuration newConfig) {
    }

    /** Leaves the volume keys (and all others) to the caller: returns false. */
    public boolean handleVolumeKey(int keyCode) {
        return false;
    }

    /** There is no full-screen state to leave, so back is not consumed: returns false. */
    public boolean onBackPressed() {
        return false;
    }
}
