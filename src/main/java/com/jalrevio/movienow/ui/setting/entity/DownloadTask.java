/*
 * Holds one download's fixed description and its live counters; the constructor values are stored
 * as given and have no setters, while size, downloadedSize, progress and status can be changed.
 * Each counter is volatile, so a single read sees the latest single write, but fields updated one
 * after another are not read together atomically: a reader may see a new downloadedSize with the
 * old progress.
 */
package com.jalrevio.movienow.ui.setting.entity;

/**
 * One queued download. The constructor values are fixed; status, progress and sizes are set by
 * DownloadManager from its worker threads and read by the download list, hence volatile.
 */
public class DownloadTask {

    /**
     * Status values run 0 to 3; setStatus accepts any int, so only callers keep the set of states.
     */
    public static final int STATUS_WAITING = 0;

    public static final int STATUS_RUNNING = 1;

    public static final int STATUS_SUCCESS = 2;

    public static final int STATUS_FAILED = 3;

    private final String taskId;

    private final String fileName;

    /**
     * "video/m3u8" or "normal".
     */
    private final String videoType;

    /**
     * The VideoFormat name, e.g. "video/mp4".
     */
    private final String formatName;

    private final String url;

    private final String sourcePageUrl;

    private final String sourcePageTitle;

    /**
     * Starts as the constructor value and can be replaced through setSize.
     */
    private volatile long size;

    private volatile long downloadedSize;

    /**
     * 0 to 100.
     */
    private volatile int progress;

    /**
     * Every new task starts as STATUS_WAITING.
     */
    private volatile int status = STATUS_WAITING;

    public DownloadTask(String taskId, String fileName, String videoType, String formatName, String url,
                        String sourcePageUrl, String sourcePageTitle, long size) {
        this.taskId = taskId;
        this.fileName = fileName;
        this.videoType = videoType;
        this.formatName = formatName;
        this.url = url;
        this.sourcePageUrl = sourcePageUrl;
        this.sourcePageTitle = sourcePageTitle;
        this.size = size;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getFileName() {
        return fileName;
    }

    public String getVideoType() {
        return videoType;
    }

    public String getFormatName() {
        return formatName;
    }

    public String getUrl() {
        return url;
    }

    public String getSourcePageUrl() {
        return sourcePageUrl;
    }

    public String getSourcePageTitle() {
        return sourcePageTitle;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
