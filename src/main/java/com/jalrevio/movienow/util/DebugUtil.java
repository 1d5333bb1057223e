package com.jalrevio.movienow.util;

import android.app.AlertDialog;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Shows an error message: as a Snackbar on the given view, or in a dialog when there is no view.
 */
public class DebugUtil {

    public static void showErrorMsg(View view, Context context, String msg) {
        if (view != null) {
            Snackbar.make(view, msg, Snackbar.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("出错了")
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }
}
