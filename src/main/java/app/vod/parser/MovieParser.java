/*
 * Parses one page of a movie-list response for a given kind, updates that kind's paging
 * bookkeeping and inserts the movies into the cache database. Results are left in the public
 * fields movies and reuseCache; both are reset at the start of every parseMovies call, so callers
 * read them afterwards. Titles missing from the local translation table are grouped into a Chinese
 * batch and a lowercase batch, each split at roughly 1500 characters. The batches are translated
 * after the loop and written back through a map from queue order to list position. parseTotalCount
 * reads only data.totalCount.
 */
package app.vod.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseIntArray;

import com.rendara.utils.Utils;

import com.android.flashTV51.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.googletranslationer.db.GoogleTranslationer;
import com.googletranslationer.db.cls.TranslationDBMgr;
import com.googletranslationer.db.datas.TranslationEntry;
import com.googletranslationer.db.utils.TransUtils;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.Map;

import app.lang.LanguageUtils;
import vod.cache.CacheDatabase;
import vod.cache.VodCache;

public class MovieParser {
    public JsonParser           jsonParser;
    /**
     * Null after empty input; otherwise a list, possibly empty, of every movie that parsed,
     * whether or not its title was translated.
     */
    public ArrayList<VODMovie>  movies;
    /**
     * True only when the kind's cache page was moved to the new last page because the total shrank
     * below the cached position.
     */
    public boolean              reuseCache;

    public MovieParser() {
        jsonParser  = new JsonParser();
    }

