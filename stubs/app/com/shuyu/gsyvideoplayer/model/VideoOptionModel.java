package com.shuyu.gsyvideoplayer.model;

/**
 * Stand-in for the unserved GSYVideoPlayer's engine option (com.shuyu.gsyvideoplayer.model):
 * one ijkplayer option as category, name and value.
 */
public class VideoOptionModel {
    private final int category;
    private final String name;
    private final String value;

    public VideoOptionModel(int category, String name, int value) {
        this(category, name, String.valueOf(value));
    }

    public VideoOptionModel(int category, String name, String value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }
}
