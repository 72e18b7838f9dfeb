/*
 * Parses a movie detail response and fills a VODMovieDetail with text fields, duration and page
 * labels, plus one VODMovieUrl per play URL. Both are written through the greenDAO session of the
 * VodCache database. Title, area, language, director and actor are first looked up in the local
 * translation table, and misses are joined into one newline-separated batch; the plot content is
 * looked up and sent on its own. Online translation only runs when translation is enabled, and its
 * results overwrite fields already set on the detail before the insert.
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
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.utils.AppMain;

import app.data.vod.VodCache;
import vod.cache.CacheDatabase;
import app.lang.LanguageUtils;

import org.greenrobot.greendao.query.Query;

import java.util.ArrayList;
import java.util.Map;

public class MovieDetailSaver {
	
	public JsonParser parser = new JsonParser();
	public MovieDetailSaver(){
		
	}
	/**
	 * movie supplies only the mid stamped on each URL row; an empty string, or a missing "data" or
	 * "detail" object, returns before anything is written.
	 */
	public void saveMovieDetail(Context context, VODMovie movie, String jsonString) {
		if (TextUtils.isEmpty(jsonString))
			return;

		// getAsJsonObject throws when the root is not a JSON object, so no null is returned here
		// for such input.
		JsonObject jsonRoot = this.parser.parse(jsonString).getAsJsonObject();
		if (jsonRoot == null)
			return;
		VODMovieDetail movieDetail = new VODMovieDetail();
		JsonObject data = Utils.getJsonObject(jsonRoot, "data");
		if (data == null)
			return;
		//////////添加影片信息
		JsonObject detail = Utils.getJsonObject(data, "detail");
		if (detail == null)
			return;
		VodCache dataCache = VodCache.getInstance();
		//接下来是翻译处理了
		Query<TranslationEntry> q = TranslationDBMgr.Ins().getTranslationEntryQuery("", "");
		String dstLang = LanguageUtils.getLanguage(context);
		StringBuilder twList = new StringBuilder();//添加到参与翻译的twlist中
		String movieTitle = Utils.getJsonString(detail, "title");
		String movieLang = Utils.getJsonString(detail, "language");
		String movieArea = Utils.getJsonString(detail, "area");
		String movieDirector = Utils.getJsonString(detail, "director");
		String movieContent = Utils.getJsonString(detail, "content");
		String movieActor = Utils.getJsonString(detail, "actor");
		// These table lookups run even when translation is disabled; the queued batch is then
		// never sent.
		q.setParameter(0, movieTitle);
		q.setParameter(1, dstLang);
		TranslationEntry translationEntry = q.unique();
		if(translationEntry == null){
			twList.append(movieTitle).append("\n");
		}else{
			movieTitle = translationEntry.getTranslationText();
		}
		q.setParameter(0, movieArea);
		q.setParameter(1, dstLang);
		translationEntry = q.unique();
		if(translationEntry == null){
			twList.append(movieArea).append("\n");
		}else{
			movieArea = translationEntry.getTranslationText();
		}
		q.setParameter(0, movieLang);
		q.setParameter(1, dstLang);
		translationEntry = q.unique();
		if(translationEntry == null){
			twList.append(movieLang).append("\n");
		}else{
			movieLang = translationEntry.getTranslationText();
		}
		q.setParameter(0, movieDirector);
		q.setParameter(1, dstLang);
		translationEntry = q.unique();
		if(translationEntry == null){
			twList.append(movieDirector).append("\n");
		}else{
			movieDirector = translationEntry.getTranslationText();
		}
		q.setParameter(0, movieActor);
		q.setParameter(1, dstLang);
		translationEntry = q.unique();
		if(translationEntry == null){
			twList.append(movieActor).append("\n");
		}else{
			movieActor = translationEntry.getTranslationText();
		}
		//整个content应该维持纯净性 不要与其他属性参合在一起珍惜翻译内容
		String movieContentPlay = movieContent;
		q.setParameter(0, movieContent);
		q.setParameter(1, dstLang);
		translationEntry = q.unique();
		if(translationEntry != null){
			movieContent = translationEntry.getTranslationText();
			movieContentPlay = null;
		}

		movieDetail.setTitle(movieTitle);
		movieDetail.setArea(movieArea);
		movieDetail.setLanguage(movieLang);
		movieDetail.setYear(Utils.getJsonString(detail, "year"));
		movieDetail.setDirector(movieDirector);
		movieDetail.setActor(movieActor);
		movieDetail.setContent(movieContent);
		movieDetail.setImgUrl(Utils.getJsonString(detail, "img"));
		int duration = Utils.getJsonInt(detail, "long", 0);
		// The "long" value defaults to 0 when absent and is formatted through the
		// detail_duration_fmt resource.
		movieDetail.setDuration(context.getString(R.string.detail_duration_fmt, duration));
		//////////添加影片信息

		//////////////添加影片Url信息
		ArrayList<VODMovieUrl> playUrlList = new ArrayList<VODMovieUrl>();
		// "url" is either a single string or an array of strings
		String strVal = Utils.getJsonString(detail, "url");
		if(TextUtils.isEmpty(strVal)){
			JsonArray playList = Utils.getJsonArray(detail, "url");
			int urlNum = playList == null ? 0 : playList.size();
			// A missing "url" array gives zero URL rows and no page labels.
			movieDetail.setPlayUrlNum(urlNum);
			for (int i = 0; i < urlNum; i++) {
				String urlAndName = playList.get(i).getAsString();
				VODMovieUrl vml = new VODMovieUrl();
				vml.setUrl(urlAndName);
				// urlIndex follows array order, starting at 0.
				vml.setUrlIndex(i);
				vml.setMid(movie.getMid());

				playUrlList.add(vml);
				MLog.d("b", vml.toString());
			}
		}else{
			movieDetail.setPlayUrlNum(1);
			VODMovieUrl vml = new VODMovieUrl();
			vml.setUrl(strVal);
			vml.setUrlIndex(0);
			vml.setMid(movie.getMid());
			playUrlList.add(vml);
			MLog.d("b", vml.toString());
		}
		ArrayList<String> pageList = new ArrayList<String>();
		// Each page label covers 40 URLs: 95 URLs give pageNum 2 and rest 15, so the labels are
		// "1-40", "41-80" and "81-95", while exactly 80 URLs give only the first two.
		int pageNum = movieDetail.getPlayUrlNum() / 40;
		int rest = movieDetail.getPlayUrlNum() % 40;
	    int playPageNum = (rest == 0 ? pageNum : (pageNum + 1));
	    for (int i = 0; i < pageNum; i++) {
	    	int start = i * 40;
	    	int end = start + 40;
	    	if(end > movieDetail.getPlayUrlNum())
	    		end = movieDetail.getPlayUrlNum();
	    	String newDesc = String.format("%d-%d", start+1, end);
	        pageList.add(newDesc);
		}
	    //the residue page
		for (int i = 0; i < playPageNum - pageNum; i++) {
			// This loop runs at most once, since playPageNum exceeds pageNum by 0 or 1, and labels
			// the final partial page starting at pageNum * 40.
			int start = i * 40 + pageNum * 40;
			int end = start + 40;
			if(end > movieDetail.getPlayUrlNum())
				end = movieDetail.getPlayUrlNum();
			String newDesc = String.format("%d-%d", start + 1, end);
			pageList.add(newDesc);
		}
		//////////////添加影片Url信息
		if(AppMain.getTranslateOpen()){
			String googleSrcLangCH = context.getString(R.string.google_translation_def_src_lang);
			String googleSrcLangOther = context.getString(R.string.google_translation_def_dst_lang);
			GoogleTranslationer gt = GoogleTranslationer.Ins();
			int len = twList.length();
			if(len > 0){
				String text = twList.toString();
				// The source language is chosen once for the whole batch: if any queued field
				// contains Chinese, every field is sent as Chinese, and otherwise all are sent
				// with the default destination language as source.
				boolean isTextCH = TransUtils.isContainChinese(text);
				String googleSrcLang;
				if(isTextCH)
					googleSrcLang = googleSrcLangCH;
				else
					googleSrcLang = googleSrcLangOther;
				Map<String, String> map = gt.translation(text, googleSrcLang, dstLang, "\n");
				if(map != null){
					// Results are looked up by the values now held in the field variables; an
					// empty or missing result keeps the value already set.
					String movieTitleTemp = map.get(movieTitle);
					if(!TextUtils.isEmpty(movieTitleTemp))
						movieDetail.setTitle(movieTitleTemp);
					String movieActorTemp = map.get(movieActor);
					if(!TextUtils.isEmpty(movieActorTemp))
						movieDetail.setActor(movieActorTemp);
					String movieLangTemp = map.get(movieLang);
					if(!TextUtils.isEmpty(movieLangTemp))
						movieDetail.setLanguage(movieLangTemp);
					String movieAreaTemp = map.get(movieArea);
					if(!TextUtils.isEmpty(movieAreaTemp))
						movieDetail.setArea(movieAreaTemp);
					String movieDirectorTemp = map.get(movieDirector);
					if(!TextUtils.isEmpty(movieDirectorTemp))
						movieDetail.setDirector(movieDirectorTemp);
				}
			}
			if(!TextUtils.isEmpty(movieContentPlay)){
				boolean isTextCH = TransUtils.isContainChinese(movieContentPlay);
				String googleSrcLang;
				if(isTextCH)
					googleSrcLang = googleSrcLangCH;
				else
					googleSrcLang = googleSrcLangOther;
				// Content is sent with an empty separator, so the whole text is one entry, and its
				// result is read under the google_translation_single_line_key resource string.
				Map<String, String> map = gt.translation(movieContentPlay, googleSrcLang, dstLang, "");
				if(map != null){
					if(!map.isEmpty()){
						String movieContentTemp = map.get(context.getString(R.string.google_translation_single_line_key));
						if(!TextUtils.isEmpty(movieContentTemp))
							movieDetail.setContent(movieContentTemp);
					}
				}
			}
		}
		// The detail row is inserted first, then all URL rows in one transaction.
		movieDetail.setPageTitles(pageList);
		((CacheDatabase) dataCache.dataDb).daoSession.getVODMovieDetailDao().insert(movieDetail);
		((CacheDatabase) dataCache.dataDb).daoSession.getVODMovieUrlDao().insertInTx(playUrlList);
	}
}
