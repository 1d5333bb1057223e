/*
 * Lazily builds one DaoSession over movienow.db on the first getInstance call and shares it with
 * every caller.
 */
package com.jalrevio.movienow.util;

import com.jalrevio.movienow.App;
import com.jalrevio.movienow.greendao.DaoMaster;
import com.jalrevio.movienow.greendao.DaoSession;

/**
 * Opens the app's database once, with the application context, and hands out its session.
 */
public class DaoManager {
    private static final String DB_NAME = "movienow.db";
    private static DaoManager instance;
    private final DaoSession session;

    private DaoManager() {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(App.getContext(), DB_NAME);
        session = new DaoMaster(helper.getWritableDb()).newSession();
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance and open the
     * database only once.
     */
    public static synchronized DaoManager getInstance() {
        if (instance == null) {
            instance = new DaoManager();
        }
        return instance;
    }

    public DaoSession getSession() {
        return session;
    }
}
