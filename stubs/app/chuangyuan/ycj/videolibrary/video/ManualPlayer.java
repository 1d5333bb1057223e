package chuangyuan.ycj.videolibrary.video;

/**
 * Stand-in for the unserved ycj videolibrary's manually started player
 * (chuangyuan.ycj.videolibrary.video): an {@link ExoUserPlayer} that plays when startPlayer() is
 * called.
 */
public class ManualPlayer extends ExoUserPlayer {

    ManualPlayer() {
    }
}
