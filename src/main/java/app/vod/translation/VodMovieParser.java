/*
 * Turns one JSON page of a VOD kind's movie list into VODMovie objects, updates the kind's paging
 * counts and saves the movies to the cache database. parse first clears the movies and
 * cacheUpdated fields, then works in four stages. It recomputes the cache and UI page totals on
 * the kind and stores the kind through VodCache. It builds one movie per list item. When
 * translation is on, it takes titles from cached TranslationEntry rows, or sends the rest to
 * GoogleTranslationer in newline-joined batches. Finally it inserts the movies through the
 * VODMovie DAO. Callers read movies and cacheUpdated after parse returns.
 */
package app.vod.translation;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.rendara.utils.Utils;

import vod.cache.CacheDatabase;
import app.data.vod.VodCache;
import app.lang.LanguageUtils;

import com.android.flashTV51.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.googletranslationer.db.GoogleTranslationer;
import com.googletranslationer.db.cls.TranslationDBMgr;
import com.googletranslationer.db.datas.TranslationEntry;
import com.googletranslationer.db.utils.TransUtils;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.utils.AppMain;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.Map;

public class VodMovieParser {

    public JsonParser jsonParser = new JsonParser();
    /**
     * Result of the last parse, in JSON list order; stays null when the input string is empty.
     */
    public ArrayList<VODMovie> movies;
    /**
     * True only when the total shrank and the kind's cache page index was pulled back to the new
     * last cache page.
     */
    public boolean cacheUpdated;

