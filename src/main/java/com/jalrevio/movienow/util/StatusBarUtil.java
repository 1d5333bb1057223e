package com.jalrevio.movienow.util;

import android.app.Activity;

import com.githang.statusbar.StatusBarCompat;

/**
 * Sets the status-bar colour of an activity.
 */
public class StatusBarUtil {

    public static void setColor(Activity activity, int color) {
        StatusBarCompat.setStatusBarColor(activity, color);
    }
}
