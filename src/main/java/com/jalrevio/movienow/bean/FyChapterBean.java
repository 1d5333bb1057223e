package com.jalrevio.movienow.bean;

/**
 * One episode of FyChapterModel: its title and link. Only the setters are used so far.
 */
public class FyChapterBean {
    private String chapter;
    private String url;

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
