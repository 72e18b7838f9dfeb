/*
 * Turns a JSON category response into VODKind rows and stores them in the cache database.
 * parseKinds first adds a synthetic "all" kind, then one kind per category, skipping any whose
 * name contains the R.string.xj text. It chooses one half of a slash-separated name according to
 * whether the locale language contains "zh". The rows are inserted in one transaction only when
 * the response held at least one category, and then vodCache.detachKinds() is called.
 */
package app.vod.parser;

import android.content.Context;
import android.text.TextUtils;

import com.rendara.utils.Utils;

import com.android.flashTV51.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.utils.MLog;

import app.lang.LanguageUtils;
import com.models.vod.datas.VODKind;

import java.util.ArrayList;

import vod.cache.CacheDatabase;
import vod.cache.VodCache;

public class KindParser {

    public JsonParser   jsonParser;
    public KindParser() {
        jsonParser = new JsonParser();
    }

    /**
     * Empty input returns before anything is built or stored; a response without "data" or
     * "category" leaves categoriesMax at 0, so nothing is inserted.
     */
    public void parseKinds(Context ctx, String xml) {
        if (TextUtils.isEmpty(xml)) {
            return;
        }

        // Gson throws on malformed JSON or on a root that is not an object, so those cases leave
        // the method by exception rather than through the null check.
        JsonObject jsonObj = jsonParser.parse(xml).getAsJsonObject();
        if (jsonObj == null) {
            return;
        }

        // Decides which half of a bilingual name is kept further down.
        boolean isCN    = LanguageUtils.getLocale(ctx).getLanguage().contains("zh");
        MLog.d("c", String.format("VODKindParser isCN=%b", isCN));
        JsonObject jDataObj         = Utils.getJsonObject(jsonObj, "data");
        JsonArray  jCategoriesArr   = (jDataObj == null ? null : Utils.getJsonArray(jDataObj, "category"));
        ArrayList<VODKind> dataKinds     = new ArrayList<>();
        /* 加一个"全部" */
        VODKind kindTmp             = new VODKind();
        kindTmp.setPid(0);
        // The synthetic kind uses kid -5 and pid 0; its paging fields start at the same values (-1
        // indexes, zero counts) as every parsed kind.
        kindTmp.setKid(-5);
        kindTmp.setName(ctx.getString(R.string.all));
        kindTmp.setUiPageIndex(-1);
        kindTmp.setCachePageMod(0);
        kindTmp.setCachePageIndex(-1);
        kindTmp.setCachePageTotalNum(0);
        kindTmp.setUiPageTotalNum(0);
        kindTmp.setTotalMovieNum(0);
        dataKinds.add(kindTmp);

        int         categoriesMax   = (jCategoriesArr == null ? 0 : jCategoriesArr.size());

        StringBuilder               translationBuf  = new StringBuilder();
        String                      xj              = ctx.getResources().getString(R.string.xj);
        for (int i = 0; i < categoriesMax; i++) {
            try {
                // A non-object element throws ClassCastException here; the catch below skips that
                // category and the loop goes on.
                JsonObject jCategoryObj = (JsonObject) jCategoriesArr.get(i);
                VODKind kind = new VODKind();

                String name = Utils.getJsonString(jCategoryObj, "name", "");
                if (name.contains(xj)) {
                    continue;
                }
                String[] nameLines = name.split("/");
                int numTmp = nameLines.length;

                // A missing pid defaults to -5 and a missing id to 0.
                kind.setPid(Utils.getJsonInt(jCategoryObj, "pid", -5));
                kind.setKid(Utils.getJsonInt(jCategoryObj, "id", 0));
                // For "A/B" a Chinese locale keeps "A" and any other keeps "B"; a name without a
                // slash is used whole, and parts after the second are ignored.
                kind.setName((numTmp > 1 ? nameLines[isCN ? 0 : 1] : nameLines[0]));

                translationBuf.append(kind.getName()).append("\n");
                kind.setUiPageIndex(-1);
                kind.setCachePageMod(0);
                kind.setCachePageIndex(-1);
                kind.setCachePageTotalNum(0);
                kind.setUiPageTotalNum(0);
                kind.setTotalMovieNum(0);

                dataKinds.add(kind);
                MLog.d("c", kind.toString());
            } catch (Exception ignored) {
            }
        }

        // This tests the raw category count, not the kinds added, so a response whose categories
        // were all skipped still inserts the "all" row by itself.
        if (categoriesMax > 0) {
            VodCache vodCache = VodCache.getInstance();

            ((CacheDatabase) vodCache.dataDb).daoSession.getVODKindDao().insertInTx(dataKinds);
            vodCache.detachKinds();
        }

    }

}
