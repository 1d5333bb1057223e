package com.jalrevio.movienow.ui.event;

import com.jalrevio.movienow.ui.setting.entity.VideoInfo;

/**
 * Posted by V4VideoPlayer with a checked video to download; V4VideoPlayer adds it as a download task.
 */
public class NewDownloadTaskEventV4 {
    private VideoInfo videoInfo;

    public NewDownloadTaskEventV4(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }
}
