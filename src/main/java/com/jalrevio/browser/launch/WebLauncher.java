/*
 * Starts one of two browser activities and passes the URL in the intent extras. Both methods pick
 * the target the same way. They differ only in the boolean extra "is_xiu_tan", which openPage sets
 * to false and openPopup sets to true.
 */
package com.jalrevio.browser.launch;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;

import com.jalrevio.browser.activity.WebActivity;
import com.jalrevio.browser.activity.web;

public class WebLauncher {

    public static void openPage(Context context, String url, @Nullable Integer useWebView) {
        Intent intent = new Intent();
        // Only a value of exactly 2 selects WebActivity. Null or any other number falls through to
        // web. The null check comes first because unboxing a null Integer would throw.
        if (useWebView != null && useWebView == 2) {
            intent.setClass(context, WebActivity.class);
        } else {
            intent.setClass(context, web.class);
        }
        intent.putExtra("is_xiu_tan", false);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void openPopup(Context context, String url, @Nullable Integer useWebView) {
        Intent intent = new Intent();
        if (useWebView != null && useWebView == 2) {
            intent.setClass(context, WebActivity.class);
        } else {
            intent.setClass(context, web.class);
        }
        intent.putExtra("is_xiu_tan", true);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
