/*
 * Holds one episode's title (chapter) and link through setters; both stay null until they are set.
 */
package com.jalrevio.movienow.bean;

/**
 * One episode of FyChapterModel: its title and link.
 */
public class FyChapterBean {
    private String chapter;
    private String url;

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
