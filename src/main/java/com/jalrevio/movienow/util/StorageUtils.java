/*
 * Builds the list of storage roots: the primary external storage directory first, then the root of
 * each further volume on which the app has an external files directory.
 */
package com.jalrevio.movienow.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;

/**
 * The storage volumes: the primary (internal) storage first, then each removable card.
 */
public class StorageUtils {

    public static class Volume {
        private final String path;

        Volume(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    public static ArrayList<Volume> getVolume(Context context) {
        ArrayList<Volume> volumes = new ArrayList<>();
        volumes.add(new Volume(Environment.getExternalStorageDirectory().getAbsolutePath()));
        File[] dirs = context.getExternalFilesDirs(null);
        // Index 0 is the primary volume, which is already added above. Null entries are volumes
        // that are not available now.
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            // <volume>/Android/data/<package>/files -> <volume>
            String path = dirs[i].getAbsolutePath();
            int cut = path.indexOf("/Android/data/");
            // For /storage/AB12-CD34/Android/data/pkg/files the cut gives /storage/AB12-CD34. With
            // no match (cut is -1) the whole path is kept.
            volumes.add(new Volume(cut > 0 ? path.substring(0, cut) : path));
        }
        return volumes;
    }
}
