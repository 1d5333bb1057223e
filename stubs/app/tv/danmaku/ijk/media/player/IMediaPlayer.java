package tv.danmaku.ijk.media.player;

/**
 * Stand-in for the unserved ijkplayer's player interface (package
 * tv.danmaku.ijk.media.player): the info code and the four listeners the players register.
 */
public interface IMediaPlayer {
    /** Info code for "buffering has ended". */
    int MEDIA_INFO_BUFFERING_END = 702;

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    interface OnInfoListener {
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(IMediaPlayer mp, int what, int extra);
    }
}
