package com.jalrevio.movienow.bean;

/**
 * One live TV channel: its name and the page URL that plays it.
 */
public class ChannelBean {
    private String title;
    private String url;

    public ChannelBean() {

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
}
