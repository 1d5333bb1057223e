/*
 * Serializable record of a title, a base URL, and path and find pairs used for search, chapters
 * and playback, plus a forFearch flag and a weight. Instances sort by weight in descending order
 * through compareTo.
 */
package com.jalrevio.movienow.bean;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class MovieInfo implements Serializable, Comparable<MovieInfo> {
    /**
     * Fixed value, so deserialization does not depend on a UID computed from the class shape.
     */
    static  final long serialVersionUID = 42L;
    private Long id;
    private String SearchUrl;//搜索展示path
    private String SearchFind;//搜索链接
    private String Title;
    private String BaseUrl;
    private String ChapterUrl;//剧集展示path
    private String ChapterFind;//剧集链接
    private String MovieUrl;//播放path
    private String MovieFind;//播放链接
    private boolean forFearch;
    /**
     * Stays 0 when the no-argument constructor is used and no setter is called.
     */
    private int weight = 0;

    public MovieInfo() {

    }

    /**
     * Parameter order differs from field order. Title and BaseUrl come before SearchUrl, and
     * weight is last, so positional calls must follow this signature.
     */
    public MovieInfo(Long id, String Title, String BaseUrl, String SearchUrl, String SearchFind, String ChapterUrl, String ChapterFind, String MovieUrl, String MovieFind, boolean forFearch, int weight) {
        this.id = id;
        this.Title = Title;
        this.BaseUrl = BaseUrl;
        this.SearchUrl = SearchUrl;
        this.SearchFind = SearchFind;
        this.ChapterUrl = ChapterUrl;
        this.ChapterFind = ChapterFind;
        this.MovieUrl = MovieUrl;
        this.MovieFind = MovieFind;
        this.forFearch = forFearch;
        this.weight = weight;
    }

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
     * Same value as isForFearch; both accessors read the one field.
     */
    public boolean getForFearch() {
        return this.forFearch;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public int compareTo(@NonNull MovieInfo movieInfo) {
        // Subtracts this weight from the other's, so higher weights sort first. For example,
        // weights 5 and 2 give 2 - 5 = -3, which places the weight-5 item ahead.
        return movieInfo.getWeight() - this.getWeight();
    }
}
