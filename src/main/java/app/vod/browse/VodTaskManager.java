/*
 * Runs the video-on-demand browsing work on background threads. Most nested Runnables read or
 * refresh the local VodCache, often after fetching response text from the server through the
 * shared LinkClient, and report back by posting a Bundle or value to the caller's Handler under a
 * numeric message code. The singleton keeps each current task and its Future in paired fields, and
 * the start methods except updateFavorite cancel the previous task of the same kind before
 * submitting a new one. Tasks chain through their owner: InitKindMoviesTask and ServerScanTask
 * hand off to startMoviesScan, MoviesScanTask falls back to a ServerScanTask when the cached page
 * is empty, and FavoriteUpdateTask ends with startKindPage.
 */
package app.vod.browse;

import android.content.Context;
import android.content.res.Resources;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;

import com.android.flashTV51.R;
import com.googletranslationer.db.cls.TranslationDBMgr;
import com.googletranslationer.db.datas.TranslationEntry;
import com.rendara.data.ConditionsItem;
import com.rendara.data.OrderbyItem;
import com.rendara.data.Params;
import com.rendara.data.REGCls;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;

import app.live.ActManager;
import app.data.vod.VodCache;
import app.session.LinkClient;
import app.text.TextBuilder;
import app.vod.translation.AreaLanguageKindSaver;
import app.vod.translation.CategoryKindSaver;
import app.vod.translation.MovieDetailSaver;
import app.vod.translation.VodMovieParser;
import app.lang.LanguageUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.greenrobot.greendao.query.Query;

import vod.cache.CacheDatabase;

public class VodTaskManager {
	
	/**
	 * Current movie-page task and its Future; startMoviesScan replaces both and cancelMoviesScan
	 * releases them. The task-plus-Future pairs below follow the same pattern, so cancelling needs
	 * both the interrupt on the Future and clear() on the task.
	 */
	public MoviesScanTask moviesTask;
	public Future<?> moviesFuture;
	
	public ServerScanTask serverScanTask;
	public Future<?>serverScanFuture;
	
	public DetailScanTask detailTask;
	public Future<?> detailFuture;
	
	public PlayProgressTask progressTask;
	public Future<?> progressFuture;
	
	public KindPageTask pageTask;
	public Future<?> pageFuture;
	
	public RecommendMoviesTask recommendTask;
	public Future<?> recommendFuture;
	
	public Future<?> initKindFuture;
	public InitKindMoviesTask initKindTask;
	
	public SpeedTask speedTask;
	public Future<?> speedFuture;
	
	public KindListTask kindListTask;
	public Future<?> kindListFuture;
	
	public FilterDataTask filterTask;
	public Future<?> filterFuture;
	
	public List<Object> cachedItems = new ArrayList<Object>();
	public List<Object> pendingItems = new ArrayList<Object>();
	
	/**
	 * The category scan keeps only its Future, so scanMediaKinds can interrupt it but has no task
	 * object to clear.
	 */
	public Future<?> mediaKindsFuture;
	
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built instance; the
	 * second null test inside the lock stops two threads that both saw null from each creating a
	 * manager.
	 */
	public static volatile VodTaskManager instance;
	public static VodTaskManager getInstance() {
		if(instance == null) {
			synchronized(VodTaskManager.class) {
				if(instance == null) {
					instance = new VodTaskManager();
				}
			}
		}
		return instance;
	}
	
	/**
	 * force becomes the task's forceRefresh, which there means reuse the cached categories when
	 * any exist; false always refetches.
	 */
	public void scanMediaKinds(Context context, 
			final Handler handler, boolean force) {
		if(mediaKindsFuture != null) {
			mediaKindsFuture.cancel(true);
			mediaKindsFuture = null;
		}
		
		mediaKindsFuture = ActManager.getClient().submitTask(new ScanMediaKindsTask(this, 
				context, handler, force));
	}
	
	/**
	 * The task is cleared before its Future is cancelled, so a KindPageTask that has not begun
	 * running finds owner null and returns at once.
	 */
	public void cancelKindPage() {
		if(pageTask != null) {
			pageTask.clear();
			pageTask = null;
		}
		
		if(pageFuture != null) {
			pageFuture.cancel(true);
			pageFuture = null;
		}
	}
	
	/**
	 * cancel(true) interrupts the worker, so a task waiting in Thread.sleep ends through its catch
	 * and still runs clear() in its finally block.
	 */
	public final void cancelRecommend() {
		if(recommendFuture != null) {
			recommendFuture.cancel(true);
			recommendFuture = null;
		}
		
		if(recommendTask != null) {
			recommendTask.clear();
			recommendTask = null;
		}
	}
	
	public void cancelMoviesScan() {
		if(moviesFuture != null) {
			moviesFuture.cancel(true);
			moviesFuture = null;
		}
		
		if(moviesTask != null) {
			moviesTask.clear();
			moviesTask = null;
		}
	}
	
	/**
	 * Called by MoviesScanTask just before it submits a replacement ServerScanTask, so at most one
	 * server fetch is tracked per manager.
	 */
	public void cancelServerScan() {
		if(serverScanFuture != null) {
			serverScanFuture.cancel(true);
			serverScanFuture = null;
		}
		
		if(serverScanTask != null) {
			serverScanTask.clear();
			serverScanTask = null;
		}
	}
	
	/**
	 * clear() sets bRunning false, which the speed loop tests once per second, and cancel(true)
	 * interrupts a sleep already in progress.
	 */
	public void cancelSpeed() {
		if(speedTask != null) {
			speedTask.clear();
			speedTask = null;
		}
		
		if(speedFuture != null) {
			speedFuture.cancel(true);
			speedFuture = null;
		}
	}
	
	/**
	 * The assignment inside the submitTask call stores the new task in kindListTask in the same
	 * statement that submits it.
	 */
	public void loadKindList(Context context, Handler handler, VODKind kind) {
		if(kindListTask != null) {
			kindListTask.clear();
			kindListTask = null;
		}
		if(kindListFuture != null) {
			kindListFuture.cancel(true);
			kindListFuture = null;
		}
		kindListFuture = ActManager.getClient().submitTask(kindListTask
				= new VodTaskManager.KindListTask(this, context, handler, kind));
	}
	
	public void cancelInitKind() {
		if(initKindFuture != null) {
			initKindFuture.cancel(true);
			initKindFuture = null;
		}
		if(initKindTask != null) {
			initKindTask.clear();
			initKindTask = null;
		}
	}
	
	/**
	 * Cancelling first lets a newer kind selection supersede an older one; mode and extra pass
	 * through unchanged and later reach startMoviesScan.
	 */
	public void startInitKindMovies(VODKind kind, Context context, Handler handler,
			int mode, String extra) {
		cancelInitKind();
		initKindFuture = ActManager.getClient().submitTask(initKindTask
				= new InitKindMoviesTask(this, kind, context, handler, mode, extra));
	}
	
