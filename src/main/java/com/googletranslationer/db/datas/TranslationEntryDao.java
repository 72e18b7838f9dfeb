/*
 * Maps TranslationEntry objects to rows of TRANSLATION_ENTRY for greenDAO's AbstractDao.
 * createTable builds the table and a unique index on source text and language. bindValues writes
 * an entity's fields into statement slots 1 to 4, and readEntity reads them back from a cursor
 * starting at a given column offset. The column order in Properties, in the CREATE statement, in
 * the bindings and in both reads must agree. TranslationDBMgr creates the table from its open
 * helper and runs its queries and insertOrReplace through this DAO.
 */
package com.googletranslationer.db.datas;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.database.StandardDatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TRANSLATION_ENTRY" (one row per source text and language), written by hand for
 * the greenDAO 3 runtime.
 */
public class TranslationEntryDao extends AbstractDao<TranslationEntry, Long> {

    public static final String TABLENAME = "TRANSLATION_ENTRY";

    public static class Properties {
        /**
         * The first Property argument is the column ordinal, the same number readEntity adds to
         * offset; Id is the primary key mapped to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SrcText = new Property(1, String.class, "srcText", false, "SRC_TEXT");
        public final static Property TranslationText = new Property(2, String.class, "translationText", false, "TRANSLATION_TEXT");
        public final static Property Lang = new Property(3, String.class, "lang", false, "LANG");
    }

    public TranslationEntryDao(DaoConfig config) {
        super(config);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TRANSLATION_ENTRY\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," +
                "\"SRC_TEXT\" TEXT," +
                "\"TRANSLATION_TEXT\" TEXT," +
                "\"LANG\" TEXT);");
        // Because of this index, insertOrReplace for a text and language already stored replaces
        // that row instead of adding a second one. A lookup by both columns therefore finds at
        // most one entry.
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_TRANSLATION_ENTRY_SRC_LANG ON \"TRANSLATION_ENTRY\"" +
                " (\"SRC_TEXT\" ASC,\"LANG\" ASC);");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TranslationEntry entity) {
        // The statement is reused, and a null field is skipped below. Clearing first makes that
        // slot bind as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // A null id stays unbound, so SQLite assigns the key on insert.
            stmt.bindLong(1, id);
        }
        String srcText = entity.getSrcText();
        if (srcText != null) {
            stmt.bindString(2, srcText);
        }
        String translationText = entity.getTranslationText();
        if (translationText != null) {
            stmt.bindString(3, translationText);
        }
        String lang = entity.getLang();
        if (lang != null) {
            stmt.bindString(4, lang);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TranslationEntry entity) {
        // the same bindings as for a DatabaseStatement
        bindValues(new StandardDatabaseStatement(stmt), entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public TranslationEntry readEntity(Cursor cursor, int offset) {
        return new TranslationEntry(
                cursor.isNull(offset) ? null : cursor.getLong(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    public void readEntity(Cursor cursor, TranslationEntry entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setSrcText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTranslationText(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLang(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(TranslationEntry entity, long rowId) {
        // Writes the row id SQLite assigned back into the entity, so that a later update or delete
        // finds the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TranslationEntry entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(TranslationEntry entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
