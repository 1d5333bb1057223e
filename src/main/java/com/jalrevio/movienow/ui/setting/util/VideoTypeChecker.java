package com.jalrevio.movienow.ui.setting.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Tells which single-file types (in FileUtils2.getVideoType's "player/<ext>" form) the download
 * list shows as videos. "player/m3u8" is not one: a playlist plays only from an HLS folder.
 */
public class VideoTypeChecker {

    private static final Set<String> PLAYABLE = new HashSet<>(Arrays.asList(
            "player/mp4", "player/m4v", "player/mkv", "player/flv", "player/avi", "player/mov",
            "player/wmv", "player/webm", "player/3gp", "player/ts", "player/mpg", "player/mpeg",
            "player/rm", "player/rmvb"));

    public static boolean isPlayable(String videoType) {
        return videoType != null && PLAYABLE.contains(videoType);
    }
}
