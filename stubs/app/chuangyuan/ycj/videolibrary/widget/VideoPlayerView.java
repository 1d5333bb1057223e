package chuangyuan.ycj.videolibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the unserved ycj videolibrary's player view
 * (chuangyuan.ycj.videolibrary.widget): a black surface with the title on top; nothing is decoded,
 * so it shows no picture in any resize mode.
 */
public class VideoPlayerView extends FrameLayout {
    private final TextView titleView;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setPadding(16, 16, 16, 16);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** The view that draws the picture: this black surface. */
    public VideoPlayerView getPlayerView() {
        return this;
    }

    /** How the picture fits the view (0 fit ... 3 fill); a black surface looks the same in each. */
    public void setResizeMode(int resizeMode) {
    }

    /** Holds nothing to free: the player releases its own playback. */
    public void onDestroy() {
    }
}