	/**
	 * first moves toward the previous page and force stops the server fallback on an empty page;
	 * InitKindMoviesTask calls this with force false, ServerScanTask with force true.
	 */
	public void startMoviesScan(VODKind kind, Context context, 
			boolean first, boolean force, Handler handler,
			int mode, String extra) {
		cancelMoviesScan();
		moviesFuture = ActManager.getClient().submitTask(moviesTask
				= new MoviesScanTask(this, kind, context, first, force, handler, mode, extra));
	}
	
	/**
	 * first becomes KindPageTask's forward flag, so true moves one page back.
	 */
	public void startKindPage(Context context, Handler handler, VODKind kind, boolean first, boolean force) {
		cancelKindPage();
		pageFuture = ActManager.getClient().submitTask(pageTask
				= new KindPageTask(this, context, kind, handler, first, force));
	}
	
	/**
	 * No field tracks this task, so a favorite or history update cannot be cancelled and may
	 * overlap another.
	 */
	public void updateFavorite(Context context, VODKind kind, VODMovie movie, 
			boolean fav, boolean bIsFav, Handler handler) {
		ActManager.getClient().submitTask(new FavoriteUpdateTask(this, context, kind, movie,
				fav, bIsFav, handler));
	}
	
	/**
	 * Serves the short list kept under pid 2147483644 for kind's kid: it reads page 0 from the
	 * cache, and when fewer than three movies are there it fetches the three newest movies of the
	 * kind from the server, stores them under that pid, rereads, and posts the list as message 30.
	 */
	public static class RecommendMoviesTask implements Runnable {
		public Context context;
		public VODKind kind;
		public Handler handler;
		public RecommendMoviesTask(Context context, VodTaskManager hostCls, VODKind kind, 
				Handler handler) {
			this.context = context;
			this.kind = kind;
			this.handler = handler;
		}
		
		public void clear() {
			context = null;
			kind = null;
			handler = null;
		}
		
		@Override
		public void run() {
			try {
				int kidOld = kind.getKid();
				
				VodCache dbCls = VodCache.getInstance();
				
				ArrayList<VODMovie> vodMovies = (ArrayList<VODMovie>)dbCls.queryMoviesPage(
						2147483644, kidOld, 0);
				
				boolean reloaded = false;
				// Null or fewer than three cached movies trigger the refetch; with three or more
				// the cached list is sent unchanged.
				if(vodMovies == null || vodMovies.size() < 3) {
					LinkClient client = ActManager.getClient();
				
					REGCls regCls = client.buildRegCls("1-1-13");
				
					Params params = regCls.getParams();
				
					params.setGet("list");
					params.setCategory(kidOld);
					params.setPage(1);
					params.setNumber(3);
				
					params.addOrderBy(new OrderbyItem("ctime", "desc"));
				
					// retry up to three more times on an empty response
					int i = 0;
					String rVal = null;
					do {
						rVal = client.requestDataWith(
								"1-1-13", regCls);
					} while(TextUtils.isEmpty(rVal) && i++ < 3);
				
					// Old rows under this pid and kid are deleted before parsing, so the reread
					// returns only what the parser stores from this reply.
					dbCls.deleteMoviesByPidKid(
							2147483644, kidOld);
					
					dbCls.detachDataMovies();
				
					// kind's pid is set to 2147483644 only while kind is handed to the parser,
					// then restored, so the caller's VODKind ends with its own pid.
					int pidOld = kind.getPid();
					kind.setPid(2147483644);
				
					VodMovieParser movieParser = new VodMovieParser();
					movieParser.parse(context, rVal, kind, true);
					movieParser.clear();
				
					kind.setPid(pidOld);
					
					dbCls.detachKinds();
					
					vodMovies = (ArrayList<VODMovie>)dbCls.queryMoviesPage(
							2147483644, kidOld, 0);
					reloaded = true;
				}
				
				// When the refetch ran, the list sent is the reread one, which may still be null
				// or hold fewer than three movies.
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList(context.getString(
						R.string.load_datas), 
						vodMovies);
				
				Utils.sendMsg(handler, bundle, 30);
				
				if(reloaded) {
					Thread.sleep(1);
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				clear();
			}
		}
		
	}
	
	/**
	 * Reads from the cache the kinds stored with a pid equal to this kind's kid and posts them as
	 * message 29 under the load_datas key.
	 */
	public static class KindListTask implements Runnable {
		public Handler handler;
		public VODKind kind;
		public Context context;
		public KindListTask(VodTaskManager host, Context context, Handler handler, VODKind kind) {
			this.handler = handler;
			this.kind = kind;
			this.context = context;
		}
		
		public void clear() {
			handler = null;
			kind = null;
			context = null;
		}
		
		@Override
		public void run() {
			try {
				VodCache db = VodCache.getInstance();
				ArrayList<VODKind> kinds = 
						(ArrayList<VODKind>) db.queryKindsByPid(kind.getKid());
				
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList(context.getString(
						R.string.load_datas), kinds);
				Utils.sendMsg(handler, bundle, 29);
				Thread.sleep(1);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				clear();
			}
		}
	}
	
	/**
	 * Samples the device's total received bytes about once a second and posts a download-rate text
	 * as message 37 until clear() sets bRunning false.
	 */
	public static class SpeedTask implements Runnable {
		public boolean bRunning;
		public Handler handler;
		public SpeedTask(VodTaskManager host, Handler handler) {
			this.handler = handler;
		}
		
		public void clear() {
			bRunning = false;
			handler = null;
		}
		
		@Override
		public void run() {
			try {
				bRunning = true;
				StringBuilder sb = new StringBuilder();
				// LastBytes and lastTime start at 0, so the first pass compares against zero. Deltas
				// between real samples begin after the first sleep.
				long lastBytes = 0;
				long lastTime = 0;
				while(bRunning) {
					long totalBytes = TrafficStats.getTotalRxBytes();
					long now = System.currentTimeMillis();
					
					// keep the previous text when nothing was received or no time passed
					if(totalBytes - lastBytes != 0 && now - lastTime != 0) {
						// clear
						sb.setLength(0);
						
						// The rate is computed in bytes per millisecond and then scaled by
						// 1000/1024 to KB/s, with integer division at each step. Example:
						// 2,048,000 bytes over 1000 ms give 2048 bytes/ms, then 2000 KB/s; that is
						// at least 1000, so 2000/1024 = 1.953125 is shown as 1.95MB/S.
						long speed = totalBytes - lastBytes;
						speed = speed / (now - lastTime);
						speed = speed * 1000 / 1024;
						
						// Small deltas truncate to zero: 500 bytes over 1000 ms give 0 bytes/ms
						// and the text 0KB/S.
						if(speed < 1000) {
							sb.append(speed);
							sb.append("KB/S");
						} else {
							DecimalFormat decimal = new DecimalFormat("#.##");
							sb.append(decimal.format((double)speed / 1024D));
							sb.append("MB/S");
						}
					}
					
					MLog.d("a", "SpeedTask " + sb);
					
					// The text is sent on every pass, so the previous rate is repeated when no new
					// one was computed, and an empty string goes out while none has been.
					Utils.sendMsg(handler, sb.toString(), 37);
					
					Thread.sleep(1000);
					
					// The sample is stored after the sleep, so each delta spans the one-second
					// sleep plus the time the loop itself takes.
					lastTime = now;
					lastBytes = totalBytes;
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				clear();
			}
		}
		
	}
	