    /**
     * dstKind is changed in place and saved through updateKind only when its stored total differs
     * from totalCount or forceUpdate is set.
     */
    public void parseMovies(Context ctx, String xml, VODKind dstKind, boolean forceUpdate) {
        movies      = null;
        reuseCache  = false;
        if (TextUtils.isEmpty(xml)) {
            return;
        }
        JsonObject      jsonObj = jsonParser.parse(xml).getAsJsonObject();
        if (jsonObj == null) {
            return;
        }

        VodCache        vodCache        = VodCache.getInstance();
        JsonObject      jDataObj        = Utils.getJsonObject(jsonObj, "data");
        JsonArray       jListArr        = (jDataObj == null ? null : Utils.getJsonArray(jDataObj, "list"));
        int             moviesNum       = (jListArr == null ? 0 : jListArr.size());

        MLog.d("d", String.format("VODMovieParser parse %d movies", moviesNum));

        final int NORMAL_MOVIE_LEN_TV_PER_PAGE    = 144;
        final int NORMAL_MOVIE_LEN_TV_PER_UI_PAGE = 12;
        final int NORMAL_MOVIE_LEN_MV_PER_PAGE    = 96;
        final int NORMAL_MOVIE_LEN_MV_PER_UI_PAGE = 8;
        // Kid -1 uses 96 movies per cache page and 8 per UI page; any other kid uses 144 and 12,
        // so both give 12 UI pages per cache page.
        final int NORMAL_MOVIE_LEN_PER_PAGE    = (dstKind.getKid() == -1 ? NORMAL_MOVIE_LEN_MV_PER_PAGE : NORMAL_MOVIE_LEN_TV_PER_PAGE);
        final int NORMAL_MOVIE_LEN_PER_UI_PAGE = (dstKind.getKid() == -1 ? NORMAL_MOVIE_LEN_MV_PER_UI_PAGE : NORMAL_MOVIE_LEN_TV_PER_UI_PAGE);
        int totalMovieNum = Utils.getJsonInt(jDataObj, "totalCount", 0);
        /* 判断是否需要更新缓存 */
        if (dstKind.getTotalMovieNum() != totalMovieNum || forceUpdate) {
            // With 300 movies and kid not -1: 300/144 is 2 with remainder 12, so 3 cache pages;
            // 300/12 is exactly 25, so 25 UI pages.
            int cachePageNum        = (totalMovieNum / NORMAL_MOVIE_LEN_PER_PAGE);
            int cachePageTotalModNum= (totalMovieNum % NORMAL_MOVIE_LEN_PER_PAGE);
            if (cachePageTotalModNum != 0) {
                cachePageNum += 1;
            }

            int midUiPageNum          = (totalMovieNum / NORMAL_MOVIE_LEN_PER_UI_PAGE);
            int uiPageNum             = (totalMovieNum % NORMAL_MOVIE_LEN_PER_UI_PAGE == 0 ? midUiPageNum : midUiPageNum+1);

            // A zero total or a forced update resets to cache page 1 with UI index -1. A grown
            // total, or a current cache page still below the new page count, keeps the indexes.
            // Any other case (the total shrank and the current page is at or past the new count)
            // jumps to the last page.
            if (totalMovieNum == 0 || forceUpdate) {
                dstKind.setUiPageIndex(-1);
                dstKind.setCachePageIndex(1);
            } else if (totalMovieNum >= dstKind.getTotalMovieNum() || dstKind.getCachePageIndex() < cachePageNum) {

            } else {
                /* 当前页码超过缓存,且当前新的总页码数小于缓存的总页码数,当前页码改为最后一页 */
                dstKind.setUiPageIndex((uiPageNum > 1 ? uiPageNum-1 : -1));
                dstKind.setCachePageIndex(cachePageNum);
                reuseCache  = true;
            }
            // The remainder, page counts and total are saved in every branch, including when the
            // indexes were kept.
            dstKind.setCachePageMod(cachePageTotalModNum);
            dstKind.setCachePageTotalNum(cachePageNum);
            dstKind.setUiPageTotalNum(uiPageNum);
            dstKind.setTotalMovieNum(totalMovieNum);

            vodCache.updateKind(dstKind);
            vodCache.detachKinds();
        }

        JsonObject      jMovieObj   = null;
        int             kid         = dstKind.getKid();
        int             pid         = dstKind.getPid();
        /* Google Translation */
        ArrayList<StringBuilder> titleBatchesEmpty       = new ArrayList<>(0);
        ArrayList<StringBuilder> titleBatchesCN       = new ArrayList<>(0);
        StringBuilder   translationBufCN    = new StringBuilder(); /* 包含中文 */
        StringBuilder   translationBufEmpty = new StringBuilder(); /* 不包含中文但包含小写字母 */
        String          translationSrcLang  = "";
        ArrayMap<String, String>    translations    = null;
        Query<TranslationEntry> query  = TranslationDBMgr.Ins().getTranslationEntryQuery("", "");
        String  tmpStr;
        String  title;
        String  lang                        = LanguageUtils.getLanguage(ctx);
        int     deltaIndex  = 0;
        movies              = new ArrayList<>(moviesNum);
        TranslationEntry entryTransText;
        // Maps each queued title's order to the list position its movie takes, so results can be
        // applied after the batch requests.
        SparseIntArray  transIndex  = new SparseIntArray();
        // An image path that is non-empty and does not start with "http" gets this host prepended;
        // an empty path stays empty.
        String  host    = ctx.getString(R.string.cr_vod_host);
        for (int i = 0; i < moviesNum; i++) {
            try {
                // Batches are closed before the next title is appended, so a batch reaches at
                // least 1500 characters and can exceed that by one title.
                if (translationBufCN.length() >= 1500) {
                    titleBatchesCN.add(translationBufCN);
                    translationBufCN    = new StringBuilder();
                }
                if (translationBufEmpty.length() >= 1500) {
                    titleBatchesEmpty.add(translationBufEmpty);
                    translationBufEmpty  = new StringBuilder();
                }
                // A non-object element or any other exception skips only that movie.
                jMovieObj = (JsonObject) jListArr.get(i);
                VODMovie movie = new VODMovie();

                title = Utils.getJsonString(jMovieObj, "title", "");
                movie.setTitle(title);
                movie.setMid(Utils.getJsonInt(jMovieObj, "id", 0));
                /* Img */
                tmpStr  = Utils.getJsonString(jMovieObj, "img", "");
                if (!TextUtils.isEmpty(tmpStr) && !tmpStr.startsWith("http")) {
                    tmpStr = String.format("%s%s", host, tmpStr);
                }
                movie.setImg(tmpStr);
                movie.setKid(kid);
                movie.setPid(pid);
                movie.setPlayPos(-1);

                query.setParameter(0, title);
                query.setParameter(1, lang);
                entryTransText   = query.unique();
                // A stored translation is used at once. Otherwise a Chinese title joins the CN
                // batch, or a title with a lowercase letter joins the other batch, and each is
                // recorded against the position it will take at movies.add. Titles matching
                // neither stay as they are and get no index.
                if (entryTransText == null) {
                    if (TransUtils.isContainChinese(title)) {
                        translationBufCN.append(title).append("\n");
                        transIndex.put(deltaIndex, movies.size());
                        deltaIndex++;
                    } else if (TransUtils.isContainLowerCase(title)) {
                        translationBufEmpty.append(title).append("\n");
                        transIndex.put(deltaIndex, movies.size());
                        deltaIndex++;
                    }
                } else {
                    movie.setTitle(entryTransText.getTranslationText());
                }
                movies.add(movie);
                MLog.d("d", movie.toString());
            } catch (Exception e) {
                continue;
            }
        }

        if (moviesNum > 0) {
            if (translationBufCN.length() > 0) {
                titleBatchesCN.add(translationBufCN);
            }
            if (translationBufEmpty.length() > 0) {
                titleBatchesEmpty.add(translationBufEmpty);
            }

            if (deltaIndex > 0) {
                translationSrcLang  = ctx.getString(R.string.google_translation_def_src_lang);
                translations        = new ArrayMap<>();
                GoogleTranslationer tt = GoogleTranslationer.Ins();
                Map<String, String> transTmp;
                for (int i=0, len=titleBatchesCN.size(); i < len; i++) {
                    // CN batches use the default source-language resource, and the other batches
                    // pass an empty source language. The cast in putAll requires the returned map
                    // to be a SimpleArrayMap.
                    transTmp    = tt.translation(titleBatchesCN.get(i).toString(), translationSrcLang, lang, "\n");
                    if (transTmp != null) {
                        translations.putAll((SimpleArrayMap) transTmp);
                    }
                }
                for (int i=0, len=titleBatchesEmpty.size(); i < len; i++) {
                    transTmp    = tt.translation(titleBatchesEmpty.get(i).toString(), "", lang, "\n");
                    if (transTmp != null) {
                        translations.putAll((SimpleArrayMap) transTmp);
                    }
                }
                int key;
                VODMovie    vodMovie;
                // Lookups use each queued movie's current title, which is still its original text,
                // so duplicate titles share one translated result.
                for (int i=0; i < deltaIndex; i++) {
                    key = transIndex.get(i);
                    vodMovie    = movies.get(key);
                    tmpStr      = translations.get(vodMovie.getTitle());
                    if (!TextUtils.isEmpty(tmpStr)) {
                        vodMovie.setTitle(tmpStr);
                    }
                }
            }

            // If the batch insert throws, each movie is inserted alone and individual failures are
            // ignored, so a partial set may be stored.
            try {
                ((CacheDatabase) vodCache.dataDb).daoSession.getVODMovieDao().insertInTx(movies);
            } catch (Exception e) {
                e.printStackTrace();
                /* 批量插入失败时逐条插入 */
                for (int i=0, len=movies.size(); i < len; i++) {
                    VODMovie vodMovie = movies.get(i);
                    MLog.d("a", "insertVodMovies " + vodMovie);
                    try {
                        ((CacheDatabase) vodCache.dataDb).daoSession.getVODMovieDao().insert(vodMovie);
                    } catch (Exception ignored) {
                    }
                }
            }
            vodCache.detachDataMovies();
            vodCache.detachDataMovies();
        }
    }

    /**
     * Returns 0 for empty input and otherwise data.totalCount, defaulting to 0; it changes no
     * cache or field state.
     */
    public int parseTotalCount(String xml) {
        if (TextUtils.isEmpty(xml)) {
            return 0;
        }
        JsonObject      jsonObj = jsonParser.parse(xml).getAsJsonObject();
        if (jsonObj == null) {
            return 0;
        }

        JsonObject      jDataObj    = Utils.getJsonObject(jsonObj, "data");

        return Utils.getJsonInt(jDataObj, "totalCount", 0);
    }
}
