package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

/**
 * Stand-in for the unserved GSYVideoPlayer's orientation helper
 * (com.shuyu.gsyvideoplayer.utils): turns the screen between portrait and landscape as the
 * full-screen button would; it never follows the sensor.
 */
public class OrientationUtils {
    private final Activity activity;

    public OrientationUtils(Activity activity) {
        this.activity = activity;
    }

    /** Turning with the sensor; the stand-in never does, whatever the value. */
    public void setEnable(boolean enable) {
    }

    /** Switches landscape to portrait, anything else to landscape. */
    public void resolveByClick() {
        boolean land = activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        activity.setRequestedOrientation(land ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
