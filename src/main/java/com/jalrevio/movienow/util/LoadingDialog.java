/*
 * Shows a loading indicator built on StyledLoadingDialog with a fixed star style, green tint and
 * gray "Loading..." caption, and records whether it was last shown or dismissed. The cancel
 * setting is kept so that getInstance can build another copy with the same setting.
 */
package com.jalrevio.movienow.util;

import android.content.Context;
import android.graphics.Color;

import com.jalrevio.movienow.view.LoadingStyle;
import com.jalrevio.movienow.view.StyledLoadingDialog;

public class LoadingDialog {
    private StyledLoadingDialog dialog;
    private boolean isCancel = false;
    /**
     * Only show and dismiss here change this flag.
     */
    private boolean isShow = false;
    private LoadingDialog loadingDialog;

    public LoadingDialog(Context context, boolean isCancel) {
        dialog = new StyledLoadingDialog(context);
        this.isCancel = isCancel;
        dialog.setLoadingStyle(LoadingStyle.STAR_LOADING)
                .setColor(Color.parseColor("#ff0f9d58"))
                .setText("Loading...")
                .setTextColor(Color.GRAY);
        dialog.setCancelable(isCancel);
    }

    public synchronized void show() {
        if (dialog != null) {
            dialog.show();
            isShow = true;
        }
    }


    public synchronized void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            isShow = false;

        }
    }

    /**
     * Builds a second LoadingDialog on the first call and keeps it in this object's field. Later
     * calls return that copy and ignore the context.
     */
    public LoadingDialog getInstance(Context context) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context, isCancel);
        }
        return loadingDialog;
    }

    public synchronized boolean isShow() {
        return isShow;
    }
}
