package com.jalrevio.movienow.bean;

/**
 * One row of a chapter page. type says what the row is: 1 the header (title is the description
 * text, url the cover image URL, or a value starting with "*" for none), 5 a play-line title and 2
 * an episode (title may be "name$url"; url may be a non-http "x$url"). desc is optional.
 */
public class ChapterBean {
    private String title;
    private String url;
    private String desc;
    private int type;

    public ChapterBean() {

    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
