package com.jalrevio.movienow.ui.setting.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells which single-file types (in FileUtils2.getVideoType's "video/<ext>" form) the download
 * list shows as videos. "video/m3u8" is not one: a playlist plays only from an HLS folder.
 */
public class VideoTypeChecker {

    private static final Set<String> PLAYABLE = new HashSet<>(Arrays.asList(
            "video/mp4", "video/m4v", "video/mkv", "video/flv", "video/avi", "video/mov",
            "video/wmv", "video/webm", "video/3gp", "video/ts", "video/mpg", "video/mpeg",
            "video/rm", "video/rmvb"));

    public static boolean isPlayable(String videoType) {
        return videoType != null && PLAYABLE.contains(videoType);
    }
}
