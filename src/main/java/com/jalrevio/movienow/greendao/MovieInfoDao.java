/*
 * Maps MovieInfo entities to the MOVIE_INFO table for greenDAO. Properties fixes each field's
 * ordinal and column name, and createTable and dropTable manage the table. bindValues writes an
 * entity into a prepared statement, while readEntity and readKey rebuild it from a cursor. All of
 * them depend on one column order, with id first at ordinal 0 and weight last at ordinal 10, so
 * adding or moving a column means changing every one of them together. The nullable Long id is the
 * SQLite row id, and updateKeyAfterInsert copies it back into the entity.
 */
package com.jalrevio.movienow.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.jalrevio.movienow.bean.MovieInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MOVIE_INFO".
*/
public class MovieInfoDao extends AbstractDao<MovieInfo, Long> {

    /**
     * Table name; it matches the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "MOVIE_INFO";

    /**
     * Properties of entity MovieInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives the ordinal, Java type, field name, primary-key flag and column
         * name. Ordinal n is cursor column offset+n when reading and statement index n+1 when
         * binding, so Title at ordinal 1 is bound at index 2.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "Title", false, "TITLE");
        public final static Property BaseUrl = new Property(2, String.class, "BaseUrl", false, "BASE_URL");
        public final static Property SearchUrl = new Property(3, String.class, "SearchUrl", false, "SEARCH_URL");
        public final static Property SearchFind = new Property(4, String.class, "SearchFind", false,
                "SEARCH_FIND");
        public final static Property ChapterUrl = new Property(5, String.class, "ChapterUrl", false, "CHAPTER_URL");
        public final static Property ChapterFind = new Property(6, String.class, "ChapterFind", false,
                "CHAPTER_FIND");
        public final static Property MovieUrl = new Property(7, String.class, "MovieUrl", false, "MOVIE_URL");
        public final static Property MovieFind = new Property(8, String.class, "MovieFind", false,
                "MOVIE_FIND");
        /**
         * Stored as an INTEGER column holding 1 or 0, because SQLite has no boolean type.
         */
        public final static Property ForFearch = new Property(9, boolean.class, "forFearch", false, "FOR_FEARCH");
        /**
         * A primitive int, so the column is NOT NULL and is always bound.
         */
        public final static Property Weight = new Property(10, int.class, "weight", false, "WEIGHT");
    }


    /**
     * For use without a session; DaoSession calls the second constructor.
     */
    public MovieInfoDao(DaoConfig config) {
        super(config);
    }
    
    public MovieInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, createTable(db, true) runs CREATE TABLE IF NOT EXISTS "MOVIE_INFO" (...),
        // which does nothing when the table already exists; with false, a second call fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // In SQLite an INTEGER PRIMARY KEY column is the row id itself, so an insert without an id
        // is given the next row id.
        db.execSQL("CREATE TABLE " + constraint + "\"MOVIE_INFO\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TITLE\" TEXT," + // 1: Title
                "\"BASE_URL\" TEXT," + // 2: BaseUrl
                "\"SEARCH_URL\" TEXT," + // 3: SearchUrl
                "\"SEARCH_FIND\" TEXT," + // 4: SearchFind
                "\"CHAPTER_URL\" TEXT," + // 5: ChapterUrl
                "\"CHAPTER_FIND\" TEXT," + // 6: ChapterFind
                "\"MOVIE_URL\" TEXT," + // 7: MovieUrl
                "\"MOVIE_FIND\" TEXT," + // 8: MovieFind
                "\"FOR_FEARCH\" INTEGER NOT NULL ," + // 9: forFearch
                "\"WEIGHT\" INTEGER NOT NULL );"); // 10: weight
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist raises an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MOVIE_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Indexes are 1-based and follow createTable's column order. clearBindings comes first so that
     * a null field is left as SQL NULL and does not keep a value bound for an earlier entity.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MovieInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound so SQLite picks the row id; a set id is written as the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String Title = entity.getTitle();
        if (Title != null) {
            stmt.bindString(2, Title);
        }
 
        String BaseUrl = entity.getBaseUrl();
        if (BaseUrl != null) {
            stmt.bindString(3, BaseUrl);
        }
 
        String SearchUrl = entity.getSearchUrl();
        if (SearchUrl != null) {
            stmt.bindString(4, SearchUrl);
        }
 
        String SearchFind = entity.getSearchFind();
        if (SearchFind != null) {
            stmt.bindString(5, SearchFind);
        }
 
        String ChapterUrl = entity.getChapterUrl();
        if (ChapterUrl != null) {
            stmt.bindString(6, ChapterUrl);
        }
 
        String ChapterFind = entity.getChapterFind();
        if (ChapterFind != null) {
            stmt.bindString(7, ChapterFind);
        }
 
        String MovieUrl = entity.getMovieUrl();
        if (MovieUrl != null) {
            stmt.bindString(8, MovieUrl);
        }
 
        String MovieFind = entity.getMovieFind();
        if (MovieFind != null) {
            stmt.bindString(9, MovieFind);
        }
        // Primitive fields are always bound, true as 1 and false as 0, to match the NOT NULL
        // columns.
        stmt.bindLong(10, entity.getForFearch() ? 1L: 0L);
        stmt.bindLong(11, entity.getWeight());
    }

    /**
     * Binds the same way as the DatabaseStatement version, but to a plain Android SQLiteStatement;
     * the two must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MovieInfo entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String Title = entity.getTitle();
        if (Title != null) {
            stmt.bindString(2, Title);
        }
 
        String BaseUrl = entity.getBaseUrl();
        if (BaseUrl != null) {
            stmt.bindString(3, BaseUrl);
        }
 
        String SearchUrl = entity.getSearchUrl();
        if (SearchUrl != null) {
            stmt.bindString(4, SearchUrl);
        }
 
        String SearchFind = entity.getSearchFind();
        if (SearchFind != null) {
            stmt.bindString(5, SearchFind);
        }
 
        String ChapterUrl = entity.getChapterUrl();
        if (ChapterUrl != null) {
            stmt.bindString(6, ChapterUrl);
        }
 
        String ChapterFind = entity.getChapterFind();
        if (ChapterFind != null) {
            stmt.bindString(7, ChapterFind);
        }
 
        String MovieUrl = entity.getMovieUrl();
        if (MovieUrl != null) {
            stmt.bindString(8, MovieUrl);
        }
 
        String MovieFind = entity.getMovieFind();
        if (MovieFind != null) {
            stmt.bindString(9, MovieFind);
        }
        stmt.bindLong(10, entity.getForFearch() ? 1L: 0L);
        stmt.bindLong(11, entity.getWeight());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is at offset+0 because id is the first column. The offset allows reading a row
        // whose entity columns start later in a wider cursor.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MovieInfo readEntity(Cursor cursor, int offset) {
        // Builds the entity through the all-fields constructor in column order. Nullable columns
        // become null, any nonzero forFearch value reads as true, and weight is read as an int.
        MovieInfo entity = new MovieInfo(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // BaseUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // SearchUrl
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // SearchFind
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // ChapterUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ChapterFind
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // MovieUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // MovieFind
            cursor.getShort(offset + 9) != 0, // forFearch
            cursor.getInt(offset + 10) // weight
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MovieInfo entity, int offset) {
        // Fills an existing entity in place, using the same column mapping as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBaseUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSearchUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSearchFind(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setChapterUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setChapterFind(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMovieUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMovieFind(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setForFearch(cursor.getShort(offset + 9) != 0);
        entity.setWeight(cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MovieInfo entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so an entity inserted with a null id
        // comes back holding its new id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MovieInfo entity) {
        // Returns null both for a null entity and for one that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(MovieInfo entity) {
        // True once an id is set, whether by the caller or by updateKeyAfterInsert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Allows update calls for this entity type.
        return true;
    }
    
}
