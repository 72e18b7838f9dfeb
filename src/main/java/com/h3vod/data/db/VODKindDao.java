/*
 * Maps VODKind objects to rows of the VODKIND table for greenDAO's AbstractDao; DaoMaster creates
 * the table and DaoSession hands out the DAO. bindValues writes an entity into statement slots 1
 * to 12. The two readEntity methods read the same fields back from consecutive cursor columns
 * starting at offset: one builds a new object and the other refills an existing one. Properties,
 * the CREATE statement, the bindings and both reads list the columns in one order, so a change to
 * one must be made to all.
 */
package com.h3vod.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.models.vod.datas.VODKind;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "VODKIND", written by hand for the greenDAO 3 runtime.
 */
public class VODKindDao extends AbstractDao<VODKind, Long> {

    public static final String TABLENAME = "VODKIND";

    /** Properties of entity VODKind; used in query builders. */
    public static class Properties {
        /**
         * Property ordinals 0 to 11 are the cursor columns readEntity reads at offset plus that
         * ordinal. Each int property maps to a NOT NULL column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Pid = new Property(1, int.class, "pid", false, "PID");
        public final static Property Kid = new Property(2, int.class, "kid", false, "KID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Sort = new Property(4, int.class, "sort", false, "SORT");
        public final static Property HotNum = new Property(5, int.class, "hotNum", false, "HOT_NUM");
        public final static Property UiPageIndex = new Property(6, int.class, "uiPageIndex", false, "UI_PAGE_INDEX");
        public final static Property UiPageTotalNum = new Property(7, int.class, "uiPageTotalNum", false, "UI_PAGE_TOTAL_NUM");
        public final static Property CachePageIndex = new Property(8, int.class, "cachePageIndex", false, "CACHE_PAGE_INDEX");
        public final static Property CachePageTotalNum = new Property(9, int.class, "cachePageTotalNum", false, "CACHE_PAGE_TOTAL_NUM");
        public final static Property CachePageMod = new Property(10, int.class, "cachePageMod", false, "CACHE_PAGE_MOD");
        public final static Property TotalMovieNum = new Property(11, int.class, "totalMovieNum", false, "TOTAL_MOVIE_NUM");
    }

    public VODKindDao(DaoConfig config) {
        super(config);
    }

    /**
     * The constructor DaoSession uses, tying this DAO to that session.
     */
    public VODKindDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id and NAME may be NULL. Every int field has a NOT NULL column, which is why
        // bindValues binds them without a null check.
        db.execSQL("CREATE TABLE " + constraint + "\"VODKIND\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"PID\" INTEGER NOT NULL," +
                "\"KID\" INTEGER NOT NULL," +
                "\"NAME\" TEXT," +
                "\"SORT\" INTEGER NOT NULL," +
                "\"HOT_NUM\" INTEGER NOT NULL," +
                "\"UI_PAGE_INDEX\" INTEGER NOT NULL," +
                "\"UI_PAGE_TOTAL_NUM\" INTEGER NOT NULL," +
                "\"CACHE_PAGE_INDEX\" INTEGER NOT NULL," +
                "\"CACHE_PAGE_TOTAL_NUM\" INTEGER NOT NULL," +
                "\"CACHE_PAGE_MOD\" INTEGER NOT NULL," +
                "\"TOTAL_MOVIE_NUM\" INTEGER NOT NULL);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        // Removes the table with all its rows; DaoMaster uses this for DevOpenHelper upgrades.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VODKIND\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VODKind entity) {
        // The statement is reused between entities, so the old bindings are cleared; a skipped
        // null id or name then goes in as SQL NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Slot 1 is _id. It is left NULL for a new entity so that SQLite assigns the next key.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPid());
        stmt.bindLong(3, entity.getKid());
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.getSort());
        stmt.bindLong(6, entity.getHotNum());
        stmt.bindLong(7, entity.getUiPageIndex());
        stmt.bindLong(8, entity.getUiPageTotalNum());
        stmt.bindLong(9, entity.getCachePageIndex());
        stmt.bindLong(10, entity.getCachePageTotalNum());
        stmt.bindLong(11, entity.getCachePageMod());
        stmt.bindLong(12, entity.getTotalMovieNum());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODKind entity) {
        // the same bindings as for a DatabaseStatement
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id reads as null rather than 0, so a missing key is not mistaken for key 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public VODKind readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order. A NULL NAME becomes null, while the int columns use
        // getInt directly since they are NOT NULL.
        return new VODKind(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.getInt(offset + 1),
                cursor.getInt(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.getInt(offset + 4),
                cursor.getInt(offset + 5),
                cursor.getInt(offset + 6),
                cursor.getInt(offset + 7),
                cursor.getInt(offset + 8),
                cursor.getInt(offset + 9),
                cursor.getInt(offset + 10),
                cursor.getInt(offset + 11));
    }

    @Override
    public void readEntity(Cursor cursor, VODKind entity, int offset) {
        // Refills an existing object in place, as when an entity is refreshed from the database;
        // the field order matches the one-step read above.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setPid(cursor.getInt(offset + 1));
        entity.setKid(cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSort(cursor.getInt(offset + 4));
        entity.setHotNum(cursor.getInt(offset + 5));
        entity.setUiPageIndex(cursor.getInt(offset + 6));
        entity.setUiPageTotalNum(cursor.getInt(offset + 7));
        entity.setCachePageIndex(cursor.getInt(offset + 8));
        entity.setCachePageTotalNum(cursor.getInt(offset + 9));
        entity.setCachePageMod(cursor.getInt(offset + 10));
        entity.setTotalMovieNum(cursor.getInt(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(VODKind entity, long rowId) {
        // Writes the SQLite row id back into the entity, so the next update or delete of it
        // addresses this row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VODKind entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(VODKind entity) {
        // An entity without an id counts as not stored; update and delete need one.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True because the entity's id is set on it after insert.
        return true;
    }
}