	/**
	 * Prepares a kind for display: makes sure its row exists in the cache, fetches page 1 of its
	 * movies with a query chosen by its ids, replaces the cached movies for its pid and kid with
	 * the parsed reply, then starts a MoviesScanTask to show them.
	 */
	public static class InitKindMoviesTask implements Runnable {
		
		public Context context;
		public VODKind kind;
		public Handler handler;
		public VodTaskManager owner;
		public int mode;
		public String extra;
		public InitKindMoviesTask(VodTaskManager owner, VODKind kind, Context context, 
				Handler handler, int mode, String extra) {
			this.owner = owner;
			this.kind = kind;
			this.handler = handler;
			this.mode = mode;
			this.extra = extra;
			this.context = context;
		}
		
		public void clear() {
			handler = null;
			kind = null;
			owner = null;
			context = null;
		}
		
		@Override
		public void run() {
			// A task cleared before it starts finds owner null and does nothing.
			if(owner == null) return;
			
			try {
				long startTime = System.currentTimeMillis();
				
				VodCache dbCls = VodCache.getInstance();
				
				LinkClient client = ActManager.getClient();
				
				int pidOld = kind.getPid();
				int kidOld = kind.getKid();
				
				VODKind kindTemp = dbCls.findKind(pidOld, kidOld);
				
				String strHot = context.getString(R.string.hot_search);
				boolean bHotSearch = kind.getName().equals(strHot);
				
				// A missing row is inserted from kind itself, and a row whose name differs is
				// updated from kind, so kindTemp, the object handed to the parser, carries the
				// caller's name. A failed insert is only logged and the fetch continues.
				if(kindTemp == null) {
					kindTemp = kind;
					try {
						((CacheDatabase) dbCls.dataDb).daoSession
							.getVODKindDao().insert(kindTemp);
					} catch(Exception e) {
						e.printStackTrace();
					}
				} else if(!kindTemp.getName().equals(kind.getName())) {
					kindTemp = kind;
					
					dbCls.updateKind(kind);
				}
				
				REGCls regCls = client.buildRegCls("1-1-13");
				Params params = regCls.getParams();
				
				params.setGet("list");
				
				// kid -1 is a name search: unless the kind is the hot-search entry, its name is
				// matched with LIKE against letter in modes 0 and 1 or title in mode 2. Any other
				// mode, or the hot-search entry, adds no condition. Example: name ab in mode 2
				// sends title like %ab%.
				if(kidOld == -1) {
					if(!bHotSearch) {
						switch(mode) {
						case 0:
						case 1:
							params.addCondition(new ConditionsItem("letter", "like", 
									"%" + kind.getName() + "%"));
							break;
						case 2:
							params.addCondition(new ConditionsItem("title", "like", 
									"%" + kind.getName() + "%"));
							break;
						}
					}
					
					params.setNumber(80);
				} else if(pidOld == -4) {
					String strAll = context.getString(R.string.all);
					
					params.setCategory(Integer.valueOf(extra));
					
					String year, area, language;
					String[] strings = kind.getName().split("[|]");
					area = strings[1];
					language = strings[2];
					year = strings[3];
					
					if(!area.equals(strAll)) {
						// FilterDataTask replaces area and language names with getTranslationText;
						// here an entry found for the name and current language supplies
						// getSrcText, and that is the text sent in the condition.
						TranslationEntry trans = TranslationDBMgr.Ins()
								.queryTranslationEntryTrans(area, LanguageUtils.getLanguage(context));
						if(trans != null) {
							area = trans.getSrcText();
						}
						params.addCondition(new ConditionsItem("area", "in", area));
					}
					if(!language.equals(strAll)) {
						TranslationEntry trans = TranslationDBMgr.Ins()
								.queryTranslationEntryTrans(language, LanguageUtils.getLanguage(context));
						if(trans != null) {
							language = trans.getSrcText();
						}
						
						params.addCondition(new ConditionsItem("language", "in", language));
					}
					if(!year.equals(strAll)) {
						params.addCondition(new ConditionsItem("year", "in", year));
					}
					params.setNumber(100);
				} else {
					// pid 2147483646 queries by its own kid and kid 2147483643 by its pid as the
					// category; both take getHotNum() movies, newest first. Any other kind takes
					// 100 movies, newest first.
					if(pidOld == 2147483646) {
						params.setCategory(kidOld);
						
						params.setNumber(kind.getHotNum());
						
						params.addOrderBy(new OrderbyItem("ctime", "desc"));
					} else if(kidOld == 2147483643) {
						params.setCategory(pidOld);
						
						params.setNumber(kind.getHotNum());
						
						params.addOrderBy(new OrderbyItem("ctime", "desc"));
					} else {
						params.setCategory(kidOld);
						
						params.setNumber(100);
						
						params.addOrderBy(new OrderbyItem("ctime", "desc"));
					}
				}
				
				// The retry loop makes at most four requests in all and stops at the first
				// non-empty reply; when all four are empty, the empty rVal still goes to the
				// parser.
				int i = 0;
				params.setPage(1);
				String rVal = null;
				do {
					rVal = client.requestDataWith(
							"1-1-13", regCls);
				} while(TextUtils.isEmpty(rVal) && i++ < 3);
				
				// The delete runs whatever the reply was, so afterwards the cache for this pid and
				// kid holds only what the parser stores from rVal.
				dbCls.deleteMoviesByPidKid(pidOld, kidOld);
				
				dbCls.detachDataMovies();
				
				VodMovieParser parser = new VodMovieParser();
				parser.parse(context, rVal, kindTemp, true);
				parser.clear();
				
				// With force false, an empty cached page makes the started scan fall back to a
				// ServerScanTask; startMoviesScan also cancels any scan already running.
				owner.startMoviesScan(kind, context, false, 
						false, handler, mode, extra);
				
				long endTime = System.currentTimeMillis();
				MLog.d("a", String.format("InitCkindMoviesTask cost %d ms", endTime - startTime));
				
				Thread.sleep(1);
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				clear();
			}
		}
		
	}
	
	/**
	 * Adds or removes one movie in favorites or history, or clears the whole list when movie is
	 * null, then redisplays the current page through startKindPage when a handler was given.
	 */
	public static class FavoriteUpdateTask implements Runnable {
		public Handler handler;
		public VODKind kind;
		public VODMovie movie;
		public VodTaskManager owner;
		public boolean fav;
		public boolean bIsFav;
		public Context context;
		
