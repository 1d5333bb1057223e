package com.jalrevio.movienow.bean;

/**
 * One hit of FySearchModel. Only the setters are used so far.
 */
public class FyVideoBean {
    private String keyword;
    private String searchName;
    private String from;
    private int id;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setId(int id) {
        this.id = id;
    }
}
