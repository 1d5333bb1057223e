/*
 * Plain holder for three string fields, MITitle, CUrl and MTitle. Each has a getter and setter and
 * stays null until set.
 */
package com.jalrevio.movienow.bean;

public class ImpHis {
    private String MITitle;
    private String CUrl;
    private String MTitle;

    public String getMITitle() {
        return MITitle;
    }

    public void setMITitle(String MITitle) {
        this.MITitle = MITitle;
    }

    public String getCUrl() {
        return CUrl;
    }

    public void setCUrl(String CUrl) {
        this.CUrl = CUrl;
    }

    public String getMTitle() {
        return MTitle;
    }

    public void setMTitle(String MTitle) {
        this.MTitle = MTitle;
    }
}
