/*
 * Lazily creates one shared instance that hands out greenDAO DAOs taken from DaoManager's current
 * session.
 */
package com.jalrevio.movienow.util;

import com.jalrevio.movienow.greendao.MovieInfoDao;
import com.jalrevio.movienow.greendao.SearchHistoryDao;

public class EntityManager {
    private static EntityManager entityManager;


    public MovieInfoDao movieInfoDao;
    public SearchHistoryDao searchHistoryDao;

    /**
     * Each call fetches the DAO from the session again and stores it in the public field before
     * returning it.
     */
    public MovieInfoDao getMovieInfoDao() {
        movieInfoDao = DaoManager.getInstance().getSession().getMovieInfoDao();
        return movieInfoDao;
    }
    public SearchHistoryDao getSearchHistoryDao() {
        searchHistoryDao = DaoManager.getInstance().getSession().getSearchHistoryDao();
        return searchHistoryDao;
    }

    public static EntityManager getInstance() {
        if (entityManager == null) {
            entityManager = new EntityManager();
        }
        return entityManager;
    }

}