		public FavoriteUpdateTask(VodTaskManager hostCls, Context context, 
				VODKind kind, VODMovie movie, boolean fav, 
				boolean bIsFav, Handler handler) {
			this.owner = hostCls;
			this.kind = kind;
			this.handler = handler;
			this.fav = fav;
			this.movie = movie;
			this.bIsFav = bIsFav;
			this.context = context;
		}
		
		public void clear() {
			handler = null;
			owner = null;
			kind = null;
			movie = null;
			context = null;
		}
		
		@Override
		public void run() {
			try {
				VodCache dbCls = VodCache.getInstance();
				
				// With a kind, the list is chosen by comparing its name with the fav_jl string,
				// and the bIsFav given to the constructor is ignored; without a kind, that
				// constructor flag decides. In both branches fav true adds or saves the movie and
				// false removes it.
				if(kind != null){
					boolean bIsFav = 
							kind.getName().equals(context.getString(R.string.fav_jl));
					
					if(movie == null) {
						if(bIsFav) {
							dbCls.clearFavorites();
						} else {
							dbCls.clearHistory();
						}
					} else if(bIsFav) {
						if(fav) {
							dbCls.addFavorite(movie);
						} else {
							dbCls.removeFavorite(movie);
						}
					} else {
						if(fav) {
							dbCls.saveHistory(movie);
						} else {
							dbCls.removeHistory(movie);
						}
					}
				
					// force true makes KindPageTask redisplay the current page, clamped to the new
					// page count, instead of moving one page.
					if(handler != null) {
						owner.startKindPage(context, handler, kind, false, true);
					}
				} else {
					boolean bIsFav = this.bIsFav;
					
					if(movie == null) {
						if(bIsFav) {
							dbCls.clearFavorites();
						} else {
							dbCls.clearHistory();
						}
					} else if(bIsFav) {
						if(fav) {
							dbCls.addFavorite(movie);
						} else {
							dbCls.removeFavorite(movie);
						}
					} else {
						if(fav) {
							dbCls.saveHistory(movie);
						} else {
							dbCls.removeHistory(movie);
						}
					}
					
					if(handler != null) {
						owner.startKindPage(context, handler, kind, false, true);
					}
				
				}
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				clear();
			}
		}
		
	}
	
	/**
	 * Moves a kind's display one page back (first true) or forward, working from the cache. It
	 * posts a delayed edge tip and stops when already at the first or last page. Otherwise it
	 * reads the neighbouring page: an empty page with force false hands off to a ServerScanTask,
	 * and a found page (or any page under force) becomes the new UI index and is posted as message
	 * 30 with kind and page text.
	 */
	public static class MoviesScanTask implements Runnable {
		public Context context;
		public VODKind kind;
		public Handler handler;
		public Class clazz;
		public boolean first;
		public boolean force;
		public VodTaskManager owner;
		public int mode;
		public String extra;
		public MoviesScanTask(VodTaskManager host, VODKind kind, Context context, 
				boolean first, boolean force, Handler handler, int mode, String extra) {
			this.owner = host;
			this.kind = kind;
			this.first = first;
			this.force = force;
			this.handler = handler;
			this.mode = mode;
			this.extra = extra;
			this.context = context;
		}
		
		public void clear() {
			context = null;
			handler = null;
			clazz = null;
			kind = null;
			owner = null;
		}
		
