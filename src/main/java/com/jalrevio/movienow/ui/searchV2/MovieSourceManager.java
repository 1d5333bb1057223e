/*
 * Holds one process-wide, lazily loaded list of video sources read from the MovieInfo table, along
 * with a cursor into that list. Every public method is synchronized on the single instance and
 * loads the list on first use. reset drops the list, so the next call reloads it from the
 * database. getFirstSource and getNextSource move the cursor and getCurrentSource reads it.
 * getSource and findSourceByKeyword look up a source without moving the cursor.
 */
package com.jalrevio.movienow.ui.searchV2;

import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.bean.MovieInfoUse;
import com.jalrevio.movienow.util.BackupUtil;
import com.jalrevio.movienow.util.EntityManager;
import com.jalrevio.movienow.util.SortUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MovieSourceManager {
    private static volatile MovieSourceManager instance;
    /**
     * Null means the list is not loaded yet; each getter checks this and calls loadSources under
     * the instance lock.
     */
    private List<MovieInfoUse> sources;
    /**
     * -1 means no source has been chosen yet; reset puts the cursor back there.
     */
    private int currentIndex = -1;

    private MovieSourceManager() {
    }

    public static synchronized MovieSourceManager getInstance() {
        if (instance == null) {
            instance = new MovieSourceManager();
        }
        return instance;
    }

    public synchronized int getSourceCount() {
        if (sources == null) {
            loadSources();
        }
        return sources.size();
    }

    public synchronized List<MovieInfoUse> getSources() {
        if (sources == null) {
            loadSources();
        }
        // Returns the cached list itself, not a copy, so callers see the same order the cursor
        // uses, and any change they make reaches every other method.
        return sources;
    }

    public synchronized MovieInfoUse getFirstSource() {
        if (sources == null) {
            loadSources();
        }
        // Always moves the cursor back to 0, and needs at least one stored source.
        currentIndex = 0;
        return sources.get(currentIndex);
    }

    public synchronized MovieInfoUse getSource(int index) {
        if (sources == null) {
            loadSources();
        }
        if (index >= sources.size()) {
            return null;
        }
        return sources.get(index);
    }

    public synchronized MovieInfoUse findSourceByKeyword(String keyword) {
        if (sources == null) {
            loadSources();
        }
        for (int i = 0; i < sources.size(); i++) {
            // Matches when the source's title appears inside keyword: a keyword "Film - SiteA"
            // matches a source titled "SiteA". The first match in list order wins, so with
            // overlapping titles the order set by loadSources decides.
            if (keyword.contains(sources.get(i).getTitle())) {
                return sources.get(i);
            }
        }
        return null;
    }

    public synchronized void reset() {
        // Dropping the reference rather than clearing the list leaves any list a caller already
        // got from getSources intact; the next access reloads.
        sources = null;
        currentIndex = -1;
        BackupUtil.getInstance().updateWeight();
    }

    public synchronized MovieInfoUse getNextSource() {
        if (sources == null) {
            loadSources();
        }

        // Wraps around to the first source
        currentIndex++;
        // With three sources the cursor goes 0, 1, 2, then back to 0. After reset it starts at -1,
        // so the first call returns index 0.
        if (currentIndex >= sources.size()) {
            currentIndex = 0;
        } else if (currentIndex < 0) {
            currentIndex = 0;
        }
        return sources.get(currentIndex);
    }

    /**
     * The source the cursor is on: the one getFirstSource or getNextSource last returned, or null
     * before either.
     */
    public synchronized MovieInfoUse getCurrentSource() {
        if (sources == null) {
            loadSources();
        }
        return currentIndex < 0 ? null : sources.get(currentIndex);
    }

    private void loadSources() {
        sources = new ArrayList<>();
        // Reads every MovieInfo row and copies its fields into a new MovieInfoUse, so setters
        // called on these objects don't change the DAO entities.
        List<MovieInfo> movieInfos = EntityManager.getInstance().getMovieInfoDao().queryBuilder().build().list();
        for (int i = 0; i < movieInfos.size(); i++) {
            MovieInfo movie = movieInfos.get(i);
            MovieInfoUse source = new MovieInfoUse();
            source.setId(movie.getId());
            source.setBaseUrl(movie.getBaseUrl());
            source.setTitle(movie.getTitle());
            source.setSearchFind(movie.getSearchFind());
            source.setChapterFind(movie.getChapterFind());
            source.setMovieFind(movie.getMovieFind());
            source.setSearchUrl(movie.getSearchUrl());
            source.setForFearch(movie.getForFearch());
            source.setWeight(movie.getWeight());
            sources.add(source);
        }
        // Orders by MovieInfoUse's own compareTo, then keeps whatever list
        // SortUtil.shuffleEqualUse returns as the final order.
        Collections.sort(sources);
        sources = SortUtil.shuffleEqualUse(sources);
    }
}
