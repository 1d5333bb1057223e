/*
 * Plain holder pairing a chapter URL with an integer position. The no-argument constructor leaves
 * the URL null and the position at 0.
 */
package com.jalrevio.movienow.bean;

public class ChapterPosHis {

    private String chapterUrl;
    private int pos;

    public ChapterPosHis() {

    }

    public ChapterPosHis(String chapterUrl, int pos) {
        this.chapterUrl = chapterUrl;
        this.pos = pos;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}
