package com.jalrevio.movienow.bean;

/**
 * The filter chosen on the film tab: the page title and URL, and the URL parts for the class,
 * area and year filters.
 */
public class MovieChoose {
    private String title;
    private String url;
    private String class_url;
    private String area_url;
    private String year_url;

    public MovieChoose() {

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

    public String getClass_url() {
        return class_url;
    }

    public void setClass_url(String class_url) {
        this.class_url = class_url;
    }

    public String getArea_url() {
        return area_url;
    }

    public void setArea_url(String area_url) {
        this.area_url = area_url;
    }

    public String getYear_url() {
        return year_url;
    }

    public void setYear_url(String year_url) {
        this.year_url = year_url;
    }
}
