/*
 * Maps VODMovieUrl objects to rows of the VODMOVIE_URL SQLite table for greenDAO's AbstractDao,
 * which calls bindValues to insert or update rows and readKey or readEntity to load query results.
 * Columns keep one fixed order (_id, MID, URL, URL_INDEX, PLAY_PROGRESS, PLAY_TOTAL_PROGRESS), and
 * four places must agree on it: the Property ordinals, the createTable column list, the bind
 * positions and the cursor offsets. The key is a nullable Long. When it is null, SQLite assigns
 * the row id, and updateKeyAfterInsert writes that id back into the entity.
 */
package com.h3vod.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.models.vod.datas.VODMovieUrl;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VODMOVIE_URL", written by hand for the greenDAO 3 runtime.
 */
public class VODMovieUrlDao extends AbstractDao<VODMovieUrl, Long> {

    /**
     * Must stay equal to the table name written into the createTable and dropTable SQL, since
     * those strings do not read this constant.
     */
    public static final String TABLENAME = "VODMOVIE_URL";

    /** Properties of entity VODMovieUrl; used in query builders. */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; the
         * ordinal must equal the column's position after the cursor offset and its bind index
         * minus one, and only Id is flagged as the key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mid = new Property(1, int.class, "mid", false, "MID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property UrlIndex = new Property(3, int.class, "urlIndex", false, "URL_INDEX");
        public final static Property PlayProgress = new Property(4, int.class, "playProgress", false, "PLAY_PROGRESS");
        public final static Property PlayTotalProgress = new Property(5, int.class, "playTotalProgress", false, "PLAY_TOTAL_PROGRESS");
    }

    public VODMovieUrlDao(DaoConfig config) {
        super(config);
    }

    public VODMovieUrlDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // failing with an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"VODMOVIE_URL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"MID\" INTEGER NOT NULL," +
                "\"URL\" TEXT," +
                "\"URL_INDEX\" INTEGER NOT NULL," +
                "\"PLAY_PROGRESS\" INTEGER NOT NULL," +
                "\"PLAY_TOTAL_PROGRESS\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VODMOVIE_URL\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VODMovieUrl entity) {
        // Clearing first means a null id or url is bound as NULL; without it a reused statement
        // would keep the previous entity's value, e.g. id 5 from the last insert for a new entity
        // whose id is null.
        stmt.clearBindings();
        Long id = entity.getId();
        // Leaving _id NULL makes SQLite pick the next row id for the INTEGER PRIMARY KEY
        // AUTOINCREMENT column.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // SQLite parameters are 1-based, so each bind index is the Property ordinal plus one, e.g.
        // Mid ordinal 1 binds at 2.
        stmt.bindLong(2, entity.getMid());
        String url = entity.getUrl();
        // A null url stays NULL, which the URL column allows because it has no NOT NULL
        // constraint.
        if (url != null) {
            stmt.bindString(3, url);
        }
        stmt.bindLong(4, entity.getUrlIndex());
        stmt.bindLong(5, entity.getPlayProgress());
        stmt.bindLong(6, entity.getPlayTotalProgress());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODMovieUrl entity) {
        // the same bindings as for a DatabaseStatement
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so the key is read from the
        // first of them; a NULL column gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public VODMovieUrl readEntity(Cursor cursor, int offset) {
        // Reads column offset+n into the constructor argument for ordinal n; only id and url are
        // null-checked, because the int columns are NOT NULL.
        return new VODMovieUrl(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.getInt(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.getInt(offset + 3),
                cursor.getInt(offset + 4),
                cursor.getInt(offset + 5));
    }

    @Override
    public void readEntity(Cursor cursor, VODMovieUrl entity, int offset) {
        // Refreshes an existing object with the same column mapping as the method above; both must
        // change together.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setMid(cursor.getInt(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrlIndex(cursor.getInt(offset + 3));
        entity.setPlayProgress(cursor.getInt(offset + 4));
        entity.setPlayTotalProgress(cursor.getInt(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(VODMovieUrl entity, long rowId) {
        // The row id SQLite returned from the insert becomes the entity's id and is also returned
        // as its key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VODMovieUrl entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(VODMovieUrl entity) {
        // Needs a non-null entity; it is false while id is still null, as for a new object.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets the base class write keys back after insert and refresh existing objects,
        // which uses updateKeyAfterInsert and the three-argument readEntity.
        return true;
    }
}
