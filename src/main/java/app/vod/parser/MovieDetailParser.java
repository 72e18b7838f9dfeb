/*
 * Turns a movie-detail JSON response into a VODMovieDetail plus its VODMovieUrl rows, translates
 * its text fields into the app language and inserts both into the cache database. Each text field
 * is first looked up in the local translation table through one reused two-parameter query. A hit
 * replaces the text, and a miss is queued for one newline-separated GoogleTranslationer request;
 * the content field instead gets its own request. Play URLs come from a single "url" field or else
 * a "vurl" array, and are grouped into range titles of 40 per page. Nothing is stored when "data"
 * or "detail" is absent.
 */
package app.vod.parser;

import android.content.Context;
import android.text.TextUtils;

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
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.Map;

import app.lang.LanguageUtils;
import vod.cache.CacheDatabase;
import vod.cache.VodCache;

public class MovieDetailParser {

    public JsonParser      jsonParser;
    public MovieDetailParser() {
        jsonParser  = new JsonParser();
    }

    /**
     * movie is used only for its mid, which is copied into every URL row; each call builds a fresh
     * detail, and the early returns insert nothing.
     */
    public void parseMovieDetail(Context ctx, VODMovie movie, String xml) {
        if (TextUtils.isEmpty(xml)) {
            return;
        }
        JsonObject jsonObj  = jsonParser.parse(xml).getAsJsonObject();
        if (jsonObj == null) {
            return;
        }

        VODMovieDetail      movieDetail  = new VODMovieDetail();

        /* 解析电影详细信息 */
        JsonObject jDataObj   = Utils.getJsonObject(jsonObj, "data");
        if (jDataObj == null) {
            return;
        }

        JsonObject  jDetailObj  = Utils.getJsonObject(jDataObj, "detail");
        if (jDetailObj == null) {
            return;
        }

        VodCache                    vodCache        = VodCache.getInstance();
        // The query is created with placeholder arguments and reused: parameter 0 takes the source
        // text and parameter 1 the language before each unique() call.
        Query<TranslationEntry>       query           = TranslationDBMgr.Ins().getTranslationEntryQuery("", "");
        String                      lang            = LanguageUtils.getLanguage(ctx);
        StringBuilder               translationBuf  = new StringBuilder();
        String                      titleTransText  = Utils.getJsonString(jDetailObj, "title");
        String                      langTransText   = Utils.getJsonString(jDetailObj, "language");
        String                      areaTransText   = Utils.getJsonString(jDetailObj, "area");
        String                      directorTransText   = Utils.getJsonString(jDetailObj, "director");
        String                      contentTransText   = Utils.getJsonString(jDetailObj, "content");
        String                      actorTransText   = Utils.getJsonString(jDetailObj, "actor");
        String                      contentSrcText  = null;
        String  tmpStr  = null;

        query.setParameter(0, titleTransText);
        query.setParameter(1, lang);
        // A hit overwrites the field's text with the stored translation; a miss appends the
        // original text as one line of translationBuf. The same pattern repeats for area,
        // language, director and actor.
        TranslationEntry entry = query.unique();
        if (entry == null) {
            translationBuf.append(titleTransText).append("\n");
        } else {
            titleTransText  = entry.getTranslationText();
        }
        query.setParameter(0, areaTransText);
        query.setParameter(1, lang);
        entry   = query.unique();
        if (entry == null) {
            translationBuf.append(areaTransText).append("\n");
        } else {
            areaTransText   = entry.getTranslationText();
        }
        query.setParameter(0, langTransText);
        query.setParameter(1, lang);
        entry   = query.unique();
        if (entry == null) {
            translationBuf.append(langTransText).append("\n");
        } else {
            langTransText   = entry.getTranslationText();
        }
        query.setParameter(0, directorTransText);
        query.setParameter(1, lang);
        entry   = query.unique();
        if (entry == null) {
            translationBuf.append(directorTransText).append("\n");
        } else {
            directorTransText   = entry.getTranslationText();
        }
        query.setParameter(0, actorTransText);
        query.setParameter(1, lang);
        entry   = query.unique();
        if (entry == null) {
            translationBuf.append(actorTransText).append("\n");
        } else {
            actorTransText   = entry.getTranslationText();
        }
        query.setParameter(0, contentTransText);
        query.setParameter(1, lang);
        entry   = query.unique();
        // Content is not batched with the short fields; a miss keeps the original in
        // contentSrcText for the separate request further down.
        if (entry == null) {
            /* 简介单独翻译 */
            contentSrcText   = contentTransText;
        } else {
            contentTransText   = entry.getTranslationText();
        }

        movieDetail.setTitle(titleTransText);
        movieDetail.setArea(areaTransText);
        movieDetail.setLanguage(langTransText);
        movieDetail.setYear(Utils.getJsonString(jDetailObj, "year"));
        movieDetail.setDirector(directorTransText);
        movieDetail.setActor(actorTransText);
        movieDetail.setContent(contentTransText);
        movieDetail.setImgUrl(Utils.getJsonString(jDetailObj, "img"));

        // "long" is formatted through a resource string and defaults to 0 when missing.
        int duration    = Utils.getJsonInt(jDetailObj, "long", 0);
        movieDetail.setDuration(ctx.getString(R.string.detail_duration_fmt, duration));

        ArrayList<VODMovieUrl>      movieUrls   = new ArrayList<>();
        String                      movieUrl    = Utils.getJsonString(jDetailObj, "url");

        // A non-empty "url" becomes the only play URL at index 0; otherwise each "vurl" element
        // gives one URL whose index is its array position. A non-object element makes
        // getAsJsonObject throw out of the method before anything is inserted.
        if (TextUtils.isEmpty(movieUrl)) {
            JsonArray jurlArr   = Utils.getJsonArray(jDetailObj, "vurl");
            int         playUrlNum  = (jurlArr == null ? 0 : jurlArr.size());

            movieDetail.setPlayUrlNum(playUrlNum);
            for (int i=0; i <playUrlNum; i++) {
                JsonObject      jmUrlObj    = (jurlArr).get(i).getAsJsonObject();
                VODMovieUrl     vodMovieUrl = new VODMovieUrl();

                vodMovieUrl.setUrl(Utils.getJsonString(jmUrlObj, "url"));
                vodMovieUrl.setUrlIndex(i);
                vodMovieUrl.setMid(movie.getMid());
                movieUrls.add(vodMovieUrl);
                MLog.d("b", vodMovieUrl.toString());
            }
        } else {
            movieDetail.setPlayUrlNum(1);
            VODMovieUrl     vodMovieUrl = new VODMovieUrl();

            vodMovieUrl.setUrl(movieUrl);
            vodMovieUrl.setUrlIndex(0);
            vodMovieUrl.setMid(movie.getMid());
            movieUrls.add(vodMovieUrl);
            MLog.d("b", vodMovieUrl.toString());
        }

        final int           UI_URL_NUM_PER_PAGE = 40;
        ArrayList<String>   pageTitles          = new ArrayList<>();
        // For 95 URLs, midPageNum is 2 and pageNum is 3; the first loop adds "1-40" and "41-80",
        // and the second adds "81-95". For 80 URLs only the first loop runs, and for 0 URLs no
        // titles are made.
        int                 midPageNum          = (movieDetail.getPlayUrlNum() / UI_URL_NUM_PER_PAGE);
        int                 pageNum             = (movieDetail.getPlayUrlNum() % UI_URL_NUM_PER_PAGE == 0 ? midPageNum : midPageNum+1);

        for (int index = 0; index < midPageNum; index++) {
            int start   = (index * UI_URL_NUM_PER_PAGE) + 1;
            int end     = start + UI_URL_NUM_PER_PAGE - 1;
            // In this loop end is at most midPageNum*40, so the clamp cannot change it here.
            end = (end > movieDetail.getPlayUrlNum() ? movieDetail.getPlayUrlNum() : end);
            pageTitles.add(String.format("%d-%d", start, end));
        }

        /* 有小三集的剧也要显示 */
        for (int index = midPageNum; index < pageNum; index++) {
            int start   = (index * UI_URL_NUM_PER_PAGE) + 1;
            int end     = start + UI_URL_NUM_PER_PAGE - 1;
            // Here the clamp trims the last partial page, e.g. end 120 becomes 95.
            end = (end > movieDetail.getPlayUrlNum() ? movieDetail.getPlayUrlNum() : end);
            pageTitles.add(String.format("%d-%d", start, end));
        }

        String  translationSrcLang  = ctx.getString(R.string.google_translation_def_src_lang);
        String  translationDstLang  = ctx.getString(R.string.google_translation_def_dst_lang);
        Map<String, String> translations    = null;
        GoogleTranslationer tt  = GoogleTranslationer.Ins();

        if (translationBuf.length() > 0) {
            tmpStr  = translationBuf.toString();

            // The source language is the default source resource when the batch contains Chinese,
            // otherwise the default destination resource. The results are keyed by source line and
            // read back through the field variables, which still hold the original text only for
            // misses. Only non-empty results overwrite the detail.
            translations    = tt.translation(tmpStr, (TransUtils.isContainChinese(tmpStr) ? translationSrcLang : translationDstLang), lang, "\n");
            if (translations != null) {
                if (!TextUtils.isEmpty(tmpStr = translations.get(titleTransText))) {
                    movieDetail.setTitle(tmpStr);
                }
                if (!TextUtils.isEmpty(tmpStr = translations.get(actorTransText))) {
                    movieDetail.setActor(tmpStr);
                }
                if (!TextUtils.isEmpty(tmpStr = translations.get(langTransText))) {
                    movieDetail.setLanguage(tmpStr);
                }
                if (!TextUtils.isEmpty(tmpStr = translations.get(areaTransText))) {
                    movieDetail.setArea(tmpStr);
                }
                if (!TextUtils.isEmpty(tmpStr = translations.get(directorTransText))) {
                    movieDetail.setDirector(tmpStr);
                }
            }
        }

        if (!TextUtils.isEmpty(contentSrcText)) {
            // Content goes alone with an empty separator, and its result is read under the key
            // named by the single-line-key resource string rather than by the text itself.
            translations    = tt.translation(contentSrcText, (TransUtils.isContainChinese(contentSrcText) ? translationSrcLang : translationDstLang), lang, "");
            if (translations != null && !translations.isEmpty()) {
                tmpStr  = translations.get(ctx.getString(R.string.google_translation_single_line_key));
                if (!TextUtils.isEmpty(tmpStr)) {
                    movieDetail.setContent(tmpStr);
                }
            }
        }

        // Page titles are attached last. The detail is inserted singly, and its URL rows go in one
        // transaction.
        movieDetail.setPageTitles(pageTitles);

        ((CacheDatabase) vodCache.dataDb).daoSession.getVODMovieDetailDao().insert(movieDetail);
        ((CacheDatabase) vodCache.dataDb).daoSession.getVODMovieUrlDao().insertInTx(movieUrls);
    }
}
