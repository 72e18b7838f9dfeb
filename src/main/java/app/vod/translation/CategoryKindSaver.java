/*
 * Builds VODKind rows from the "category" array under a JSON "data" object and stores them through
 * VodCache, adding a hot sub-kind after each category whose have_hot is positive. A "name" may
 * hold several captions separated by "/", and the part used depends on whether translation is
 * enabled, the target language and the locale. Names that need translation are resolved from the
 * local translation table or queued into a Chinese or a lowercase batch. Each batch is sent to
 * GoogleTranslationer in one request after all entries are parsed, results are applied by name,
 * and the kinds are then inserted and detached.
 */
package app.vod.translation;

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
import com.models.vod.datas.VODKind;
import com.utils.AppMain;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import app.data.vod.VodCache;
import app.lang.LanguageUtils;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class CategoryKindSaver {
	
	public CategoryKindSaver(){
		new JsonParser();
	}

	public void saveCategories(Context context, String jsonString){
		if (TextUtils.isEmpty(jsonString))
			return;

		// getAsJsonObject throws when the root is not a JSON object, so the root must be an object
		// for the method to return normally.
		JsonObject jsonRoot = JsonParser.parseString(jsonString).getAsJsonObject();
		if (jsonRoot == null)
			return;

		//添加到参与翻译的twlist中
		StringBuilder twCH = new StringBuilder();
		StringBuilder twLC = new StringBuilder();
		// hotUse becomes the name of every hot sub-kind; below it may be replaced by a cached
		// translation or by a second resource string queued for online translation.
		String hotUse = context.getResources().getString(R.string.kind_hot);
		Query<TranslationEntry> q = TranslationDBMgr.Ins().getTranslationEntryQuery("", "");
		String dstLang = LanguageUtils.getLanguage(context);
		MLog.d("c", "dstLang=" + dstLang);
		// true when the target language is not the default destination language
		boolean reqTranslationToUse;
		if(AppMain.getTranslateOpen()){
			int dstLangIdx = 0;
			reqTranslationToUse = !dstLang.equals(context.getString(R.string.google_translation_def_dst_lang));
			// The hot label is only looked up when the target equals the default destination
			// language and matches neither Chinese variant; otherwise the kind_hot string is kept.
			if(!reqTranslationToUse
					&& !dstLang.equals(context.getString(R.string.google_translation_def_simplified_chinese_lang))
					&& !dstLang.equals(context.getString(R.string.google_translation_def_traditional_chinese_lang))){
				q.setParameter(dstLangIdx, hotUse);
				q.setParameter(dstLangIdx+1, dstLang);
				TranslationEntry translationEntry = q.unique();
				if(translationEntry == null){
					// On a cache miss the kind_hot_use_translation string is used and always
					// queued in the Chinese batch, whatever its characters.
					hotUse = context.getString(R.string.kind_hot_use_translation);
					twCH.append(hotUse).append("\n");
				}else{
					hotUse = translationEntry.getTranslationText();
				}
			}
		}else{
			reqTranslationToUse = false;
		}
		JsonObject data = Utils.getJsonObject(jsonRoot, "data");
		JsonArray jsonArray = data == null ? null : Utils.getJsonArray(data, "category");//when null, terminated and will leave the loop
		ArrayList<VODKind> kinds = new ArrayList<VODKind>();

		int len = jsonArray == null ? 0 : jsonArray.size();
		Locale locale = LanguageUtils.getLocale(context);
		MLog.d("isCN", locale.toString());
		// isCN only decides which caption is shown when translation is on, the name has several
		// parts and the target is the default destination language.
		boolean isCN = locale.getLanguage().contains("zh");
		for (int i = 0; i < len; ++i) {
			try {
				// An element that is not a JSON object throws ClassCastException here and is
				// dropped by the catch at the end of the loop.
				JsonObject kindJSON = (JsonObject) jsonArray.get(i);
				VODKind kind = new VODKind();

				String kindName = Utils.getJsonString(kindJSON, "name", "");
				// "Drama/Film" gives captionLen 2, while "/" splits to an empty array, so
				// inputArray[0] throws and the entry is skipped by the catch.
				String[] inputArray = kindName.split("/");
				int captionLen = inputArray.length;

				int hotNum = Utils.getJsonInt(kindJSON, "have_hot", 0);
				int kindParentId = Utils.getJsonInt(kindJSON, "pid", 0);
				int kindId = Utils.getJsonInt(kindJSON, "id", 0);
				int sort = Utils.getJsonInt(kindJSON, "sort", 0);
				kind.setPid(kindParentId);
				kind.setKid(kindId);
				kind.setSort(sort);
				kind.setUiPageIndex(-1);
				kind.setCachePageMod(0);
				kind.setCachePageIndex(-1);
				kind.setCachePageTotalNum(0);
				kind.setUiPageTotalNum(0);
				kind.setTotalMovieNum(0);
				kind.setHotNum(hotNum);
				if(!AppMain.getTranslateOpen()){
					if (captionLen > 1) {
						// Inside this branch translation is off, so the index is always 0 and the
						// first caption is used.
						kindName = inputArray[AppMain.getTranslateOpen() ? 1 : 0];
					} else {
						kindName = inputArray[0];
					}
				}else{//process translation
					// A single caption, or any name when the target differs from the default
					// destination language, is translated from its first caption; a multi-part
					// name with the default target picks a caption directly.
					boolean processTranslation = (captionLen == 1 || reqTranslationToUse);
					if(processTranslation){
						kindName = inputArray[0];
						q.setParameter(0, kindName);
						q.setParameter(1, dstLang);
						TranslationEntry translationEntry = q.unique();
						if(translationEntry == null){
							if (TransUtils.isContainChinese(kindName)){
								twCH.append(kindName).append("\n");
							}else if(TransUtils.isContainLowerCase(kindName)){
								twLC.append(kindName).append("\n");
							}
						}else{
							kindName = translationEntry.getTranslationText();
						}
					}else{
						if(captionLen > 1){
							// With "Drama/Film" and a locale whose language contains "zh" the name
							// is "Drama"; any other locale gives "Film".
							kindName = inputArray[isCN ? 0 : 1];
						}else{
							kindName = inputArray[0];
						}
					}
				}
				kind.setName(kindName);
				kinds.add(kind);

				if(hotNum > 0){
					// The sub-kind is added right after its parent, so it is also renamed by the
					// translation pass if its name matches a key.
					kinds.add(createSubKind(kind, hotUse));
				}else{
					MLog.d("c", kind.toString());
				}
			} catch (Exception e) {
				// malformed entries are skipped
			}
		}
		//接下来是翻译处理了
		final int size = kinds.size();
		// With no parsed kinds, nothing is translated or stored, including a queued hot label.
		if(size > 0){
			final int CHLen = twCH.length();
			final int LCLen = twLC.length();
			String googleSrcLang = context.getString(R.string.google_translation_def_src_lang);
			SimpleArrayMap translatedCache = new ArrayMap<>();
			GoogleTranslationer gt = GoogleTranslationer.Ins();
			// Unlike AreaLanguageKindSaver, each batch goes out as one request with no length
			// limit.
			if(CHLen > 0){
				Map<String, String> map = gt.translation(
						twCH.toString(),
						googleSrcLang,
						dstLang,
						"\n");
				if(map != null){
					translatedCache.putAll((SimpleArrayMap) map);
				}
			}
			if(LCLen > 0){
				Map<String, String> map = gt.translation(
						twLC.toString(),
						"",
						dstLang,
						"\n");
				if(map != null){
					translatedCache.putAll((SimpleArrayMap) map);
				}
			}

			if(!translatedCache.isEmpty()){
				for (int i = 0; i < size; i++) {
					VODKind k = kinds.get(i);
					String translation = (String) translatedCache.get(k.getName());
					if(!TextUtils.isEmpty(translation))
						k.setName(translation);
				}
			}
			VodCache dataCache = VodCache.getInstance();
			dataCache.insertKinds(kinds);
			dataCache.detachKinds();
		}
	}
	
    /**
     * Copies the paging fields and hot count of its base and makes the base's kid the parent id.
     * Every sub-kind gets the same fixed kid and sort, so sub-kinds of different categories differ
     * only by pid.
     */
    public VODKind createSubKind(VODKind base, String hotUse) {
        VODKind result = new VODKind();
        result.setPid(base.getKid());
        result.setKid(2147483643);
        result.setSort(2147483643);
        result.setName(hotUse);
        result.setUiPageIndex(-1);
        result.setCachePageMod(0);
        result.setCachePageIndex(-1);
        result.setCachePageTotalNum(0);
        result.setUiPageTotalNum(0);
        result.setTotalMovieNum(0);
        result.setHotNum(base.getHotNum());
        return result;
    }

}
