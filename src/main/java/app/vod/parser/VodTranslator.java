/*
 * Parses a JSON response whose "data" object holds "area" and "language" string arrays, turns each
 * non-empty entry into a VODKind row, and stores all rows in the VOD data database in one
 * transaction. Each name is first looked up in the local translation table for the device
 * language. Names with no stored translation are grouped into newline-joined chunks and sent to
 * GoogleTranslationer, and the results replace the names before insertion. The lookups, network
 * translation and insert all run on the calling thread.
 */
package app.vod.parser;

import android.content.Context;
import android.text.TextUtils;

import com.rendara.utils.Utils;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.android.flashTV51.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.googletranslationer.db.GoogleTranslationer;
import com.googletranslationer.db.cls.TranslationDBMgr;
import com.googletranslationer.db.datas.TranslationEntry;
import com.googletranslationer.db.utils.TransUtils;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODKind;

import app.lang.LanguageUtils;

import org.greenrobot.greendao.query.Query;

import vod.cache.CacheDatabase;
import vod.cache.VodCache;

import java.util.ArrayList;
import java.util.Map;

public class VodTranslator {
    /**
     * Returns without writing anything when content is empty, is not a JSON object, or has no
     * "data" object.
     */
    public void importVodKinds(Context context, String content) {
        if(TextUtils.isEmpty(content)) {
            return;
        }
        JsonParser parser = new JsonParser();
        JsonObject jsonObject;
        JsonElement jsonElement = parser.parse(content);
        if(null != jsonElement && jsonElement.isJsonObject()) {
            jsonObject = jsonElement.getAsJsonObject();
        } else {
            jsonObject = null;
        }
        if(null == jsonObject) {
            return;
        }

        JsonObject dataObject = Utils.getJsonObject(jsonObject, "data");
        if(null == dataObject) {
            return;
        }
        ArrayList<VODKind> list = new ArrayList<>();
        ArrayList<StringBuilder> transZhList = new ArrayList<>();
        ArrayList<StringBuilder> transEnList = new ArrayList<>();
        // Chunk threshold in characters. A builder is closed only once it already exceeds this
        // length, so a chunk can run past it by one name and its newline: at 1498 characters, a
        // 5-character name brings it to 1504, and the next name starts a new chunk.
        final int SPLIT_LEN = 1500;
        StringBuilder zhNames = new StringBuilder();
        StringBuilder enNames = new StringBuilder();

        /// 获取翻译列表
        Query<TranslationEntry> queryEntryQuery = TranslationDBMgr.Ins().getTranslationEntryQuery("", "");
        // dstLang is the target for both the stored-translation lookup and the network calls. The
        // query above is compiled once and reused, with parameter 0 set to each name and parameter
        // 1 to dstLang before every unique() call.
        String dstLang = LanguageUtils.getLanguage(context);
        MLog.d("a", "dstLang=" + dstLang);

        // 地区
        JsonArray jsonArray = Utils.getJsonArray(dataObject, "area");
        // A missing "area" array gives size 0, so the loop is skipped instead of failing.
        int size = null == jsonArray ? 0 : jsonArray.size();
        String title;
        TranslationEntry entry;
        VODKind kind;
        VodCache vodCache = VodCache.getInstance();
        for (int i = 0; i < size; ++i) {
            title = jsonArray.get(i).getAsString();
            if(TextUtils.isEmpty(title))
                continue;

            // 翻译
            queryEntryQuery.setParameter(0, title);
            queryEntryQuery.setParameter(1, dstLang);
            // 查询到有效的数据
            entry = queryEntryQuery.unique();
            // With no stored translation, the raw name is kept for now and queued. Names
            // containing Chinese go to the first batch, other names for which isContainLowerCase
            // holds go to the second batch, and names matching neither are never translated.
            if (null == entry) {
                if(TransUtils.isContainChinese(title)) {
                    if (zhNames.length() > SPLIT_LEN) {
                        transZhList.add(zhNames);
                        zhNames = new StringBuilder();
                    }
                    zhNames.append(title);
                    zhNames.append("\n");
                } else if(TransUtils.isContainLowerCase(title)) {
                    if (enNames.length() > SPLIT_LEN) {
                        transEnList.add(enNames);
                        enNames = new StringBuilder();
                    }
                    enNames.append(title);
                    enNames.append("\n");
                }
            } else {
                // A stored translation replaces the name directly, so that name is not sent over
                // the network.
                title = entry.getTranslationText();
            }
            kind = new VODKind();
            // Area rows get pid -4 and kid -2; language rows below use pid -4 and kid -3.
            kind.setPid(-4);
            kind.setKid(-2);
            kind.setName(title);
            list.add(kind);
        }

        // 语言
        jsonArray = Utils.getJsonArray(dataObject, "language");
        size = null == jsonArray ? 0 : jsonArray.size();
        // Same lookup and batching as the area loop, sharing the same builders, so areas and
        // languages can end up in one chunk.
        for (int i = 0; i < size; ++i) {
            title = jsonArray.get(i).getAsString();
            if(TextUtils.isEmpty(title))
                continue;
            // 翻译
            queryEntryQuery.setParameter(0, title);
            queryEntryQuery.setParameter(1, dstLang);
            // 查询到有效的数据
            entry = queryEntryQuery.unique();
            if(null == entry) {
                if(TransUtils.isContainChinese(title)) {
                    if (zhNames.length() > SPLIT_LEN) {
                        transZhList.add(zhNames);
                        zhNames = new StringBuilder();
                    }
                    zhNames.append(title);
                    zhNames.append("\n");
                } else if(TransUtils.isContainLowerCase(title)) {
                    if (enNames.length() > SPLIT_LEN) {
                        transEnList.add(enNames);
                        enNames = new StringBuilder();
                    }
                    enNames.append(title);
                    enNames.append("\n");
                }
            } else {
                title = entry.getTranslationText();
            }
            kind = new VODKind();
            kind.setPid(-4);
            kind.setKid(-3);
            kind.setName(title);
            list.add(kind);
        }

        // Adds the last partial chunks, which the threshold check inside the loops never adds.
        if(zhNames.length() > 0 ) {
            transZhList.add(zhNames);
        }

        if(enNames.length() > 0) {
            transEnList.add(enNames);
        }

        /// 开始翻译
        final int splitNum = transZhList.size();
        final int splitNum2 = transEnList.size();
        /// 确定翻译字段
        SimpleArrayMap<String, String> transCache = new ArrayMap<>();
        GoogleTranslationer translationer = GoogleTranslationer.Ins();
        // Chinese chunks are sent with the source language from resources and the other chunks
        // with an empty source language. "\n" is passed as the separator, matching how names were
        // joined.
        String srcLang = context.getString(R.string.google_translation_def_src_lang);
        // 翻译
        Map<String, String> transMap;
        for (int i = 0; i < splitNum; ++i) {
            transMap = translationer.translation(transZhList.get(i).toString(), srcLang, dstLang, "\n");
            // A null result for a chunk is skipped, leaving its names unchanged.
            if(null != transMap) {
                transCache.putAll((SimpleArrayMap<String, String>) transMap);
            }
        }
        for (int i = 0; i < splitNum2; ++i) {
            transMap = translationer.translation(transEnList.get(i).toString(), "", dstLang, "\n");
            if(null != transMap) {
                transCache.putAll((SimpleArrayMap<String, String>) transMap);
            }
        }
        // 获取翻译
        if (transCache.size() > 0) {
            for (int i = 0, len = list.size(); i < len; ++i) {
                kind = list.get(i);
                String transName = transCache.get(kind.getName());
                if(!TextUtils.isEmpty(transName)) {
                    kind.setName(transName);
                }
            }
        }

        CacheDatabase cDb = (CacheDatabase)vodCache.dataDb;
        // All kinds are inserted in one transaction through the data database's shared session.
        cDb.daoSession.getVODKindDao().insertInTx(list);
    }
}
