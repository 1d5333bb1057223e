package com.jalrevio.movienow.ui.event;

import com.jalrevio.movienow.ui.setting.entity.VideoInfo;

/**
 * Posted by V5VideoPlayer with a checked video to download; V5VideoPlayer adds it as a download task.
 */
public class NewDownloadTaskEventV5 {
    private VideoInfo videoInfo;

    public NewDownloadTaskEventV5(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }
}