		@Override
		public void run() {
			// A task cleared by cancelMoviesScan before it starts finds owner null and loads
			// nothing.
			if(owner == null) return;
			
			try {
				final int EMPTY_PAGE_INDEX = -1;
				Resources res = context.getResources();
				
				// Removes any queued message 33, the delayed edge tip posted below, so a tip from
				// an earlier scan does not show after this one.
				Utils.removeMsg(handler, 33);
				
				VodCache dbCls = VodCache.getInstance();
				
				long firstTime = System.currentTimeMillis();
				
				int pid = kind.getPid();
				int kid = kind.getKid();
				
				VODKind kindDB = dbCls.findKind(pid, kid);
				
				// check the top and bottom is showing in current kind
				int totalNum = kindDB.getTotalMovieNum();
				int cachePageIndex = kindDB.getUiPageIndex();
				// Edge checks run only when the kind has movies: index 0 going back is the first
				// page, and an index equal to the page total minus one going forward is the last.
				// Example: 5 pages, index 4, first false gives 4 + 1 == 5, so the last-page tip is
				// sent.
				if(totalNum > 0) {
					if(cachePageIndex == 0 && first) {
						MLog.e("a", "first page, needn't load data again");
						// first page toast tips
						Bundle bundle = new Bundle();
						bundle.putString(context.getString(R.string.info_key), 
								context.getString(R.string.first_page_tips));
						int[] params = new int[]{Gravity.TOP | Gravity.RIGHT, 
								(int)res.getDimension(R.dimen.vod_main_movie_first_page_tips_xoffset), 
								(int)res.getDimension(R.dimen.vod_main_movie_first_page_tips_yoffset),
								(int)res.getDimension(R.dimen.vod_main_movie_page_tips_textsize)};
						bundle.putIntArray(context.getString(R.string.toast_params_key), params);
						// The 200 ms delay leaves room for the removeMsg at the start of a
						// following scan to withdraw the tip.
						Utils.sendMsg(handler, bundle, 
								33, 200L);
						return;
					} else if(cachePageIndex + 1 == kindDB.getUiPageTotalNum() 
							&& !first) {
						MLog.e("a", "last page, needn't load data again");
						// last page
						Bundle bundle = new Bundle();
						bundle.putString(context.getString(R.string.info_key), 
								context.getString(R.string.last_page_tips));
						int[] params = new int[]{Gravity.BOTTOM | Gravity.RIGHT, 
								(int)res.getDimension(R.dimen.vod_main_movie_last_page_tips_xoffset), 
								(int)res.getDimension(R.dimen.vod_main_movie_last_page_tips_yoffset), 
								(int)res.getDimension(R.dimen.vod_main_movie_page_tips_textsize)};
						bundle.putIntArray(context.getString(R.string.toast_params_key), params);
						Utils.sendMsg(handler, bundle, 
								33, 200L);
						return;
					}
				}
				
				// last and top page is first need get data
				int uiPageIndex = kindDB.getUiPageIndex();
				int tempUiPageIndex = uiPageIndex;
				// Example: stored index 2 gives 1 when first is true and 3 otherwise.
				tempUiPageIndex += first ? -1 : 1;
				
				MLog.d("a", String.format("uiPageIndex=%d", tempUiPageIndex));
				
				// get data from db
				ArrayList<VODMovie> vodMovies = (ArrayList<VODMovie>) dbCls.queryMoviesPage(
						pid, kid, tempUiPageIndex);
				
				int movieCountMaybe = vodMovies == null ? 0 : vodMovies.size();
				
				Bundle bundle = new Bundle();
				
				
				// An empty page without force goes to the server and leaves the UI index
				// unchanged. ServerScanTask calls back with force true, and under force this
				// branch is never taken, so the two tasks cannot hand off to each other endlessly.
				if(movieCountMaybe == 0 && !force) {
					owner.cancelServerScan();
					owner.serverScanFuture = ActManager.getClient().submitTask(
							owner.serverScanTask = 
							new ServerScanTask(owner, kind, context, first, 
							handler, mode, extra));
				} else {
					// The caller's kind and the stored row both take the new index, so the next
					// scan steps on from here.
					kind.setUiPageIndex(tempUiPageIndex);
					kindDB.setUiPageIndex(tempUiPageIndex);
					dbCls.updateKind(kindDB);
					
					totalNum = kindDB.getTotalMovieNum();
					
					// The root kind is looked up under pid 0: by kid when pid is 2147483646,
					// otherwise by pid. Only the last branch below uses it.
					VODKind rootKind = 2147483646 == pid ? 
							dbCls.findKind(0, kid) :
							dbCls.findKind(0, pid);
					
					String kindInfo = null;
					String pageInfo = null;
					if(kid == -1) {
						String strHot = context.getString(R.string.hot_search);
						if(kind.getName().equals(strHot)) {
							kindInfo = context.getString(R.string.hot_search_fmt, 
									totalNum);
						} else {
							kindInfo = context.getString(R.string.search_kind_fmt, 
									TextUtils.isEmpty(extra) ? 
											kind.getName():extra, 
									totalNum);
						}
						// Page text is one-based, so stored index 2 of 7 pages gives 3 and 7. With
						// no movies, EMPTY_PAGE_INDEX -1 turns the first number into 0.
						pageInfo = context.getString(R.string.main_page_fmt, 
								(totalNum > 0 ? kindDB.getUiPageIndex() : EMPTY_PAGE_INDEX) + 1, 
								kindDB.getUiPageTotalNum());
					} else if(kid == -4) {
						String strAll = context.getString(R.string.all);
						
						StringBuilder sb = new StringBuilder();
						String[] strings = kind.getName().split("[|]");
						for(String string : strings) {
							if(!string.equals(strAll)) {
								sb.append(string).append("|");
							}
						}
						
						if(sb.length() == 0) {
							sb.append(context.getString(R.string.all));
						} else {
							int index = sb.lastIndexOf("|");
							if(index > 0) {
								sb.deleteCharAt(index);
							}
						}
						kindInfo = context.getString(R.string.filter_kind_fmt, sb, 
								totalNum);
						pageInfo = context.getString(R.string.main_page_fmt, 
								(totalNum > 0 ? kindDB.getUiPageIndex() : EMPTY_PAGE_INDEX) + 1, 
								kindDB.getUiPageTotalNum());
					} else {
						kindInfo = context.getString(
								R.string.main_kind_fmt, 
								rootKind.getName(), 
								kindDB.getName(), 
								totalNum);
						pageInfo = context.getString(R.string.main_page_fmt, 
								(totalNum > 0 ? kindDB.getUiPageIndex() : EMPTY_PAGE_INDEX) + 1, 
								kindDB.getUiPageTotalNum());
					}
					
					bundle.putParcelableArrayList(context.getString(
							R.string.load_datas), vodMovies);
					bundle.putString(context.getString(R.string.page_info_key), pageInfo);
					bundle.putString(context.getString(R.string.kind_info_key), kindInfo);
					Utils.sendMsg(handler, bundle, 30);
				}
				
				long nextTime = System.currentTimeMillis();
				MLog.d("a", String.format("ScanMoviesTask cost %d ms", nextTime - firstTime));
				Thread.sleep(1);
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				clear();
			}
		}
		
	}
	
	/**
	 * Loads the kind tree. It optionally wipes the cache and refetches the categories, fetches the
	 * area and language tags when a refresh ran or no pid -4 kinds are cached, then posts the root
	 * kinds, pid 0, as message 28.
	 */
	public static class ScanMediaKindsTask implements Runnable {
		
		public Context context;
		public Handler handler;
		public VodTaskManager owner;
		public boolean forceRefresh;
		
		public ScanMediaKindsTask(VodTaskManager hostCls, Context context,
				Handler handler, boolean force) {
			this.owner = hostCls;
			this.handler = handler;
			this.context = context;
			this.forceRefresh = force;
		}
		
		public void clear() {
			handler = null;
			context = null;
			owner = null;
		}
		
		@Override
		public void run() {
			TextBuilder.newBuilder("ScanMediaKindsForServerTask hostCls=").append(owner).toString();
			
			if(owner == null) {
				return ;
			}
			
			String rVal = null;
			int i = 0;
			
			try {
				VodCache dbCls = VodCache.getInstance();
				
				// refresh starts true, and forceRefresh only turns it off when kinds are already
				// cached. So force true reuses an existing cache, while false always refetches.
				boolean refresh = true;
				if(forceRefresh) {
					if((int) ((CacheDatabase) dbCls.dataDb).daoSession
							.getVODKindDao().queryBuilder().count() > 0) {
						refresh = false;
					}
				}
				
				// A refresh deletes every kind and every movie row, so every cached page has to be
				// fetched again afterwards.
				if(refresh) {
					// delete old data
					((CacheDatabase) dbCls.dataDb).daoSession.getVODKindDao().deleteAll();
					((CacheDatabase) dbCls.dataDb).daoSession.getVODMovieDao().deleteAll();
				}
				
				dbCls.detachKinds();
				dbCls.detachDataMovies();
				
				LinkClient client = ActManager.getClient();
				REGCls regCls = null;
				Params params = null;
				
				// cat from remote server
				if(refresh) {
					regCls = client.buildRegCls("1-1-13");
					params = regCls.getParams();
					params.setGet("category");
					params.addOrderBy(new OrderbyItem("sort", "asc"));
					
					rVal = null;
					i = 0;
					do {
						rVal = client.requestDataWith("1-1-13", 
								regCls);
					} while(TextUtils.isEmpty(rVal) && i++ < 3);
					
					MLog.d("a", String.format("ScanMediaKindsForServerTask rVal=%s", rVal));
					
					CategoryKindSaver kindParser = new CategoryKindSaver();
					kindParser.saveCategories(context, rVal);
				}
				
				// The root kinds are read after the category save, so the list posted reflects the
				// freshly saved categories.
				ArrayList<VODKind> vodKinds = 
						(ArrayList<VODKind>) VodCache.getInstance().queryKindsByPid(0);
				
				MLog.d("a", "ScanMediaKindsForServerTask vodKinds=" + vodKinds);
						
				// filter
				if(refresh || // refresh, no kinds, filter not exists
						dbCls.countKinds(-4) <= 0) {
					// area, language
					regCls = client.buildRegCls("1-1-13");
					params = regCls.getParams();
					params.setGet("tag");
					params.addOrderBy(new OrderbyItem("sort", "asc"));
					// i is reset so the tag fetch gets its own four tries; rVal still holds the
					// category reply until the first request overwrites it.
					i = 0;
					do {
						rVal = client.requestDataWith("1-1-13", 
								regCls);
					} while(TextUtils.isEmpty(rVal) && i++ < 3);
					
					AreaLanguageKindSaver kindParser = new AreaLanguageKindSaver();
					kindParser.saveKinds(context, rVal);
				}
				
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList(context.getString(
						R.string.load_datas), vodKinds);
				Utils.sendMsg(handler, bundle, 28);
				
				Thread.sleep(1);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				clear();
			}
		}
	}
	
