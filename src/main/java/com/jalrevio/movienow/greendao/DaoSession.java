/*
 * Holds one configured DAO each for MovieInfo and SearchHistory on one database. Each DAO has an
 * identity scope of the requested type, and each is registered by entity class so the base session
 * can find it.
 */
package com.jalrevio.movienow.greendao;

import com.jalrevio.movienow.bean.MovieInfo;
import com.jalrevio.movienow.bean.SearchHistory;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the shared configs; clear() empties their identity scopes.
     */
    private final DaoConfig movieInfoDaoConfig;
    private final DaoConfig searchHistoryDaoConfig;

    private final MovieInfoDao movieInfoDao;
    private final SearchHistoryDao searchHistoryDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned so this session's identity scope belongs to it alone. The map must hold an entry
        // for MovieInfoDao.class, otherwise get returns null and clone throws
        // NullPointerException.
        movieInfoDaoConfig = daoConfigMap.get(MovieInfoDao.class).clone();
        movieInfoDaoConfig.initIdentityScope(type);

        searchHistoryDaoConfig = daoConfigMap.get(SearchHistoryDao.class).clone();
        searchHistoryDaoConfig.initIdentityScope(type);

        movieInfoDao = new MovieInfoDao(movieInfoDaoConfig, this);
        searchHistoryDao = new SearchHistoryDao(searchHistoryDaoConfig, this);

        // Registering by entity class lets generic session calls such as insert(entity) find the
        // matching DAO.
        registerDao(MovieInfo.class, movieInfoDao);
        registerDao(SearchHistory.class, searchHistoryDao);
    }

    /**
     * Empties both identity scopes, so entities read afterwards are new objects rather than cached
     * instances; table rows are left untouched.
     */
    public void clear() {
        movieInfoDaoConfig.clearIdentityScope();
        searchHistoryDaoConfig.clearIdentityScope();
    }

    public MovieInfoDao getMovieInfoDao() {
        return movieInfoDao;
    }

    public SearchHistoryDao getSearchHistoryDao() {
        return searchHistoryDao;
    }

}
