package com.jalrevio.movienow.bean;

/**
 * A queued download request: the title to save under and the page or video URL to check. Only
 * the part of the title before the first "$" is shown in messages.
 */
public class DowningMovie {
    private String title;
    private String url;

    public DowningMovie(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