	/**
	 * Fetches a kind's movies from the server into the cache, one page per pass, and keeps going
	 * while the parser reports new cached data. It then saves the kind row and, if the UI page
	 * index read back matches, reruns MoviesScanTask with force true to show the result.
	 */
	public static class ServerScanTask implements Runnable {
		public VODKind kind;
		public Handler handler;
		public boolean first;
		public VodTaskManager owner;
		public int mode;
		public String extra;
		public Context context;
		
		public ServerScanTask(VodTaskManager host, VODKind kind, Context context, boolean first, 
				Handler handler, int mode, String extra) {
			this.owner = host;
			this.kind = kind;
			this.first = first;
			this.handler = handler;
			this.mode = mode;
			this.extra = extra;
			this.context = context;
		}
		
		public void clear() {
			handler = null;
			kind = null;
			owner = null;
			context = null;
		}
		
		@Override
		public void run() {
			try {
				long startTime = System.currentTimeMillis();
				
				VodCache dbCls = VodCache.getInstance();
				int pidOld = kind.getPid();
				int kidOld = kind.getKid();
				VODKind kindDB = null;
				int tempUiPageIndex = 0;
				int cachePageIndex = 0;
				
					REGCls regCls = null;
					Params params = null;
					LinkClient client = ActManager.getClient();
					String rVal = null;
					
					// the retry budget is shared by all pages of this scan
					int i = 0;
					
					VodMovieParser parser = new VodMovieParser();
					
					boolean cache = false;
					do {
						kindDB = dbCls.findKind(pidOld, kidOld);
						
						cachePageIndex = kindDB.getCachePageIndex();
						
						// The stored cache page index is floored at 0 and then moved by one.
						// Example: stored 3 gives 2 when first and 4 otherwise; stored -1 or 0
						// gives -1 or 1.
						tempUiPageIndex = cachePageIndex > 0 ? cachePageIndex : 0;
						tempUiPageIndex += first ? -1 : 1;
						
						// Continue in a do-while jumps to the while(cache) test. A page past
						// getCachePageTotalNum() therefore sends no request, and cache is cleared
						// first so the loop ends there.
						if(tempUiPageIndex > kindDB.getCachePageTotalNum()) {
							cache = false;
							continue;
						}
						
						regCls = client.buildRegCls("1-1-13");
						
						params = regCls.getParams();
						
						params.setGet("list");
						
						// The query follows InitKindMoviesTask, with two differences: the
						// hot-search test reads kindDB's name, and only the plain-category branch
						// adds newest-first ordering.
						if(kidOld == -1) {
							String strHot = context.getString(
									R.string.hot_search);
							
							if(!kindDB.getName().equals(strHot)) {
								switch(mode) {
								case 0:
								case 1:
									params.addCondition(new ConditionsItem("letter", "like", 
											"%" + kind.getName() + "%"));
									break;
								case 2:
									params.addCondition(new ConditionsItem("title", "like", 
											"%" + kind.getName() + "%"));
									break;
								}
							}
							
							params.setNumber(80);
						} else if(kind.getPid() == -4) {
							String strAll = context.getString(R.string.all);
							
							params.setCategory(Integer.valueOf(extra));
							
							String year, area, language;
							String[] strs = kind.getName().split("[|]");
							area = strs[1];
							language = strs[2];
							year = strs[3];
							
							if(!area.equals(strAll)) {
								TranslationEntry trans = TranslationDBMgr.Ins()
										.queryTranslationEntryTrans(area, LanguageUtils.getLanguage(context));
								if(trans != null) {
									area = trans.getSrcText();
								}
								params.addCondition(new ConditionsItem("area", "in", area));
							}
							if(!language.equals(strAll)) {
								TranslationEntry trans = TranslationDBMgr.Ins()
										.queryTranslationEntryTrans(language, LanguageUtils.getLanguage(context));
								if(trans != null) {
									language = trans.getSrcText();
								}
								params.addCondition(new ConditionsItem("language", "in", language));
							}
							if(!year.equals(strAll)) {
								params.addCondition(new ConditionsItem("year", "in", year));
							}
							params.setNumber(100);
						} else {
							params.setCategory(kindDB.getKid());
							
							params.setNumber(100);
							
							params.addOrderBy(new OrderbyItem("ctime", "desc"));
						}
						
						// The server page is the computed cache index, not the UI index; the UI
						// index changes only in MoviesScanTask.
						params.setPage(tempUiPageIndex);
						
						// Once the shared budget of three retries has been used, each later page
						// gets a single request.
						do {
							rVal = client.requestDataWith(
									"1-1-13", regCls);
						} while(TextUtils.isEmpty(rVal) && i++ < 3);
						
						parser.parse(context, rVal, kindDB, false);
						
						// Whether another page is fetched depends only on parser.cacheUpdated
						// after this parse.
						kindDB.setCachePageIndex(tempUiPageIndex);
						
						cache = parser.cacheUpdated;
					} while(cache);
					
					parser.clear();
					
					// The row is read back before kindDB is saved, and the display refreshes only
					// when its UI page index still equals kindDB's.
					VODKind newKindDB = dbCls.findKind(pidOld, kidOld);
					
					MLog.d("a", String.format("uiPageIndex=%d new uiPageIndex=%d", 
							kindDB.getUiPageIndex(), newKindDB.getUiPageIndex()));
					
					dbCls.updateKind(kindDB);
					
					if(newKindDB.getUiPageIndex() == kindDB.getUiPageIndex()) {
						// force true makes MoviesScanTask show the page even when it is still
						// empty, instead of starting another server scan.
						owner.startMoviesScan(kind, context, 
						first, true, handler, mode, extra);
					}
					
					long endTime = System.currentTimeMillis();
					MLog.d("a", String.format("ScanMoviesForServerTask cost %d ms", endTime - startTime));
					Thread.sleep(1);
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				clear();
			}
		}
		
	}
	
	/**
	 * Replaces the cached detail: it deletes every stored movie detail and URL row, fetches the
	 * detail for movie's mid, and saves it through MovieDetailSaver. It then copies favorite,
	 * history and play position from the cached movie onto the given movie and posts message 34,
	 * which carries no data.
	 */
	public static class DetailScanTask implements Runnable {
		public VODMovie movie;
		public Handler handler;
		
