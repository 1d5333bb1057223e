package com.jalrevio.movienow.bean;

/**
 * One search-page ad as read by SearchAdModel. Only the setters are used so far; nothing shows the
 * ad yet.
 */
public class LuoMiBean {
    private String imgurl;
    private String gotourl;
    private String click_url;
    private String title;
    private String count_url;

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setGotourl(String gotourl) {
        this.gotourl = gotourl;
    }

    public void setClick_url(String click_url) {
        this.click_url = click_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount_url(String count_url) {
        this.count_url = count_url;
    }
}
