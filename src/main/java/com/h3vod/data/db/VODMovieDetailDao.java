/*
 * Maps VODMovieDetail objects to rows of VODMOVIE_DETAIL for greenDAO's AbstractDao; DaoMaster
 * creates the table and DaoSession hands out the DAO. Most fields are nullable text. The one list
 * field, the page titles, is flattened into a single text column by joinTitles on write and
 * rebuilt by splitTitles on read. The column order in Properties, CREATE TABLE, bindValues and
 * both readEntity methods must match.
 */
package com.h3vod.data.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.models.vod.datas.VODMovieDetail;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DAO for table "VODMOVIE_DETAIL", written by hand for the greenDAO 3 runtime.
 */
public class VODMovieDetailDao extends AbstractDao<VODMovieDetail, Long> {

    public static final String TABLENAME = "VODMOVIE_DETAIL";

    /** Properties of entity VODMovieDetail; used in query builders. */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Area = new Property(2, String.class, "area", false, "AREA");
        public final static Property Language = new Property(3, String.class, "language", false, "LANGUAGE");
        public final static Property Year = new Property(4, String.class, "year", false, "YEAR");
        public final static Property Director = new Property(5, String.class, "director", false, "DIRECTOR");
        public final static Property Actor = new Property(6, String.class, "actor", false, "ACTOR");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property ImgUrl = new Property(8, String.class, "imgUrl", false, "IMG_URL");
        public final static Property Duration = new Property(9, String.class, "duration", false, "DURATION");
        /**
         * The only int field, so its column is the only one declared NOT NULL.
         */
        public final static Property PlayUrlNum = new Property(10, int.class, "playUrlNum", false, "PLAY_URL_NUM");
        /**
         * Declared as String because the column holds the titles joined by newlines, while the
         * entity field is a List.
         */
        public final static Property PageTitles = new Property(11, String.class, "pageTitles", false, "PAGE_TITLES");
    }

    public VODMovieDetailDao(DaoConfig config) {
        super(config);
    }

    public VODMovieDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column except PLAY_URL_NUM accepts NULL, matching the null checks in bindValues.
        db.execSQL("CREATE TABLE " + constraint + "\"VODMOVIE_DETAIL\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"TITLE\" TEXT," +
                "\"AREA\" TEXT," +
                "\"LANGUAGE\" TEXT," +
                "\"YEAR\" TEXT," +
                "\"DIRECTOR\" TEXT," +
                "\"ACTOR\" TEXT," +
                "\"CONTENT\" TEXT," +
                "\"IMG_URL\" TEXT," +
                "\"DURATION\" TEXT," +
                "\"PLAY_URL_NUM\" INTEGER NOT NULL," +
                "\"PAGE_TITLES\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        // Deletes the table and all its rows.
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VODMOVIE_DETAIL\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, VODMovieDetail entity) {
        // The reused statement is cleared so that each skipped null field binds as SQL NULL
        // instead of the previous detail's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound so that SQLite assigns the key.
            stmt.bindLong(1, id);
        }
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        String area = entity.getArea();
        if (area != null) {
            stmt.bindString(3, area);
        }
        String language = entity.getLanguage();
        if (language != null) {
            stmt.bindString(4, language);
        }
        String year = entity.getYear();
        if (year != null) {
            stmt.bindString(5, year);
        }
        String director = entity.getDirector();
        if (director != null) {
            stmt.bindString(6, director);
        }
        String actor = entity.getActor();
        if (actor != null) {
            stmt.bindString(7, actor);
        }
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(9, imgUrl);
        }
        String duration = entity.getDuration();
        if (duration != null) {
            stmt.bindString(10, duration);
        }
        // Bound unconditionally, as an int cannot be null.
        stmt.bindLong(11, entity.getPlayUrlNum());
        // A null list binds NULL and reads back as null. An empty list binds an empty string and
        // reads back as an empty list.
        List<String> pageTitles = entity.getPageTitles();
        if (pageTitles != null) {
            stmt.bindString(12, joinTitles(pageTitles));
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, VODMovieDetail entity) {
        // the same bindings as for a DatabaseStatement
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id reads as null, not 0.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public VODMovieDetail readEntity(Cursor cursor, int offset) {
        // Columns are read in schema order; the last one goes through splitTitles unless it is
        // NULL.
        return new VODMovieDetail(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7),
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8),
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9),
                cursor.getInt(offset + 10),
                cursor.isNull(offset + 11) ? null : splitTitles(cursor.getString(offset + 11)));
    }

    @Override
    public void readEntity(Cursor cursor, VODMovieDetail entity, int offset) {
        // Refills an existing detail, as when it is refreshed. The page titles get a new list
        // rather than the old one being refilled.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setArea(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLanguage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setYear(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDirector(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setActor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setImgUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setDuration(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPlayUrlNum(cursor.getInt(offset + 10));
        entity.setPageTitles(cursor.isNull(offset + 11) ? null : splitTitles(cursor.getString(offset + 11)));
    }

    @Override
    protected final Long updateKeyAfterInsert(VODMovieDetail entity, long rowId) {
        // The assigned row id is stored in the entity so that it can later be updated or deleted.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(VODMovieDetail entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(VODMovieDetail entity) {
        // A detail without an id counts as not stored.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True since the id is set on the entity after insert.
        return true;
    }

    /** The page titles are kept in one column, one title a line. */
    static String joinTitles(List<String> titles) {
        // Puts a newline before each title except the first, so ["Ep 1", "Ep 2"] becomes "Ep 1\nEp
        // 2". String.split drops trailing empty strings, so ["A", ""] is stored as "A\n" and read
        // back as ["A"].
        StringBuilder sb = new StringBuilder();
        for (String title : titles) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(title);
        }
        return sb.toString();
    }

    static List<String> splitTitles(String column) {
        // An empty column gives an empty list rather than [""], which "".split("\n") would return.
        // The result is wrapped in a new ArrayList because the list from Arrays.asList is
        // fixed-size and the entity would not be able to add to it.
        return column.isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(column.split("\n")));
    }
}
