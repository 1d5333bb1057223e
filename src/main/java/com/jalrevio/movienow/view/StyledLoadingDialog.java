/*
 * Title-less dialog whose content is a vertical layout, padded 16 dp on each side, with a
 * ZLoadingView on top and a horizontally centred TextView below it. It opens with the star
 * indicator, and each setter forwards to the view or the text and returns the dialog so calls can
 * chain.
 */
package com.jalrevio.movienow.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Dialog showing an animated loading indicator with a line of text under it.
 */
public class StyledLoadingDialog extends Dialog {
    private final ZLoadingView loadingView;
    private final TextView textView;

    public StyledLoadingDialog(Context context) {
        super(context);
        // Has to come before setContentView, because Android rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) Indicator.dpToPx(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        loadingView = new ZLoadingView(context, null, 0);
        // The view is not attached yet, so this indicator starts animating only when the dialog's
        // window attaches it.
        loadingView.setLoadingBuilder(LoadingStyle.STAR_LOADING);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(loadingView);
        layout.addView(textView);
        setContentView(layout);
    }

    public StyledLoadingDialog setLoadingStyle(LoadingStyle loadingStyle) {
        loadingView.setLoadingBuilder(loadingStyle);
        return this;
    }

    public StyledLoadingDialog setColor(int color) {
        loadingView.setColor(color);
        return this;
    }

    public StyledLoadingDialog setText(String text) {
        textView.setText(text);
        return this;
    }

    public StyledLoadingDialog setTextColor(int color) {
        textView.setTextColor(color);
        return this;
    }
}
