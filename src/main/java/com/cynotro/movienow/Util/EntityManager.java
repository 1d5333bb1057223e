/*
 * Lazily created singleton that hands out the greenDAO MovieInfo and SearchHistory DAOs. Each
 * getter fetches the DAO again from DaoManager's current session and caches it in a public field.
 */
package com.cynotro.movienow.Util;

import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.jalrevio.movienow.greendao.SearchHistoryDao;
import com.jalrevio.movienow.util.DaoManager;

public class EntityManager {
    private static EntityManager entityManager;
    public MovieInfoDao movieInfoDao;
    public SearchHistoryDao searchHistoryDao;

    public MovieInfoDao getMovieInfoDao() {
        movieInfoDao = DaoManager.getInstance().getSession().getMovieInfoDao();
        return movieInfoDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        searchHistoryDao = DaoManager.getInstance().getSession().getSearchHistoryDao();
        return searchHistoryDao;
    }

    public static EntityManager getInstance() {
        // Created on first call without synchronisation; later calls return the same instance.
        if (entityManager == null) entityManager = new EntityManager();
        return entityManager;
    }
}
