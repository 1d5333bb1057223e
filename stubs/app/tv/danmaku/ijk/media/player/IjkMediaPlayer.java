package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Stand-in for the unserved ijkplayer engine (tv.danmaku.ijk.media.player.IjkMediaPlayer).
 * It decodes nothing: it takes a source, reports it prepared on the main thread, and while
 * playing its position runs with the clock (times the speed) up to a nominal length, where it
 * reports completion. A missing source is reported as an error. The renderer stand-ins (dl7
 * IjkPlayerView, GSYVideoPlayer, the ycj ExoPlayer view) all play on it. Position reads may come
 * from any thread.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    /** Length every source reports, in ms: with nothing decoded, no real length is known. */
    public static final long NOMINAL_DURATION = 30 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String dataSource;
    private boolean prepared;
    private boolean playing;
    /** Position at {@link #startedAt}, or the position itself while not playing. */
    private long position;
    private long startedAt;
    private float speed = 1f;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;

    private final Runnable prepare = new Runnable() {
        @Override
        public void run() {
            if (dataSource == null || dataSource.isEmpty()) {
                if (onErrorListener != null) {
                    onErrorListener.onError(IjkMediaPlayer.this, 1, 0);
                }
                return;
            }
            synchronized (IjkMediaPlayer.this) {
                prepared = true;
            }
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(IjkMediaPlayer.this);
            }
        }
    };

    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            synchronized (IjkMediaPlayer.this) {
                playing = false;
                position = NOMINAL_DURATION;
            }
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /** Replaces the source; playback stops and the position goes back to 0. */
    public synchronized void setDataSource(String path) {
        reset();
        dataSource = path;
    }

    /** Reports prepared (or an error for a missing source) on the main thread. */
    public void prepareAsync() {
        handler.post(prepare);
    }

    public synchronized boolean isPrepared() {
        return prepared;
    }

    /** Starts or resumes playback; ignored until prepared. */
    public synchronized void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    public synchronized void pause() {
        if (!playing) {
            return;
        }
        position = getCurrentPosition();
        playing = false;
        handler.removeCallbacks(complete);
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized void seekTo(long msec) {
        position = Math.max(0, Math.min(msec, NOMINAL_DURATION));
        startedAt = SystemClock.uptimeMillis();
        if (playing) {
            scheduleCompletion();
        }
    }

    public synchronized long getCurrentPosition() {
        if (!playing) {
            return position;
        }
        long now = position + (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
        return Math.min(now, NOMINAL_DURATION);
    }

    /** The nominal length once prepared, 0 before. */
    public synchronized long getDuration() {
        return prepared ? NOMINAL_DURATION : 0;
    }

    public synchronized void setSpeed(float speed) {
        position = getCurrentPosition();
        startedAt = SystemClock.uptimeMillis();
        this.speed = speed;
        if (playing) {
            scheduleCompletion();
        }
    }

    /** Stops playback and forgets the source; the speed is kept. */
    public synchronized void reset() {
        handler.removeCallbacks(prepare);
        handler.removeCallbacks(complete);
        dataSource = null;
        prepared = false;
        playing = false;
        position = 0;
    }

    /** Resets and drops the listeners. */
    public synchronized void release() {
        reset();
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(complete);
        handler.postDelayed(complete, (long) ((NOMINAL_DURATION - position) / speed));
    }
}
