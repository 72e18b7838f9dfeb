/*
 * Shared access point to two greenDAO databases. The data database holds kinds, catalogue movies
 * and play URLs; the other database holds movies marked as favorite or history, with their saved
 * URLs and progress. A movie row in the other database carries both flags and is kept while either
 * flag is set. Removing one flag only clears it when the other is still set; otherwise the row and
 * its URLs are deleted. After writes, the affected DAO is detached so later queries read stored
 * rows instead of entities cached in the session.
 */
package vod.cache;

import com.h3vod.data.db.VODKindDao;
import com.h3vod.data.db.VODMovieDao;
import com.h3vod.data.db.VODMovieUrlDao;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieUrl;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class VodCache {

    /**
     * Double-checked locking: volatile makes the assigned instance visible to other threads, and
     * the second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static volatile VodCache instance;
    public static VodCache getInstance() {
        if(null == instance) {
            synchronized (VodCache.class) {
                if(null == instance) {
                    instance = new VodCache();
                }
            }
        }
        return instance;
    }

    /**
     * Both databases are opened when the singleton is constructed, so the first getInstance call
     * does this disk work.
     */
    public CacheDbSource dataDb = new CacheDatabase("cr_vod_data.db");
    public CacheDbSource otherDb = new CacheDatabase("cr_vod_oth.db");

    /**
     * Copies the paging, movie count and name fields onto the stored row with the same kid, then
     * updates it. If findKind returns null or throws, the exception is caught and nothing is
     * written.
     */
    public void updateKind(VODKind kind) {
        try {
            VODKind dbKind = findKind(kind.getKid());
            dbKind.setUiPageIndex(kind.getUiPageIndex());
            dbKind.setCachePageIndex(kind.getCachePageIndex());
            dbKind.setTotalMovieNum(kind.getTotalMovieNum());
            dbKind.setUiPageTotalNum(kind.getUiPageTotalNum());
            dbKind.setCachePageTotalNum(kind.getCachePageTotalNum());
            dbKind.setName(kind.getName());

            CacheDatabase dataDatabase = (CacheDatabase)dataDb;
            dataDatabase.daoSession.getVODKindDao().update(dbKind);

            // Clears cached kind entities so later reads return the updated row.
            detachKinds();
        } catch (Exception e) {

        }
    }

    /**
     * Marks a movie as favorite. An existing row matched by kid, pid and mid has only its favorite
     * flag set, so its history flag and play position stay. Otherwise the given object is inserted
     * with the flag set.
     */
    public void addFavorite(VODMovie movie) {
        VODMovie dbMovie = findMovie(movie);
        CacheDatabase otherDatabase = (CacheDatabase)otherDb;
        if(null != dbMovie) {
            dbMovie.setIsFav(true);
            otherDatabase.daoSession.getVODMovieDao().update(dbMovie);
        } else {
            movie.setIsFav(true);
            otherDatabase.daoSession.getVODMovieDao().insert(movie);
        }
        detachOtherMovies();
    }

    /**
     * Like addFavorite, but sets the history flag; an existing row also takes the new play
     * position.
     */
    public void addHistory(VODMovie movie) {
        VODMovie dbMovie = findMovie(movie);
        CacheDatabase otherDatabase = (CacheDatabase)otherDb;
        if(null != dbMovie) {
            dbMovie.setPlayPos(movie.getPlayPos());
            dbMovie.setIsHistory(true);
            otherDatabase.daoSession.getVODMovieDao().update(dbMovie);
        } else {
            movie.setIsHistory(true);
            otherDatabase.daoSession.getVODMovieDao().insert(movie);
        }
        detachOtherMovies();
    }

    /**
     * If the row is also in history, only the favorite flag is cleared; otherwise the row and its
     * saved URLs are deleted. Does nothing when no matching row exists.
     */
    public void removeFavorite(VODMovie fav) {
        VODMovie dbFav = findMovie(fav);
        if(null != dbFav) {
            CacheDatabase otherDatabase = (CacheDatabase)otherDb;
            if(dbFav.getIsHistory()) {
                dbFav.setIsFav(false);
                otherDatabase.daoSession.getVODMovieDao().update(dbFav);
            } else {
                otherDatabase.daoSession.getVODMovieDao().delete(dbFav);
                deleteUrls(findMovieUrls(dbFav));
            }
            detachOtherMovies();
            detachUrls();
        }
    }

    public void clearFavorites() {
        CacheDatabase otherDatabase = (CacheDatabase)otherDb;
        QueryBuilder<VODMovie> builder = otherDatabase.daoSession.getVODMovieDao().queryBuilder();
        // The empty WhereCondition array fills the varargs parameter, since only one condition is
        // needed.
        builder.where(VODMovieDao.Properties.IsFav.eq(true), new WhereCondition[0]);
        List<VODMovie> favList = builder.list();
        int size = null == favList ? 0 : favList.size();
        if(size > 0) {
            // Each row goes through removeFavorite, so history rows survive with the flag cleared;
            // for rows not in history, URLs are also deleted here.
            for(int i=0; i<size; ++i) {
                VODMovie fav = favList.get(i);
                removeFavorite(fav);
                if(fav.getIsHistory() == false) {
                    deleteUrls(findMovieUrls(fav));
                }
            }
            detachUrls();
        }
    }

    public int countFavorites() {
        CacheDatabase otherDatabase = (CacheDatabase)otherDb;
        QueryBuilder<VODMovie> builder = otherDatabase.daoSession.getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.IsFav.eq(true), new WhereCondition[0]);
        return (int)builder.count();
    }

    /**
     * page is zero-based with 12 rows per page; for example, page 2 reads offset 24, rows 24 to
     * 35.
     */
    public List<VODMovie> queryFavoritePage(int page) {
        CacheDatabase otherDatabase = (CacheDatabase)otherDb;
        QueryBuilder<VODMovie> builder = otherDatabase.daoSession.getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.IsFav.eq(true), new WhereCondition[0]);
        builder.offset(page * 12);
        builder.limit(12);
        return builder.list();
    }

    /**
     * Counterpart of clearFavorites for the history flag: rows also marked favorite keep their
     * data, and the others lose the row and URLs.
     */
    public void clearHistory() {
        CacheDatabase otherDatabase = (CacheDatabase)otherDb;
        QueryBuilder<VODMovie> builder = otherDatabase.daoSession.getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.IsHistory.eq(true), new WhereCondition[0]);
        List<VODMovie> historyList = builder.list();
        int size = null == historyList ? 0 : historyList.size();
        if(size > 0) {
            VODMovie history;
            for(int i=0; i<size; ++i) {
                history = historyList.get(i);
                removeHistory(history);
                if(false == history.getIsFav()) {
                    deleteUrls(findMovieUrls(history));
                }
            }
            detachUrls();
        }
    }

    /**
     * Same rule as removeFavorite with the two flags swapped.
     */
    public void removeHistory(VODMovie movie) {
        VODMovie dbHistory = findMovie(movie);
        if(null != dbHistory) {
            CacheDatabase otherDatabase = (CacheDatabase)otherDb;
            if(dbHistory.getIsFav()) {
                dbHistory.setIsHistory(false);
                otherDatabase.daoSession.getVODMovieDao().update(dbHistory);
            } else {
                otherDatabase.daoSession.getVODMovieDao().delete(dbHistory);
                deleteUrls(findMovieUrls(dbHistory));
            }
            detachOtherMovies();
            detachUrls();
        }
    }

    public int countHistory() {
        CacheDatabase otherDatabase = (CacheDatabase)otherDb;
        QueryBuilder<VODMovie> builder = otherDatabase.daoSession.getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.IsHistory.eq(true), new WhereCondition[0]);
        return (int)builder.count();
    }

    public List<VODMovie> queryHistoryPage(int page) {
        CacheDatabase otherDatabase = (CacheDatabase)otherDb;
        QueryBuilder<VODMovie> builder = otherDatabase.daoSession.getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.IsHistory.eq(true), new WhereCondition[0]);
        builder.offset(page * 12);
        builder.limit(12);
        return builder.list();
    }

    /**
     * Reads from the data database. kid -1 uses 8 rows per page and every other kid 12; for
     * example, kid -1 page 3 gives offset 24, limit 8.
     */
    public List<VODMovie> queryMoviesByKind(int kid, int page) {
        int movieNum = kid == -1 ? 8 : 12;
        CacheDatabase dataDatabase = (CacheDatabase)dataDb;
        QueryBuilder<VODMovie> builder = dataDatabase.daoSession.getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.Kid.eq(kid), new WhereCondition[0]);
        builder.offset(page * movieNum);
        builder.limit(movieNum);
        return builder.list();
    }

    /**
     * Matches on kid, pid and mid together. greenDAO's unique() returns null when nothing matches
     * and throws when several rows do, so callers depend on at most one row per triple.
     */
    public VODMovie findMovie(VODMovie movie) {
        CacheDatabase otherDatabase = (CacheDatabase)otherDb;
        QueryBuilder<VODMovie> builder = otherDatabase.daoSession.getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.Kid.eq(movie.getKid()),
                VODMovieDao.Properties.Pid.eq(movie.getPid()),
                VODMovieDao.Properties.Mid.eq(movie.getMid()));
        return builder.unique();
    }

    /**
     * Uses the movie's play position as a zero-based offset among the data database's URLs for
     * that mid; for example, playPos 2 returns the third row. Returns null when there are fewer
     * rows.
     */
    public VODMovieUrl findPlayUrl(VODMovie movie) {
        MLog.d("a", String.format("queryVodMovieUrl playPos=%d", movie.getPlayPos()));
        VODMovieUrl ret = null;
        CacheDatabase dataDatabase = (CacheDatabase)dataDb;
        QueryBuilder<VODMovieUrl> builder = dataDatabase.daoSession.getVODMovieUrlDao().queryBuilder();
        builder.where(VODMovieUrlDao.Properties.Mid.eq(movie.getMid()), new WhereCondition[0]);
        builder.offset(movie.getPlayPos());
        builder.limit(1);
        List<VODMovieUrl> list = builder.list();
        if(null != list && list.size() > 0) {
            ret = list.get(0);
        }
        return ret;
    }

    /**
     * Unlike findPlayUrl, this reads the URLs saved in the other database.
     */
    public List<VODMovieUrl> findMovieUrls(VODMovie movie) {
        CacheDatabase otherDatabase = (CacheDatabase)otherDb;
        QueryBuilder<VODMovieUrl> builder = otherDatabase.daoSession.getVODMovieUrlDao().queryBuilder();
        builder.where(VODMovieUrlDao.Properties.Mid.eq(movie.getMid()), new WhereCondition[0]);
        return builder.list();
    }

    /**
     * Inserts or updates a URL matched by findUrl; an existing row only takes the new progress
     * values.
     */
    public void saveUrl(VODMovieUrl url) {
        VODMovieUrl dbUrl = findUrl(url);
        CacheDatabase otherDatabase = (CacheDatabase)otherDb;
        if (null != dbUrl) {
            dbUrl.setPlayProgress(url.getPlayProgress());
            dbUrl.setPlayTotalProgress(url.getPlayTotalProgress());
            otherDatabase.daoSession.getVODMovieUrlDao().update(dbUrl);
        } else {
            otherDatabase.daoSession.getVODMovieUrlDao().insert(url);
        }
        detachUrls();
    }

    public void deleteUrls(List<VODMovieUrl> list) {
        CacheDatabase database = (CacheDatabase)otherDb;
        database.daoSession.getVODMovieUrlDao().deleteInTx(list);
        detachUrls();
    }

    /**
     * A saved URL is identified by mid, url and urlIndex together; more than one match makes
     * unique() throw.
     */
    public VODMovieUrl findUrl(VODMovieUrl url) {
        CacheDatabase dataOTherDB = (CacheDatabase)otherDb;
        QueryBuilder<VODMovieUrl> builder = dataOTherDB.daoSession.getVODMovieUrlDao().queryBuilder();
        builder.where(VODMovieUrlDao.Properties.Mid.eq(url.getMid()),
                VODMovieUrlDao.Properties.Url.eq(url.getUrl()),
                VODMovieUrlDao.Properties.UrlIndex.eq(url.getUrlIndex()));
        return builder.unique();
    }

    public VODKind findKind(int kid) {
        CacheDatabase dataDatabase = (CacheDatabase) dataDb;
        QueryBuilder<VODKind> builder = dataDatabase.daoSession.getVODKindDao().queryBuilder();
        builder.where(VODKindDao.Properties.Kid.eq(kid), new WhereCondition[0]);
        return builder.unique();
    }

    //<editor-fold desc="关联缓存" defaultstate="collapsed">
    public void detachKinds() {
        // detachAll empties the DAO's identity scope, so the next query builds new entities from
        // the database; entities already returned are not changed.
        CacheDatabase dataDatabase = (CacheDatabase)dataDb;
        dataDatabase.daoSession.getVODKindDao().detachAll();
    }

    public void detachDataMovies() {
        CacheDatabase dataDatabase = (CacheDatabase)dataDb;
        dataDatabase.daoSession.getVODMovieDao().detachAll();
    }

    public void detachOtherMovies() {
        CacheDatabase otherDatabase = (CacheDatabase)otherDb;
        otherDatabase.daoSession.getVODMovieDao().detachAll();
    }

    public void detachUrls() {
        CacheDatabase otherDatabase = (CacheDatabase)otherDb;
        otherDatabase.daoSession.getVODMovieUrlDao().detachAll();
    }
    //</editor-fold>

    public ArrayList<VODKind> listKindsByPid(int pid) {
        CacheDatabase dataDatabase = (CacheDatabase) dataDb;
        QueryBuilder<VODKind> builder = dataDatabase.daoSession.getVODKindDao().queryBuilder();
        builder.where(VODKindDao.Properties.Pid.eq(pid), new WhereCondition[0]);
        return (ArrayList<VODKind>) builder.list();
    }

    /**
     * Both conditions must hold, and the result may still contain several kinds.
     */
    public ArrayList<VODKind> findKindsByPidAndKid(int pid, int kid) {
        CacheDatabase dataDatabase = (CacheDatabase) dataDb;
        QueryBuilder<VODKind> builder = dataDatabase.daoSession.getVODKindDao().queryBuilder();
        builder.where(VODKindDao.Properties.Pid.eq(pid), VODKindDao.Properties.Kid.eq(kid));
        return (ArrayList<VODKind>) builder.list();
    }
}
