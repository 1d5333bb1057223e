package com.jalrevio.movienow.bean;

/**
 * One row of the home and film lists. type picks the row kind ("movie", "top", "head", "action",
 * "line", "msg", "notice", "header", "footer"); pic is a cover URL for "movie", a drawable id as
 * text for "top" and the caption line for "msg".
 */
public class MovieRecommends {
    private String id;
    private String title;
    private String type;
    private String url;
    private String desc;
    private String pic;

    public MovieRecommends() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
