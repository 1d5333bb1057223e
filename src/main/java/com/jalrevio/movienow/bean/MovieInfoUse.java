/*
 * Serializable record with the same fields as MovieInfo. It declares no constructor, so it is
 * filled through setters only, and it sorts by weight, highest first.
 */
package com.jalrevio.movienow.bean;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * Has no explicit serialVersionUID, so the runtime computes one from the class structure and any
 * field change alters it.
 */
public class MovieInfoUse implements Serializable, Comparable<MovieInfoUse> {
    private Long id;
    private String SearchUrl;
    private String SearchFind;
    private String Title;
    private String BaseUrl;
    private String ChapterUrl;
    private String ChapterFind;
    private String MovieUrl;
    private String MovieFind;
    private boolean forFearch;
    /**
     * Starts at 0 for every new instance.
     */
    private int weight = 0;

    public String getSearchUrl() {
        return SearchUrl;
    }

    public void setSearchUrl(String SearchUrl) {
        this.SearchUrl = SearchUrl;
    }

    public String getSearchFind() {
        return SearchFind;
    }

    public void setSearchFind(String SearchFind) {
        this.SearchFind = SearchFind;
    }

    public String getChapterUrl() {
        return ChapterUrl;
    }

    public void setChapterUrl(String ChapterUrl) {
        this.ChapterUrl = ChapterUrl;
    }

    public String getChapterFind() {
        return ChapterFind;
    }

    public void setChapterFind(String ChapterFind) {
        this.ChapterFind = ChapterFind;
    }

    public String getMovieUrl() {
        return MovieUrl;
    }

    public void setMovieUrl(String MovieUrl) {
        this.MovieUrl = MovieUrl;
    }

    public String getMovieFind() {
        return MovieFind;
    }

    public void setMovieFind(String MovieFind) {
        this.MovieFind = MovieFind;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getBaseUrl() {
        return BaseUrl;
    }

    public void setBaseUrl(String BaseUrl) {
        this.BaseUrl = BaseUrl;
    }

    public boolean isForFearch() {
        return this.forFearch;
    }

    public void setForFearch(boolean forFearch) {
        this.forFearch = forFearch;
    }

    /**
     * Returns the same field as isForFearch.
     */
    public boolean getForFearch() {
        return this.forFearch;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public int compareTo(@NonNull MovieInfoUse movieInfoUse) {
        // Higher weight sorts earlier. For example, this weight 1 against another of 4 gives 4 - 1
        // = 3, so this instance goes after the other.
        return movieInfoUse.getWeight() - this.getWeight();
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
