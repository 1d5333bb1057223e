package com.jalrevio.movienow.bean;

/**
 * The url recorded for one domain (dom), kept as JSON in xiu_tan_liked.txt. The empty constructor
 * is for fastjson.
 */
public class XiuTanLiked {

    private String dom;
    private String url;

    public XiuTanLiked() {

    }

    public XiuTanLiked(String dom, String url) {
        this.dom = dom;
        this.url = url;
    }

    public String getDom() {
        return dom;
    }

    public void setDom(String dom) {
        this.dom = dom;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
