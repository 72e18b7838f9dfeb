/*
 * Turns the "area" and "language" string lists under a JSON "data" object into VODKind rows and
 * stores them through VodCache. When translation is enabled, each name is first looked up in the
 * local translation table for the device language. A hit replaces the name at once, and a miss is
 * batched into newline-separated text that goes to GoogleTranslationer after both lists are read.
 * Online results are merged into one map and applied to the kinds by name just before the single
 * insertKinds call, so nothing is stored until every request has returned.
 */
package app.vod.translation;

import android.content.Context;
import android.text.TextUtils;

import com.rendara.utils.Utils;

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
import com.utils.AppMain;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import app.data.vod.VodCache;
import app.lang.LanguageUtils;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.Map;

/**
 * 将地区、语言翻译后保存
 */
public class AreaLanguageKindSaver {

	public void saveKinds(Context context, String jsonString){
		if (TextUtils.isEmpty(jsonString))
			return;

		// Gson throws on malformed JSON, and nothing here catches it, so the exception reaches the
		// caller.
		JsonElement jsonRoot = JsonParser.parseString(jsonString);
		JsonObject rootData = null;
		if (jsonRoot != null && jsonRoot.isJsonObject()) {
			rootData = jsonRoot.getAsJsonObject();
		}
		if (rootData == null)
			return;

		JsonObject data = Utils.getJsonObject(rootData, "data");
		if (data == null)
			return;

		VodCache dataCache = VodCache.getInstance();
		ArrayList<VODKind> areaKinds = new ArrayList<VODKind>();
		//接下来是翻译处理了
		ArrayList<StringBuilder> googleTranslationListCH = new ArrayList<StringBuilder>();
		ArrayList<StringBuilder> googleTranslationListLC = new ArrayList<StringBuilder>();
		//添加到参与翻译的twlist中
		StringBuilder twCH = new StringBuilder();
		StringBuilder twLC = new StringBuilder();

		// One prepared query serves every lookup in both loops: parameter 0 is the source text and
		// parameter 1 the target language, and both are reset before each unique() call.
		Query<TranslationEntry> q = TranslationDBMgr.Ins().getTranslationEntryQuery("", "");
		String dstLang = LanguageUtils.getLanguage(context);
		MLog.d("a", "dstLang=" + dstLang);

		JsonArray jsonArray = Utils.getJsonArray(data, "area");
		int len = jsonArray == null ? 0 : jsonArray.size();
		for (int i = 0; i < len; ++i) {
			// An element that is not a JSON primitive makes getAsString throw, and this loop has
			// no catch.
			String areaName = jsonArray.get(i).getAsString();
			if (!TextUtils.isEmpty(areaName)) {
				if (AppMain.getTranslateOpen()) {
					q.setParameter(0, areaName);
					q.setParameter(1, dstLang);
					TranslationEntry translationEntry = q.unique();
					if(translationEntry == null){
						if (TransUtils.isContainChinese(areaName)){
							// The length is checked before appending, so a chunk can pass 1500 by
							// one name: at 1498 characters, a 10-character name plus its newline
							// gives 1509, and the next name starts a new chunk.
							if(twCH.length() > 1500){//这里稍微提前截断
								googleTranslationListCH.add(twCH);
								twCH = new StringBuilder();
							}
							twCH.append(areaName).append("\n");
						}else if(TransUtils.isContainLowerCase(areaName)){
							if(twLC.length() > 1500){
								googleTranslationListLC.add(twLC);
								twLC = new StringBuilder();
							}
							// A missed name that passes neither check is queued nowhere and keeps
							// its source text.
							twLC.append(areaName).append("\n");
						}
					}else{
						areaName = translationEntry.getTranslationText();
					}
				}
				VODKind areaKind = new VODKind();
				// Area kinds share pid -4 with kid -2; language kinds below use the same pid with
				// kid -3.
				areaKind.setPid(-4);
				areaKind.setKid(-2);
				areaKind.setName(areaName);
				areaKinds.add(areaKind);
			}
		}

		jsonArray = Utils.getJsonArray(data, "language");
		len = jsonArray == null ? 0 : jsonArray.size();
		for (int i = 0; i < len; ++i) {
			String languageName = jsonArray.get(i).getAsString();
			if (!TextUtils.isEmpty(languageName)) {
				if (AppMain.getTranslateOpen()) {
					q.setParameter(0, languageName);
					q.setParameter(1, dstLang);
					TranslationEntry translationEntry = q.unique();
					if(translationEntry == null){
						if (TransUtils.isContainChinese(languageName)){
							if(twCH.length() > 1500){//这里稍微提前截断
								googleTranslationListCH.add(twCH);
								twCH = new StringBuilder();
							}
							twCH.append(languageName).append("\n");
						}else if(TransUtils.isContainLowerCase(languageName)){
							if(twLC.length() > 1500){
								googleTranslationListLC.add(twLC);
								twLC = new StringBuilder();
							}
							twLC.append(languageName).append("\n");
						}
					}else{
						languageName = translationEntry.getTranslationText();
					}
				}
				VODKind languageKind = new VODKind();
				languageKind.setPid(-4);
				languageKind.setKid(-3);
				languageKind.setName(languageName);
				areaKinds.add(languageKind);
			}
		}
		//接下来是翻译处理了
		if(twCH.length() > 0)
			googleTranslationListCH.add(twCH);
		// Adds the partly filled buffers, which the size checks inside the loops never add; an
		// empty buffer is skipped so no blank request is sent.
		if(twLC.length() > 0)
			googleTranslationListLC.add(twLC);
		final int chsize = googleTranslationListCH.size();
		final int lcsize = googleTranslationListLC.size();
		SimpleArrayMap translatedCache = new ArrayMap<>();
		GoogleTranslationer gt = GoogleTranslationer.Ins();
		String googleSrcLang = context.getString(R.string.google_translation_def_src_lang);
		for (int i = 0; i < chsize; i++) {
			Map<String, String> map = gt.translation(
					googleTranslationListCH.get(i).toString(),
					googleSrcLang,
					dstLang,
					"\n");
			if(map != null){
				// The cast requires the returned map to be a SimpleArrayMap; a later chunk
				// overwrites an earlier entry for the same key.
				translatedCache.putAll((SimpleArrayMap) map);
			}
		}
		for (int i = 0; i < lcsize; i++) {
			// The lowercase batch is sent with an empty source language rather than the configured
			// Chinese one.
			Map<String, String> map = gt.translation(
					googleTranslationListLC.get(i).toString(),
					"",
					dstLang,
					"\n");
			if(map != null){
				translatedCache.putAll((SimpleArrayMap) map);
			}
		}
		// With translation off, or every name resolved from the table, the map stays empty and the
		// kinds are stored as already named.
		if(translatedCache.size() > 0){
			int cnt = areaKinds.size();
			for (int i = 0; i < cnt; i++) {
				VODKind k = areaKinds.get(i);
				// Lookup uses each kind's current name; a missing or empty translation leaves the
				// name unchanged.
				String translation = (String) translatedCache.get(k.getName());
				if(!TextUtils.isEmpty(translation))
					k.setName(translation);
			}
		}
		dataCache.insertKinds(areaKinds);
	}
}
