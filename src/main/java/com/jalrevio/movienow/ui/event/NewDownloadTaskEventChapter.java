package com.jalrevio.movienow.ui.event;

import com.jalrevio.movienow.ui.setting.entity.VideoInfo;

/**
 * Carries a checked video that ChapterActivity adds as a download task.
 */
public class NewDownloadTaskEventChapter {
    private VideoInfo videoInfo;

    public NewDownloadTaskEventChapter(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }
}
