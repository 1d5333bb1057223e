/*
 * Reports and clears the combined contents of the internal and external cache folders; a null
 * folder counts as empty and as cleared. The folders themselves are kept, and only what is inside
 * them is removed.
 */
package com.jalrevio.movienow.util;

import android.content.Context;

import java.io.File;
import java.util.Locale;

/**
 * Size and clearing of the app's internal and external cache folders.
 */
public class CleanMessageUtil {

    /**
     * Sizes step by 1024 with one decimal, e.g. 1536 bytes gives "1.5KB" and 1023 gives "1023B".
     */
    public static String getTotalCacheSize(Context context) {
        long size = size(context.getCacheDir()) + size(context.getExternalCacheDir());
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / (1024.0 * 1024));
        }
        return String.format(Locale.US, "%.1fGB", size / (1024.0 * 1024 * 1024));
    }

    /** Deletes the contents of both cache folders; true when nothing is left. */
    public static boolean clearAllCache(Context context) {
        // The non-short-circuit & clears the external folder even when clearing the internal one
        // fails.
        return clear(context.getCacheDir()) & clear(context.getExternalCacheDir());
    }

    private static long size(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                total += size(child);
            }
        }
        return total;
    }

    private static boolean clear(File dir) {
        boolean ok = true;
        File[] children = dir == null ? null : dir.listFiles();
        if (children != null) {
            for (File child : children) {
                // Each child is emptied before it is deleted, since a non-empty directory cannot
                // be deleted; & keeps the loop going after a failure.
                ok &= clear(child) & child.delete();
            }
        }
        return ok;
    }
}
