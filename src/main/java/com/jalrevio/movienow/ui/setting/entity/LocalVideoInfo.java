package com.jalrevio.movienow.ui.setting.entity;

/**
 * One finished download in the root folder. videoType is "video/m3u8" for an HLS folder, else
 * FileUtils2.getVideoType of the file name; localPath is the file or folder path.
 */
public class LocalVideoInfo {

    private String fileName;

    private String videoType;

    private long size;

    private String localPath;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
