package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Stand-in for the unserved GSYVideoPlayer's standard player view
 * (com.shuyu.gsyvideoplayer.video): a black surface with a back button and the title on top,
 * playing on the ijkplayer stand-in, which decodes nothing. Prepared, error and completion go to
 * the callback the option builder sets.
 */
public class StandardGSYVideoPlayer extends FrameLayout {
    private final IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();
    private final TextView titleView;
    private final TextView backButton;
    private String url;
    private long seekOnStart;
    private boolean startAfterPrepared = true;
    private VideoAllCallBack videoAllCallBack;
    /** Whether the video was playing when the screen paused. */
    private boolean pausedPlaying;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        LinearLayout bar = new LinearLayout(context);
        backButton = new TextView(context);
        backButton.setText("返回");
        backButton.setTextColor(Color.WHITE);
        backButton.setPadding(16, 16, 16, 16);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(16, 16, 16, 16);
        bar.addView(backButton);
        bar.addView(titleView);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (startAfterPrepared) {
                    startAfterPrepared();
                }
                if (videoAllCallBack != null) {
                    videoAllCallBack.onPrepared(url);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                if (videoAllCallBack != null) {
                    videoAllCallBack.onPlayError(url);
                }
                return true;
            }
        });
        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (videoAllCallBack != null) {
                    videoAllCallBack.onAutoComplete(url);
                }
            }
        });
    }

    /** Stops what plays and takes a new source; nothing is fetched, so nothing is cached. */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        mediaPlayer.reset();
        this.url = url;
        titleView.setText(title);
        return true;
    }

    /** Prepares the source; it plays once prepared (see {@link #setStartAfterPrepared}). */
    public void startPlayLogic() {
        mediaPlayer.setDataSource(url);
        mediaPlayer.prepareAsync();
    }

    /** Plays a prepared video that is not yet playing, from the start position if one is set. */
    public void startAfterPrepared() {
        if (!mediaPlayer.isPrepared() || mediaPlayer.isPlaying()) {
            return;
        }
        if (seekOnStart > 0) {
            mediaPlayer.seekTo(seekOnStart);
            seekOnStart = 0;
        }
        mediaPlayer.start();
    }

    /** Where the next prepared video begins, in ms; used once. */
    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }

    /** Whether a prepared video plays at once, or waits for {@link #startAfterPrepared}. */
    public void setStartAfterPrepared(boolean startAfterPrepared) {
        this.startAfterPrepared = startAfterPrepared;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
    }

    public int getCurrentPositionWhenPlaying() {
        return (int) mediaPlayer.getCurrentPosition();
    }

    /** soundTouch would keep the pitch; nothing sounds here. */
    public void setSpeed(float speed, boolean soundTouch) {
        mediaPlayer.setSpeed(speed);
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public View getBackButton() {
        return backButton;
    }

    public void onVideoPause() {
        pausedPlaying = mediaPlayer.isPlaying();
        mediaPlayer.pause();
    }

    public void onVideoResume() {
        if (pausedPlaying) {
            pausedPlaying = false;
            mediaPlayer.start();
        }
    }

    public void release() {
        mediaPlayer.release();
    }
}
