/*
 * Event carrying one DowningMovie as its payload; the payload can be replaced later through its
 * setter.
 */
package com.jalrevio.movienow.ui.event;

import com.jalrevio.movienow.bean.DowningMovie;

public class  AppDownloadTaskEvent {
    private DowningMovie videoInfo;
    public AppDownloadTaskEvent(DowningMovie videoInfo){
        this.videoInfo=videoInfo;
    }

    public DowningMovie getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(DowningMovie videoInfo) {
        this.videoInfo = videoInfo;
    }
}
