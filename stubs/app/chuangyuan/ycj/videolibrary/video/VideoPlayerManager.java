package chuangyuan.ycj.videolibrary.video;

import chuangyuan.ycj.videolibrary.listener.VideoInfoListener;
import chuangyuan.ycj.videolibrary.widget.VideoPlayerView;

/**
 * Stand-in for the unserved ycj videolibrary's player setup
 * (chuangyuan.ycj.videolibrary.video): the builder makes a {@link ManualPlayer} for a view.
 */
public class VideoPlayerManager {

    private VideoPlayerManager() {
    }

    public static class Builder {
        private final VideoPlayerView view;
        private final ManualPlayer player = new ManualPlayer();

        /** type: the library's kind of player; the stand-in has one kind. */
        public Builder(int type, VideoPlayerView view) {
            this.view = view;
        }

        public Builder setTitle(String title) {
            view.setTitle(title);
            return this;
        }

        /** Where playing begins, in ms. */
        public Builder setPosition(long position) {
            player.setPosition(position);
            return this;
        }

        public Builder setPlayUri(String uri) {
            player.setPlayUri(uri);
            return this;
        }

        public Builder addVideoInfoListener(VideoInfoListener listener) {
            player.addVideoInfoListener(listener);
            return this;
        }

        /** The player; it plays once {@link ExoUserPlayer#startPlayer()} is called. */
        public ExoUserPlayer create() {
            return player;
        }
    }
}
