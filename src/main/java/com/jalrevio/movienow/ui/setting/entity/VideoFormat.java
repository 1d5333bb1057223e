package com.jalrevio.movienow.ui.setting.entity;

/**
 * A detected video format. The name has the form "video/<ext>": exactly "video/m3u8" for HLS,
 * e.g. "video/mp4" for a plain file.
 */
public class VideoFormat {

    private final String name;

    public VideoFormat(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
