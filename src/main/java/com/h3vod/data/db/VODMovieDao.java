/*
 * Maps VODMovie objects to rows of the VODMOVIE table for greenDAO's AbstractDao; DaoMaster
 * creates the table and DaoSession hands out the DAO. Each entity is one row holding its ints,
 * title, image and two flags. bindValues writes them into statement slots 1 to 9, and readEntity
 * reads them back from cursor columns starting at offset. The order in Properties, CREATE TABLE,
 * the bindings and both reads must stay the same.
 */
package com.h3vod.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.models.vod.datas.VODMovie;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VODMOVIE", written by hand for the greenDAO 3 runtime.
 */
public class VODMovieDao extends AbstractDao<VODMovie, Long> {

    public static final String TABLENAME = "VODMOVIE";

    /** Properties of entity VODMovie; used in query builders. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Mid = new Property(1, int.class, "mid", false, "MID");
        public final static Property Pid = new Property(2, int.class, "pid", false, "PID");
        public final static Property Kid = new Property(3, int.class, "kid", false, "KID");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Img = new Property(5, String.class, "img", false, "IMG");
        public final static Property PlayPos = new Property(6, int.class, "playPos", false, "PLAY_POS");
        /**
         * Boolean properties are kept as INTEGER 0 or 1, since SQLite has no boolean type.
         */
        public final static Property IsFav = new Property(7, boolean.class, "isFav", false, "IS_FAV");
        public final static Property IsHistory = new Property(8, boolean.class, "isHistory", false, "IS_HISTORY");
    }

    public VODMovieDao(DaoConfig config) {
        super(config);
    }

    public VODMovieDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id, TITLE and IMG may hold NULL; the int and boolean fields are NOT NULL and are
        // bound without checks.
        db.execSQL("CREATE TABLE " + constraint + "\"VODMOVIE\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"MID\" INTEGER NOT NULL," +
                "\"PID\" INTEGER NOT NULL," +
                "\"KID\" INTEGER NOT NULL," +
                "\"TITLE\" TEXT," +
                "\"IMG\" TEXT," +
                "\"PLAY_POS\" INTEGER NOT NULL," +
                "\"IS_FAV\" INTEGER NOT NULL," +
                "\"IS_HISTORY\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        // DROP TABLE deletes every stored row along with the table.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VODMOVIE\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VODMovie entity) {
        // Clearing stops a reused statement from keeping the previous movie's title or image when
        // this movie has null there.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // _id is left unbound for a new movie, so SQLite picks the key.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getMid());
        stmt.bindLong(3, entity.getPid());
        stmt.bindLong(4, entity.getKid());
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(5, title);
        }
        String img = entity.getImg();
        if (img != null) {
            stmt.bindString(6, img);
        }
        stmt.bindLong(7, entity.getPlayPos());
        // true binds 1 and false 0; for example, a favourite that is not in the history binds 1
        // and then 0.
        stmt.bindLong(8, entity.getIsFav() ? 1L : 0L);
        stmt.bindLong(9, entity.getIsHistory() ? 1L : 0L);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODMovie entity) {
        // the same bindings as for a DatabaseStatement
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id reads as null, not 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public VODMovie readEntity(Cursor cursor, int offset) {
        // Reads in column order. A flag is true for any nonzero value, so the 0 or 1 written by
        // bindValues comes back unchanged.
        return new VODMovie(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.getInt(offset + 1),
                cursor.getInt(offset + 2),
                cursor.getInt(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.getInt(offset + 6),
                cursor.getShort(offset + 7) != 0,
                cursor.getShort(offset + 8) != 0);
    }

    @Override
    public void readEntity(Cursor cursor, VODMovie entity, int offset) {
        // Same reads as above, but into an existing object, as when an entity is refreshed from
        // the database.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setMid(cursor.getInt(offset + 1));
        entity.setPid(cursor.getInt(offset + 2));
        entity.setKid(cursor.getInt(offset + 3));
        entity.setTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setImg(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPlayPos(cursor.getInt(offset + 6));
        entity.setIsFav(cursor.getShort(offset + 7) != 0);
        entity.setIsHistory(cursor.getShort(offset + 8) != 0);
    }

    @Override
    protected final Long updateKeyAfterInsert(VODMovie entity, long rowId) {
        // Stores the row id SQLite assigned in the entity, so later updates and deletes find the
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VODMovie entity) {
        // A null entity and an unsaved one both give a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(VODMovie entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because the id is set on the entity after insert.
        return true;
    }
}
