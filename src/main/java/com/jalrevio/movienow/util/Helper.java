/*
 * Stateless helpers for app version lookup, clipboard text, screen width and dp/px conversion. It
 * also holds hisLimit, the history cap that HeavyTaskUtil.saveHistory compares against.
 */
package com.jalrevio.movienow.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.Display;
import android.view.WindowManager;

public class Helper {
    /**
     * Row count past which saveHistory deletes one entry per save. It is a mutable static, so a
     * change applies to later saves.
     */
    public static int hisLimit = 60;
    /**
     * Returns 1 when the package lookup throws NameNotFoundException.
     */
    public static int getVersionCode(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * 获取App版本名
     */
    public static String getVersionName(Context context) {
        try {
            PackageManager manager = context.getPackageManager();
            String packageName = context.getPackageName();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取时间截
     */
    public static String getTime() {
        // Whole seconds since the epoch; integer division drops the milliseconds.
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * 获取剪贴板中的文本
     */
    public static String getTextFromClipBoard(Context context) {
        ClipboardManager copy = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!copy.hasPrimaryClip()) {
            return "";
        }
        if (!copy.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) && !copy.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_HTML)) {
            // 进行过滤，如果剪切板数据是文本，或者HTML文本就进行显示，否则就不显示
            return "";
        }
        ClipData clipData = copy.getPrimaryClip();
        // Only the first item of the clip is read.
        ClipData.Item item = clipData.getItemAt(0);
        if (item.getText() == null) {
            return "";
        }

        return item.getText().toString();
    }

    /**
     * @param str 要计算的字符串
     * @param n   字符串最短长度
     * @return 连续英文数字的长度
     */
    public static int findSpecialStringLength(String str, int n) {
        // Counts the current run of ASCII letters and digits, resetting to 0 on any other char,
        // and returns as soon as the run reaches n; otherwise it returns the run left at the end.
        // Example: "ab-123x" with n 3 resets at '-' and returns 3 at '3'. With n of 0 or less it
        // returns after the first char, and an empty string gives 0. Character.isDigit also
        // accepts non-ASCII digits.
        char[] chars = str.toCharArray();
        int m = 0;
        for (char c : chars) {
            if (Character.isDigit(c) || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                m++;
            } else {
                m = 0;
            }
            if (n <= m) {
                return m;
            }
        }
        return m;
    }

    /**
     * 接收一个 String 类型文本参数，并将它复制到剪贴板
     *
     * @param text : 要写入剪切板的文本内容
     */
    public static boolean copyToClipboard(Context context, String text) {
        ClipboardManager myClipboard;
        myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData myClip;
        myClip = ClipData.newPlainText("Label", text);
        myClipboard.setPrimaryClip(myClip);
        // Always returns true.
        return true;
    }

    /**
     * @return 屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = null;
        if (wm != null) {
            display = wm.getDefaultDisplay();
        }
        if (display != null) {
            return display.getWidth();
        }
        // -1 signals that no WindowManager or default display was available.
        return -1;
    }

    public static int pxToDp(Context context, int px) {
        // The logical density the system scales dp by. At a density of 2, 30 px maps to 15 dp.
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(px / density);
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounded to the nearest pixel: at density 1.5, 3 dp is 4.5 px and becomes 5.
        return Math.round(dp * density);
    }

    public interface updateListener {
        void onSuccess(boolean isNew, int code);

        void onFailure(String message);
    }
}
