/*
 * Holds one history-list row. Ids, titles, chapter url and time are copied in through setters, and
 * important marks a starred entry.
 */
package com.jalrevio.movienow.bean;

/**
 * A SearchHistory row prepared for the history list, plus whether the entry is starred as
 * important.
 */
public class SearchHistoryUse {
    /**
     * The id is a boxed Long, so it stays null until setId is called, unlike the primitive
     * important flag.
     */
    private Long id;
    private String MovieInfoTitle;
    private String MovieTitle;
    private String ChapterUrl;
    private String time;
    /**
     * important is false until setImportant marks the entry as starred.
     */
    private boolean important;

    public SearchHistoryUse() {

    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMovieInfoTitle() {
        return MovieInfoTitle;
    }

    public void setMovieInfoTitle(String MovieInfoTitle) {
        this.MovieInfoTitle = MovieInfoTitle;
    }

    public String getMovieTitle() {
        return MovieTitle;
    }

    public void setMovieTitle(String MovieTitle) {
        this.MovieTitle = MovieTitle;
    }

    public String getChapterUrl() {
        return ChapterUrl;
    }

    public void setChapterUrl(String ChapterUrl) {
        this.ChapterUrl = ChapterUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isImportant() {
        return important;
    }

    public void setImportant(boolean important) {
        this.important = important;
    }
}
