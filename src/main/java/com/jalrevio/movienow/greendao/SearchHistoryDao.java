/*
 * Maps SearchHistory entities to the SEARCH_HISTORY table for greenDAO in the same way as the
 * MovieInfo DAO, except that the id is the last column rather than the first. Properties,
 * createTable, bindValues, readEntity and readKey all depend on this order: four text columns at
 * ordinals 0 to 3 and the id at ordinal 4. Every column is nullable, so only values that are
 * present get bound.
 */
package com.jalrevio.movienow.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jalrevio.movienow.bean.SearchHistory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SEARCH_HISTORY".
*/
public class SearchHistoryDao extends AbstractDao<SearchHistory, Long> {

    /**
     * Table name; it matches the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "SEARCH_HISTORY";

    /**
     * Properties of entity SearchHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property MovieInfoTitle = new Property(0, String.class, "MovieInfoTitle", false,
                "MOVIE_INFO_TITLE");
        public final static Property ChapterUrl = new Property(1, String.class, "ChapterUrl", false, "CHAPTER_URL");
        public final static Property MovieTitle = new Property(2, String.class, "MovieTitle", false, "MOVIE_TITLE");
        public final static Property Time = new Property(3, String.class, "time", false, "TIME");
        /**
         * The key is ordinal 4, so it is bound at statement index 5 and read from cursor column
         * offset+4.
         */
        public final static Property Id = new Property(4, Long.class, "id", true, "_id");
    }


    public SearchHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public SearchHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing true adds IF NOT EXISTS, so calling it again on an existing table does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite give out ids larger than any used before in this table, so
        // ids of deleted rows are not reused.
        db.execSQL("CREATE TABLE " + constraint + "\"SEARCH_HISTORY\" (" +
                "\"MOVIE_INFO_TITLE\" TEXT," + // 0: MovieInfoTitle
                "\"CHAPTER_URL\" TEXT," + // 1: ChapterUrl
                "\"MOVIE_TITLE\" TEXT," + // 2: MovieTitle
                "\"TIME\" TEXT," + // 3: time
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );"); // 4: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SEARCH_HISTORY\"";
        db.execSQL(sql);
    }

    /**
     * Binds in column order at index ordinal + 1. clearBindings comes first so missing strings
     * become SQL NULL rather than values left from an earlier entity.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, SearchHistory entity) {
        stmt.clearBindings();
 
        String MovieInfoTitle = entity.getMovieInfoTitle();
        if (MovieInfoTitle != null) {
            stmt.bindString(1, MovieInfoTitle);
        }
 
        String ChapterUrl = entity.getChapterUrl();
        if (ChapterUrl != null) {
            stmt.bindString(2, ChapterUrl);
        }
 
        String MovieTitle = entity.getMovieTitle();
        if (MovieTitle != null) {
            stmt.bindString(3, MovieTitle);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(4, time);
        }
 
        // Bound last because id is the last column; a null id lets SQLite assign one.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(5, id);
        }
    }

    /**
     * Must match the DatabaseStatement overload exactly, field by field.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SearchHistory entity) {
        stmt.clearBindings();
 
        String MovieInfoTitle = entity.getMovieInfoTitle();
        if (MovieInfoTitle != null) {
            stmt.bindString(1, MovieInfoTitle);
        }
 
        String ChapterUrl = entity.getChapterUrl();
        if (ChapterUrl != null) {
            stmt.bindString(2, ChapterUrl);
        }
 
        String MovieTitle = entity.getMovieTitle();
        if (MovieTitle != null) {
            stmt.bindString(3, MovieTitle);
        }
 
        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(4, time);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(5, id);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads offset+4, not offset+0 as in the MovieInfo DAO, because id is the last column
        // here.
        return cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
    }    

    /** @inheritdoc */
    @Override
    public SearchHistory readEntity(Cursor cursor, int offset) {
        // The constructor takes the fields in column order with id last; a NULL in any column
        // gives null.
        SearchHistory entity = new SearchHistory(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // MovieInfoTitle
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ChapterUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // MovieTitle
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // time
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SearchHistory entity, int offset) {
        entity.setMovieInfoTitle(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setChapterUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMovieTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // The id comes last here as well, to match the column order.
        entity.setId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SearchHistory entity, long rowId) {
        // Copies the row id SQLite assigned into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SearchHistory entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(SearchHistory entity) {
        // An entity has a key only once its id is set.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update calls for this entity type.
        return true;
    }
    
}