		public Context context;
		public DetailScanTask(VodTaskManager hostCls, Context context,
				VODMovie movie, Handler handler) {
			this.movie = movie;
			this.handler = handler;
			this.context = context;
		}
		
		public void clear() {
			movie = null;
			handler = null;
			context = null;
		}
		
		@Override
		public void run() {
			try {
				long startTime = System.currentTimeMillis();
				
				VodCache dbHelper = VodCache.getInstance();
				((CacheDatabase) dbHelper.dataDb).daoSession
					.getVODMovieDetailDao().deleteAll();
				((CacheDatabase) dbHelper.dataDb).daoSession.getVODMovieDetailDao().detachAll();
				((CacheDatabase) dbHelper.dataDb).daoSession.
					getVODMovieUrlDao().deleteAll();
				((CacheDatabase) dbHelper.dataDb).daoSession.
					getVODMovieUrlDao().detachAll();
				
				LinkClient client = ActManager.getClient();
				
				REGCls regCls = client.buildRegCls("1-1-13");
				
				Params params = regCls.getParams();
				
				params.setGet("detail");
				params.setId(String.valueOf(movie.getMid()));
				
				String rVal = null;
				int i = 0;
				do {
					rVal = client.requestDataWith("1-1-13", 
							regCls);
				} while(TextUtils.isEmpty(rVal) && i++ < 3);
				
				MovieDetailSaver movieDetailParser = new MovieDetailSaver();
				movieDetailParser.saveMovieDetail(context, movie, rVal);
				movieDetailParser.parser = null;
				
				VodCache dbCls = VodCache.getInstance();
				VODMovie movieDB = dbCls.findMovie(movie);
				// The flags land on the caller's movie object, so that object reflects the cached
				// state; without a cached row it keeps its own values.
				if(movieDB != null) {
					movie.setIsFav(movieDB.getIsFav());
					movie.setIsHistory(movieDB.getIsHistory());
					movie.setPlayPos(movieDB.getPlayPos());
				}
				
				Utils.sendMsg(handler, 34);
				
				long endTime = System.currentTimeMillis();
				MLog.d("a", String.format("ScanMovieDetailsTask cost %d ms", endTime - startTime));
				
				Thread.sleep(1);
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				clear();
			}
		}
	}
	
	/**
	 * Prepares playback of movie: picks a play position when none is set, loads that URL row,
	 * resets its progress when it cannot be resumed, posts the row as message 35, then records the
	 * movie in history and saves the row.
	 */
	public static class PlayProgressTask implements Runnable {
		
		public Context context;
		public VODMovie movie;
		public Handler handler;
		public VODMovieDetail movieDetail;
		public PlayProgressTask(VodTaskManager ref, Context context, VODMovie movie, 
				VODMovieDetail movieDetail, Handler handler) {
			this.movie = movie;
			this.handler = handler;
			this.movieDetail = movieDetail;
			this.context = context;
		}
		
		public void clear() {
			movieDetail = null;
			handler = null;
			movie = null;
			context = null;
		}
		
		@Override
		public void run() {
			try {
				VodCache dbCls = VodCache.getInstance();
				
				// A negative position becomes 0 only when the detail lists at least one play URL;
				// otherwise it stays negative.
				if(movie.getPlayPos() < 0) {
					if(movieDetail.getPlayUrlNum() > 0) {
						movie.setPlayPos(0);
					}
				}
				
				VODMovieUrl movieUrl = dbCls.queryMovieUrl(movie);
				VODMovieUrl oldUrl = dbCls.findMovieUrl(movieUrl);
				// Progress resumes only when strictly between 0 and the stored total. Example: 500
				// of 1000 resumes at 500, while 0 or 1000 of 1000 restarts at 0.
				int oldProgress = oldUrl == null ? 0 : oldUrl.getPlayProgress();
				int playProgress = oldProgress;
				if(playProgress <= 0 || playProgress >= oldUrl.getPlayTotalProgress()) {
					playProgress = 0;
				}
				movieUrl.setPlayProgress(playProgress);
				// The stored total goes along, so the saves below keep it.
				if(oldUrl != null) {
					movieUrl.setPlayTotalProgress(oldUrl.getPlayTotalProgress());
				}
				
				// The early save happens only when the progress changed; the row is saved again
				// after the message in any case.
				if(playProgress != oldProgress) {
					VodCache.getInstance().saveMovieUrl(movieUrl);
				}
				
				Bundle bundle = new Bundle();
				bundle.putParcelable(context.getString(
						R.string.load_datas), movieUrl);
				Utils.sendMsg(handler, bundle, 35);
				
				dbCls.saveHistory(movie);
				
				dbCls.saveMovieUrl(movieUrl);
				
				Thread.sleep(1);
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				clear();
			}
		}
		
	}
	
	/**
	 * Pages through favorites or history, chosen by comparing kind's name with the fav_jl string.
	 * It recounts the list, moves one page back (forward true) or on unless force is set, posts an
	 * edge tip at either end, and otherwise posts the page with kind and page text as message 30.
	 */
	public static class KindPageTask implements Runnable {
		public Handler handler;
		public VODKind kind; 
		public VodTaskManager owner;
		public boolean forward;
		public boolean force;
		public Context context;
		
		public KindPageTask(VodTaskManager hostCls, Context context, 
				VODKind kind, Handler handler, boolean forward, boolean force) {
			this.owner = hostCls;
			this.handler = handler;
			this.kind = kind;
			this.forward = forward;
			this.force = force;
			this.context = context;
		}
		
		public void clear() {
			kind = null;
			owner = null;
			handler = null;
			context = null;
		}
		
