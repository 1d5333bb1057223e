package com.jalrevio.movienow.ui.setting.entity;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.jalrevio.movienow.App;
import com.jalrevio.movienow.ui.setting.config.PreferenceWriter;

import java.io.File;

/**
 * Download settings, read once from the PreferenceWriter store when App.init builds it. Thread
 * counts written later apply after a restart; rootPath can also be changed at run time through
 * setRootPath.
 */
public class AppConfig {

    private static final int DEFAULT_M3U8_THREAD_NUM = 8;

    private static final int DEFAULT_NORMAL_THREAD_NUM = 4;

    /**
     * Volatile because download and server threads read it while the settings screen may set it.
     */
    public volatile String rootPath;

    public int m3U8DownloadThreadNum;

    public int normalFileDownloadThreadNum;

    public AppConfig() {
        Context context = App.mainApplication;
        rootPath = PreferenceWriter.getString(context, "rootPath");
        if (TextUtils.isEmpty(rootPath)) {
            rootPath = defaultRootPath(context);
        }
        m3U8DownloadThreadNum = PreferenceWriter.getInt(context, "m3U8DownloadThreadNum", DEFAULT_M3U8_THREAD_NUM);
        normalFileDownloadThreadNum = PreferenceWriter.getInt(context, "normalFileDownloadThreadNum", DEFAULT_NORMAL_THREAD_NUM);
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * "download" in the app's external files dir (no storage permission needed there); when that
     * dir is unavailable, "<package>/download" on external storage.
     */
    private static String defaultRootPath(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        }
        return new File(base, "download").getAbsolutePath();
    }
}
