package com.jalrevio.movienow.bean;

/**
 * One search hit. desc holds the source title in the per-source searches, and fromMovieInfo holds
 * the title of the source the hit came from, which the all-sources search uses to find the source
 * again.
 */
public class SearchResult {
    private String Title;
    private String Url;
    private String Desc;
    /**
     * Set to "video" by the models; nothing reads it yet.
     */
    private String Type;
    private String fromMovieInfo;

    public SearchResult() {

    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }

    public String getDesc() {
        return Desc;
    }

    public void setDesc(String Desc) {
        this.Desc = Desc;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getFromMovieInfo() {
        return fromMovieInfo;
    }

    public void setFromMovieInfo(String fromMovieInfo) {
        this.fromMovieInfo = fromMovieInfo;
    }
}