		@Override
		public void run() {
			if(owner == null) return;
			try {
				Resources res = context.getResources();
				
				VodCache dbCls = VodCache.getInstance();
				
				String strTemp = context.getString(R.string.fav_jl);
				boolean bIsFav = kind.getName().equals(strTemp);
				
				int total = bIsFav ? dbCls.countFavorites() : dbCls.countHistory();
				// ten movies per page
				int lastTotal = total / 10;
				// Ceiling division: 23 movies give 2 + 1 = 3 pages, 20 give 2, and 0 give 0.
				lastTotal += (total % 10 == 0 ? 0 : 1);
				
				// Only the in-memory kind is updated, and only when the total changed; the page
				// count follows from the same total.
				if(kind.getTotalMovieNum() != total) {
					kind.setTotalMovieNum(total);
					kind.setUiPageTotalNum(lastTotal);
				}
				
				// get data from db
				int tempUiPageIndex = kind.getUiPageIndex();
				if(total > 0) {
					if(!force) {
						tempUiPageIndex += forward ? -1 : 1;
					
						// Going back from index 0 gives -1 and the first-page tip; going on from
						// the last index gives lastTotal and the last-page tip. Example: 3 pages,
						// index 2, forward false gives 3 >= 3.
						if(tempUiPageIndex < 0 && forward) {
							MLog.e("a", "first page, needn't load data again");
							// top page toast tips
							Bundle bundle = new Bundle();
							bundle.putString(context.getString(R.string.info_key), 
									context.getString(R.string.first_page_tips));
							int[] params = new int[]{Gravity.TOP | Gravity.RIGHT, 
									(int)res.getDimension(R.dimen.vod_main_movie_first_page_tips_xoffset), 
									(int)res.getDimension(R.dimen.vod_main_movie_first_page_tips_yoffset),
									(int)res.getDimension(R.dimen.vod_main_movie_page_tips_textsize)};
							bundle.putIntArray(context.getString(R.string.toast_params_key), params);
							Utils.sendMsg(handler, bundle, 
									33, 200L);
							return;
						} else if(tempUiPageIndex >= lastTotal && !forward) {
							MLog.e("a", "last page, needn't load data again");
							// last page
							Bundle bundle = new Bundle();
							bundle.putString(context.getString(R.string.info_key), 
									context.getString(R.string.last_page_tips));
							int[] params = new int[]{Gravity.BOTTOM | Gravity.RIGHT, 
									(int)res.getDimension(R.dimen.vod_main_movie_last_page_tips_xoffset), 
									(int)res.getDimension(R.dimen.vod_main_movie_last_page_tips_yoffset), 
									(int)res.getDimension(R.dimen.vod_main_movie_page_tips_textsize)};
							bundle.putIntArray(context.getString(R.string.toast_params_key), params);
							Utils.sendMsg(handler, bundle, 
									33, 200L);
							return;
						}
					}
					
					// Clamping into 0..lastTotal-1 matters under force after the list shrank:
					// index 4 with 3 pages becomes 2.
					tempUiPageIndex = tempUiPageIndex < 0 ? 0 : 
						(tempUiPageIndex >= lastTotal ? lastTotal - 1: tempUiPageIndex);
				} else {
					tempUiPageIndex = 0;
				}
				
				kind.setUiPageIndex(tempUiPageIndex);
				
				ArrayList<VODMovie> vodMovies = (ArrayList<VODMovie>) 
						(bIsFav ? VodCache.getInstance()
							.queryFavoritesPage(tempUiPageIndex) : 
								dbCls.queryHistoryPage(tempUiPageIndex));
				
				if(vodMovies == null) {
					vodMovies = new ArrayList<VODMovie>();
				}
				
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList(context.getString(
						R.string.load_datas), vodMovies);
				bundle.putString(context.getString(R.string.kind_info_key), 
						context.getString(R.string.fav_history_kind_fmt, 
								kind.getName(), total));
				// An empty list shows 0 of 0; otherwise the one-based index is shown against
				// lastTotal.
				bundle.putString(context.getString(R.string.page_info_key), 
						context.getString(R.string.main_page_fmt, 
								lastTotal == 0 ? 0 : kind.getUiPageIndex() + 1, 
								lastTotal));
				
				Utils.sendMsg(handler, bundle, 30);
				
				Thread.sleep(1);
			} catch(Exception e) {
				e.printStackTrace();
			} finally {
				clear();
			}
		}
	}
	
	/**
	 * Builds the three filter choice lists: area kinds (pid -4, kid -2), language kinds (pid -4,
	 * kid -3) and root categories (pid 0). It translates area and language names into the current
	 * language, puts an all entry first in each list, and posts them as message 46.
	 */
	public static class FilterDataTask implements Runnable {
		
		public Handler handler;
		public Context context;
		
		public FilterDataTask(VodTaskManager hostCls, Context context, Handler handler) {
			this.handler = handler;
			this.context = context;
		}
		
		public void clear() {
			handler = null;
			context = null;
		}
		
		@Override
		public void run() {
			try {
				VodCache dbCls = VodCache.getInstance();
				
				ArrayList<VODKind> areaKinds = 
						(ArrayList<VODKind>) dbCls.queryKindsByPidKid(
						-4, 
						-2);
				
				ArrayList<VODKind> languageKinds = 
						(ArrayList<VODKind>) dbCls.queryKindsByPidKid(
						-4, 
						-3);
				
				ArrayList<VODKind> categoryKinds = 
						(ArrayList<VODKind>) dbCls.queryKindsByPid(0);
				
				String sCurLang = LanguageUtils.getLanguage(context);
				// One query is built with empty parameters and rebound for each kind, so no new
				// query is created per name.
				Query<TranslationEntry> query
					= TranslationDBMgr.Ins().
						getTranslationEntryQuery("", "");
				// parameter 0 is the source text, parameter 1 the language
				int count = languageKinds == null ? 0 : languageKinds.size();
				for(int i = 0; i < count; i++) {
					VODKind kind = languageKinds.get(i);
					query.setParameter(0, 
							kind.getName());
					query.setParameter(1, 
							sCurLang);
					// With no matching entry the kind keeps its stored name.
					TranslationEntry trans = query.unique();
					if(trans != null) {
						kind.setName(trans.getTranslationText());
					}
				}
				
				count = areaKinds == null ? 0 : areaKinds.size();
				for(int i = 0; i < count; i++) {
					VODKind kind = areaKinds.get(i);
					query.setParameter(0, 
							kind.getName());
					query.setParameter(1, 
							sCurLang);
					TranslationEntry trans = query.unique();
					if(trans != null) {
						kind.setName(trans.getTranslationText());
					}
				}
				
				String strAll = context.getString(R.string.all);
				
				VODKind tempKind = null;
				// The all entries carry their list's ids, -4/-3, -4/-2 and 0/0, and go in at index
				// 0 so they lead each list; a null list gets no entry and is sent as null.
				if(languageKinds != null) {
					tempKind = new VODKind();
					tempKind.setName(strAll);
					tempKind.setPid(-4);
					tempKind.setKid(-3);
					languageKinds.add(0, tempKind);
				}
				
				if(areaKinds != null) {
					tempKind = new VODKind();
					tempKind.setName(strAll);
					tempKind.setPid(-4);
					tempKind.setKid(-2);
					areaKinds.add(0, tempKind);
				}
				
				if(categoryKinds != null) {
					tempKind = new VODKind();
					tempKind.setName(strAll);
					tempKind.setPid(0);
					tempKind.setKid(0);
					categoryKinds.add(0, tempKind);
				}
				
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList(context.getString(
						R.string.load_filter_area_datas), 
						areaKinds);
				bundle.putParcelableArrayList(context.getString(
						R.string.load_filter_language_datas), 
						languageKinds);
				bundle.putParcelableArrayList(context.getString(
						R.string.load_filter_category_datas), 
						categoryKinds);
				
				Utils.sendMsg(handler, bundle,
						46);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				clear();
			}
		}
	}
}
