/*
 * Holds one episode entry for ChapterManager. It carries a title that may hold a name$address
 * pair, the address used to play or download, a selection flag toggled for batch downloads, and
 * highlight, m3u8 and description values set when m3u8 entries are registered.
 */
package com.jalrevio.movienow.ui.chapter;

/**
 * 集数
 */
public class ChapterItem {
    private String title;//标题
    private String url;//视频播放网址
    private boolean selected = false;//是否选中
    private boolean highlight = false;//是否高亮
    private boolean m3u8 = false;//是否m3u8
    private String desc;//描述

    public ChapterItem(){

    }

    public ChapterItem(String title, String url) {
        this.title = title;
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public void setM3u8(boolean m3u8) {
        this.m3u8 = m3u8;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
