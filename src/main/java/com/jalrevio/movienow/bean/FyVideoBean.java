package com.jalrevio.movienow.bean;

/**
 * One hit of FySearchModel: the title (as keyword and as shown name) and the site it is on.
 */
public class FyVideoBean {
    private String keyword;
    private String searchName;
    private String from;
    private int id;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getSearchName() {
        return searchName;
    }

    public void setSearchName(String searchName) {
        this.searchName = searchName;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setId(int id) {
        this.id = id;
    }
}
