package com.jalrevio.movienow.ui.setting.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The download settings store (keys rootPath, m3U8DownloadThreadNum, normalFileDownloadThreadNum).
 * It has its own SharedPreferences file, separate from PreferenceMgr's.
 */
public class PreferenceWriter {

    private static final String FILE = "download_setting";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Returns "" when the key has never been written.
     */
    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }
}
