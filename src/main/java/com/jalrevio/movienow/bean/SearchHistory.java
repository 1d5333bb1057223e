/*
 * Plain record holding the MovieInfoTitle, MovieTitle and ChapterUrl strings, a time kept as text,
 * and a Long id.
 */
package com.jalrevio.movienow.bean;

public class SearchHistory {
    private String MovieInfoTitle;
    private String MovieTitle;
    private String ChapterUrl;
    private String time;
    private Long id;

    /**
     * Argument order is MovieInfoTitle, ChapterUrl, MovieTitle, time, id, which is not the field
     * order. Because ChapterUrl and MovieTitle are both strings, swapping them at a call site
     * still compiles.
     */
    public SearchHistory(String MovieInfoTitle, String ChapterUrl, String MovieTitle, String time, Long id) {
        this.MovieInfoTitle = MovieInfoTitle;
        this.ChapterUrl = ChapterUrl;
        this.MovieTitle = MovieTitle;
        this.time = time;
        this.id = id;
    }

    /**
     * Leaves every field null, including id.
     */
    public SearchHistory() {

    }

    public String getChapterUrl() {
        return ChapterUrl;
    }

    public void setChapterUrl(String ChapterUrl) {
        this.ChapterUrl = ChapterUrl;
    }

    public String getMovieTitle() {
        return MovieTitle;
    }

    public void setMovieTitle(String MovieTitle) {
        this.MovieTitle = MovieTitle;
    }

    public String getMovieInfoTitle() {
        return MovieInfoTitle;
    }

    public void setMovieInfoTitle(String MovieInfoTitle) {
        this.MovieInfoTitle = MovieInfoTitle;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