    public void parse(Context context, String strData, VODKind kind, boolean forceRefresh) {
        movies = null;
        cacheUpdated = false;
        if (TextUtils.isEmpty(strData)) {
            return;
        }

        // Gson throws here on malformed text or a non-object root rather than returning null.
        JsonObject jo = jsonParser.parse(strData).getAsJsonObject();
        if (jo == null) {
            return;
        }

        VODMovie entry;
        // we'll write movies into db,but first cache all them in memory

        VodCache cache = VodCache.getInstance();
        JsonObject joData = Utils.getJsonObject(jo, "data");
        JsonArray ja = null;
        if (null != joData) {
            ja = Utils.getJsonArray(joData, "list");
        }
        int mn = 0;
        if (null != ja) {
            mn = ja.size();
        }
        MLog.d("d",String.format("VODMovieParser parse %d movies", mn));

        // the total is capped by the kind's hot count
        int totalMN = Utils.getJsonInt(joData, "totalCount", 0);
        int hotNum = kind.getHotNum();
        // Cap example: hotNum 50 and totalCount 120 give totalMN 50, which is also written back as
        // the kind's hot count; a hotNum of 0 or less leaves the total uncapped.
        if(hotNum > 0){
            totalMN = Math.min(hotNum, totalMN);
            kind.setHotNum(totalMN);
        }
        int savedTotalMN = kind.getTotalMovieNum();
        int kid = kind.getKid();
        int pid = kind.getPid();

        ArrayList<StringBuilder> listCN = new ArrayList<>(0);
        StringBuilder sbCN = new StringBuilder();
        ArrayList<StringBuilder> listAZ = new ArrayList<>(0);
        StringBuilder sbAZ = new StringBuilder();
        int tvsAdded = 0;
        SparseIntArray idxIds = new SparseIntArray();
        Query<TranslationEntry> q = TranslationDBMgr.Ins().getTranslationEntryQuery("", "");
        // Default paging is 10 movies per UI page and 100 per cache page; kid -1 uses 8/80, and
        // pid 2147483646 uses 14 per UI page with cache pages sized by the hot count.
        int uiPageLimit = 10;
        int cachePageLimit = 100;
        if (-1 == kid){
            uiPageLimit = 8;
            cachePageLimit = 80;
        }else if (2147483646 == pid){
            uiPageLimit = 14;
            // this kind pages its cache by its hot count
            cachePageLimit = hotNum;
        }
        // Paging state is recomputed only when the total differs from the saved one, or on a
        // forced refresh.
        if(savedTotalMN != totalMN || forceRefresh){
            // Ceiling division, e.g. 250 movies at 100 per cache page give 2 pages plus mod 50, so
            // 3 cache pages; at 10 per UI page, 25 UI pages.
            int totalCachePages = totalMN / cachePageLimit;
            int mod = totalMN % cachePageLimit;
            if (mod != 0) totalCachePages += 1;

            int totalPages = totalMN / uiPageLimit;
            if (totalMN % uiPageLimit != 0) totalPages += 1;

            // An empty list or a forced refresh restarts paging at cache page 1 with no UI page
            // selected (-1).
            if(0 == totalMN || forceRefresh){
                kind.setUiPageIndex(-1);
                kind.setCachePageIndex(1);
            }else if (totalMN < savedTotalMN && kind.getCachePageIndex() >= totalCachePages) {
                kind.setUiPageIndex(totalPages > 1 ? totalPages - 1 : -1);
                kind.setCachePageIndex(totalCachePages);
                cacheUpdated = true;
            }

            kind.setCachePageMod(mod);
            kind.setCachePageTotalNum(totalCachePages);
            kind.setUiPageTotalNum(totalPages);
            kind.setTotalMovieNum(totalMN);
            cache.updateKind(kind);
            cache.detachKinds();
        }

        HostUtil hostUtil = HostUtil.Ins();
        movies = new ArrayList<VODMovie>(mn);
        String dstLang = LanguageUtils.getLanguage(context);
        MLog.d("d", "dstLang=" + dstLang);
        for (int i = 0; i < mn; i++) {
            try {
                // The length check runs before appending, so a batch can pass 1500 characters by
                // one title; full batches are moved to the list and a new one is started.
                if (sbCN.length() >= 1500) {
                    listCN.add(sbCN);
                    sbCN = new StringBuilder();
                }
                if (sbAZ.length() >= 1500) {
                    listAZ.add(sbAZ);
                    sbAZ = new StringBuilder();
                }

                // Any exception in one item is swallowed, so that item is left out of movies and
                // the loop continues.
                JsonObject o = (JsonObject) ja.get(i);
                entry = new VODMovie();
                String line = Utils.getJsonString(o, "title", "");
                entry.setTitle(line);/*name*/
                entry.setMid(Utils.getJsonInt(o, "id", 0));

                String img = Utils.getJsonString(o, "img", "");
                // Image paths that do not start with http are treated as relative and prefixed
                // with the current data host.
                if(!TextUtils.isEmpty(img) && !img.startsWith("http")) img = String.format("%s%s", hostUtil.getCurDataHost(), img);
                entry.setImg(img);/*cover*/

                entry.setKid(kid);
                entry.setPid(pid);
                entry.setPlayPos(-1);

                if (AppMain.getTranslateOpen()) {
                    TranslationEntry te = null;
                    // One prepared query is reused for every title, with its parameters rebound to
                    // the title and target language; unique() yields null when no row matches.
                    q.setParameter(0, line);
                    q.setParameter(1, dstLang);
                    te = q.unique();
                    if(null == te) {
                        // no record cached,so translate it online
                        if (TransUtils.isContainChinese(line)) {
                            sbCN.append(line);
                            sbCN.append("\n");/*\n for update result*/
                            idxIds.put(tvsAdded, movies.size());
                            tvsAdded += 1;
                        } else if (TransUtils.isContainLowerCase(line)) {
                            sbAZ.append(line);
                            sbAZ.append("\n");/*\n for update result*/
                            idxIds.put(tvsAdded, movies.size());
                            tvsAdded += 1;
                        }
                    }else {
                        // use the cached translation
                        entry.setTitle(te.getTranslationText());
                    }
                }

                movies.add(entry);
                MLog.d("d", entry.toString());
            } catch (Exception e) {
            }
        }

        if (mn > 0) {
            if(AppMain.getTranslateOpen()) {
                // Flushes the last partial batch of each language.
                if (sbCN.length() > 0) listCN.add(sbCN);
                if (sbAZ.length() > 0) listAZ.add(sbAZ);

                if (tvsAdded > 0) {
                    // CN batches use the default source language from resources; AZ batches pass
                    // an empty source language.
                    String srcLang = context.getString(R.string.google_translation_def_src_lang);
                    SimpleArrayMap<String, String> tvs = new ArrayMap<>();
                    GoogleTranslationer gt = GoogleTranslationer.Ins();
                    String key;
                    final int tvSize = listCN.size();
                    for (int i = 0; i < tvSize; i++) {
                        key = listCN.get(i).toString();
                        Map<String, String> deTvs = gt.translation(key, srcLang, dstLang, "\n");
                        // All results are merged into one map keyed by the original title text, so
                        // equal titles share a single translation.
                        if (null != deTvs) tvs.putAll((SimpleArrayMap<String, String>) deTvs);
                    }

                    int azSize = listAZ.size();
                    for (int i = 0; i < azSize; i++) {
                        key = listAZ.get(i).toString();
                        Map<String, String> deTvs = gt.translation(key, "", dstLang, "\n");
                        if (null != deTvs) tvs.putAll((SimpleArrayMap<String, String>) deTvs);
                    }

                    String tv;
                    int id = -1;
                    VODMovie movie = null;
                    // Queued movies still hold their original titles, so each one is looked up
                    // directly; a missing or empty result keeps the original title.
                    for (int i = 0; i < tvsAdded; i++) {
                        id = idxIds.get(i);
                        movie = movies.get(id);
                        tv = tvs.get(movie.getTitle());
                        if(!TextUtils.isEmpty(tv)) movie.setTitle(tv);
                    }
                }
            }

            // Bulk insert in one transaction; if it throws, each movie is inserted on its own and
            // failures are skipped, so one bad row does not drop the whole page.
            try {
                ((CacheDatabase) cache.dataDb).daoSession.getVODMovieDao().insertInTx(movies);
            } catch (Exception e) {
                e.printStackTrace();
                // bulk insert failed, insert the movies one by one
                for (int i = 0, mSize = movies.size(); i < mSize; i++) {
                    VODMovie mv = movies.get(i);
                    MLog.d("a", "insertVodMovies " + mv);
                    try {
                        ((CacheDatabase) cache.dataDb).daoSession.getVODMovieDao().insert(mv);
                    } catch (Exception e2) {
                    }
                }
            }
            cache.detachDataMovies();
            cache.detachDataMovies();
        }
    }

    /**
     * Releases the parser and the results; parse needs jsonParser, so it must not run after clear.
     */
    public void clear(){
        jsonParser = null;
        movies = null;
    }
}
