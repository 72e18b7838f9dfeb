package com.googletranslationer.db.cls;

import android.content.Context;

import com.googletranslationer.db.datas.TranslationEntry;
import com.googletranslationer.db.datas.TranslationEntryDao;
import com.utils.AppMain;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;

import java.util.List;

/**
 * The local translation store ("translation.db"): looks up and keeps translations of server texts
 * so each text goes to the online service once per language.
 */
public class TranslationDBMgr {
    public static final String DB_NAME = "translation.db";

    public static volatile TranslationDBMgr ins;

    public static TranslationDBMgr Ins() {
        if (ins == null) {
            synchronized (TranslationDBMgr.class) {
                if (ins == null) {
                    ins = new TranslationDBMgr(AppMain.ctx());
                }
            }
        }
        return ins;
    }

    public final TranslationEntryDao dao;
    /** Built once; each thread gets its own copy through forCurrentThread(). */
    public final Query<TranslationEntry> entryQuery;

    public TranslationDBMgr(Context context) {
        DatabaseOpenHelper helper = new DatabaseOpenHelper(context, DB_NAME, 1) {
            @Override
            public void onCreate(Database db) {
                TranslationEntryDao.createTable(db, false);
            }
        };
        DaoConfig config = new DaoConfig(helper.getWritableDb(), TranslationEntryDao.class);
        config.initIdentityScope(IdentityScopeType.None);
        dao = new TranslationEntryDao(config);
        entryQuery = dao.queryBuilder().where(TranslationEntryDao.Properties.SrcText.eq(""),
                TranslationEntryDao.Properties.Lang.eq("")).build();
    }

    /**
     * The stored translation of srcText into lang: parameter 0 is the source text, 1 the language;
     * unique() gives the entry or null. The query belongs to the calling thread.
     */
    public Query<TranslationEntry> getTranslationEntryQuery(String srcText, String lang) {
        Query<TranslationEntry> query = entryQuery.forCurrentThread();
        query.setParameter(0, srcText);
        query.setParameter(1, lang);
        return query;
    }

    /**
     * The entry whose translation into lang reads translationText (to send its source text back to
     * the server), or null.
     */
    public TranslationEntry queryTranslationEntryTrans(String translationText, String lang) {
        List<TranslationEntry> list = dao.queryBuilder()
                .where(TranslationEntryDao.Properties.TranslationText.eq(translationText),
                        TranslationEntryDao.Properties.Lang.eq(lang))
                .limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Keeps one translation; a text already stored for lang gets the new translation. */
    public void saveTranslation(String srcText, String translationText, String lang) {
        dao.insertOrReplace(new TranslationEntry(null, srcText, translationText, lang));
    }
}
