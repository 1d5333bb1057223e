package com.jalrevio.movienow.ui.setting.entity;

/**
 * What format detection reports for a video link; the callers build a DownloadTask from it.
 * size is the Content-Length of a plain file (0 when unknown or for HLS), duration the playlist
 * length in seconds for HLS.
 */
public class VideoInfo {

    private String fileName;

    private VideoFormat videoFormat;

    private String url;

    private String sourcePageUrl;

    private String sourcePageTitle;

    private long size;

    private double duration;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public VideoFormat getVideoFormat() {
        return videoFormat;
    }

    public void setVideoFormat(VideoFormat videoFormat) {
        this.videoFormat = videoFormat;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSourcePageUrl() {
        return sourcePageUrl;
    }

    public void setSourcePageUrl(String sourcePageUrl) {
        this.sourcePageUrl = sourcePageUrl;
    }

    public String getSourcePageTitle() {
        return sourcePageTitle;
    }

    public void setSourcePageTitle(String sourcePageTitle) {
        this.sourcePageTitle = sourcePageTitle;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }
}
