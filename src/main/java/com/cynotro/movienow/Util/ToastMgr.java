/*
 * Shows a short toast with the given message, either at the platform's default position or
 * centered on screen; a null context makes either call do nothing.
 */
package com.cynotro.movienow.Util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastMgr {

    public static void ToastShortBottomCenter(Context context, String msg) {
        if (context != null) {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public static void ToastShortCenter(Context context, String msg) {
        if (context != null) {
            Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
