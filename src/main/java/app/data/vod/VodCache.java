/*
 * Keeps VOD categories, movies and playback URLs in two CacheDatabase objects through their
 * greenDAO sessions. "data.db" holds category rows, per-category movie pages and the URLs looked
 * up by play position. "oth.db" holds favorite and history movies and their URLs with per-URL
 * progress. A favorite and a history entry share one movie row keyed by pid, kid and mid, and the
 * isFav/isHistory pair decides that row's lifetime: clearing one flag keeps the row while the
 * other is still set, and otherwise deletes it with its URLs. Most write paths end with detachAll
 * on the DAO they touched, so later queries rebuild entities from the stored rows instead of
 * returning cached objects.
 */
package app.data.vod;

import com.h3vod.data.db.VODKindDao;
import com.h3vod.data.db.VODMovieDao;
import com.h3vod.data.db.VODMovieUrlDao;
import com.rendara.utils.MLog;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieUrl;

import vod.cache.CacheDbSource;
import vod.cache.CacheDatabase;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

// VOD 分类、影片及播放地址的数据库缓存
public class VodCache {
    /**
     * Double-checked locking: volatile makes sure other threads see only a fully built instance.
     * The field and the constructor are public, so getInstance is not the only way to obtain an
     * instance.
     */
    public static volatile VodCache instance = null;
    public static VodCache getInstance() {
        if (instance == null) {
            synchronized (VodCache.class) {
                if (instance == null)
                    instance = new VodCache();
            }
        }
        return instance;
    }

    /**
     * Every method casts these to CacheDatabase to reach daoSession, so they must hold
     * CacheDatabase objects. dataDb backs kinds, category movie pages and queryMovieUrl; othDb
     * backs favorites, history and their URLs.
     */
    public CacheDbSource dataDb;
    public CacheDbSource othDb;

    public VodCache() {
        dataDb = new CacheDatabase("data.db");
        othDb = new CacheDatabase("oth.db");
    }

    /**
     * Copies the paging counters and the name onto the stored row with the same pid and kid,
     * keeping that row's key and other columns. If no row matches, findKind returns null and the
     * exception that follows is swallowed. The same happens when unique() throws because several
     * rows match. In both cases nothing is written.
     */
    public void updateKind(VODKind kind) {
        try {
            VODKind oldKind =  findKind(kind.getPid(), kind.getKid());
            oldKind.setUiPageIndex(kind.getUiPageIndex());
            oldKind.setCachePageIndex(kind.getCachePageIndex());
            oldKind.setTotalMovieNum(kind.getTotalMovieNum());
            oldKind.setUiPageTotalNum(kind.getUiPageTotalNum());
            oldKind.setCachePageTotalNum(kind.getCachePageTotalNum());
            oldKind.setName(kind.getName());

            ((CacheDatabase) dataDb).daoSession.getVODKindDao().update(oldKind);
            // Drops cached kind entities so the next query returns the updated values.
            detachKinds();
        }
        catch (Exception ex) {
        }
    }

    /**
     * Tries one transaction first. If it fails, for example because one row collides, the batch is
     * rolled back and each kind is inserted on its own, so the other rows still land and each
     * failure is only printed. Example: with three kinds where the second already exists, the
     * batch fails, then kinds one and three insert and kind two prints a trace.
     */
    public void insertKinds(List<VODKind> kinds) {
        try {
            ((CacheDatabase) dataDb).daoSession.getVODKindDao().insertInTx(kinds);
        }
        catch (Exception ex) {
            ex.printStackTrace();

            // A null list gives a size of 0, so the fallback loop does nothing.
            int size = (kinds == null ? 0: kinds.size());
            for (int i=0; i<size; ++i) {
                VODKind kind = kinds.get(i);
                try {
                    ((CacheDatabase) dataDb).daoSession.getVODKindDao().insert(kind);
                }
                catch (Exception exx) {
                    exx.printStackTrace();
                }
            }
        }
    }

    /**
     * Counts the kinds under pid and narrows greenDAO's long count to int.
     */
    public int countKinds(int pid) {
        QueryBuilder<VODKind> builder = ((CacheDatabase) dataDb).daoSession.getVODKindDao().queryBuilder();
        builder.where(VODKindDao.Properties.Pid.eq(pid));
        builder.orderAsc(VODKindDao.Properties.Sort);
        return (int)builder.count();
    }

    /**
     * Returns null when no row matches. If more than one row matches, unique() throws.
     */
    public VODKind findKind(int pid, int kid) {
        QueryBuilder<VODKind> builder = ((CacheDatabase) dataDb).daoSession.getVODKindDao().queryBuilder();
        builder.where(VODKindDao.Properties.Pid.eq(pid), VODKindDao.Properties.Kid.eq(kid));
        return builder.unique();
    }

    public void detachKinds() { ((CacheDatabase) dataDb).daoSession.getVODKindDao().detachAll(); }

    // 获取 pid 下的全部类别
    public ArrayList<VODKind> queryKindsByPid(int pid) {
        QueryBuilder<VODKind> builder = ((CacheDatabase) dataDb).daoSession.getVODKindDao().queryBuilder();
        builder.where(VODKindDao.Properties.Pid.eq(pid));
        builder.orderAsc(VODKindDao.Properties.Sort);
        // The cast assumes builder.list() returns an ArrayList.
        return (ArrayList<VODKind>) builder.list();
    }

    public ArrayList<VODKind> queryKindsByPidKid(int pid, int kid) {
        QueryBuilder<VODKind> builder = ((CacheDatabase) dataDb).daoSession.getVODKindDao().queryBuilder();
        builder.where(VODKindDao.Properties.Pid.eq(pid), VODKindDao.Properties.Kid.eq(kid));
        builder.orderAsc(VODKindDao.Properties.Sort);
        return (ArrayList<VODKind>) builder.list();
    }

    /**
     * This kid/pid/mid lookup in othDb is what the favorite and history methods use to choose
     * between updating a row and inserting one.
     */
    public VODMovie findMovie(VODMovie movie) {
        QueryBuilder<VODMovie> builder = ((CacheDatabase) othDb).daoSession.getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.Kid.eq(movie.getKid()),
                VODMovieDao.Properties.Pid.eq(movie.getPid()),
                VODMovieDao.Properties.Mid.eq(movie.getMid()));

        return builder.unique();
    }

    /**
     * Reads from dataDb and treats playPos as a 0-based index among the movie's URLs in the
     * database's default order. For example, playPos 2 skips two rows and returns the third.
     * Returns null when the offset is past the last URL.
     */
    public VODMovieUrl queryMovieUrl(VODMovie movie) {
        // 获取电影地址
        MLog.d("a", String.format("queryVodMovieUrl playPos=%d", movie.getPlayPos()));
        QueryBuilder<VODMovieUrl> builder = ((CacheDatabase) dataDb).daoSession.getVODMovieUrlDao().queryBuilder();
        builder.where(VODMovieUrlDao.Properties.Mid.eq(movie.getMid()));
        builder.offset(movie.getPlayPos());
        builder.limit(1);
        List<VODMovieUrl> movieUrls = builder.list();
        return (movieUrls != null && movieUrls.size() > 0 ? movieUrls.get(0) : null);
    }

    public int countFavorites() {
        QueryBuilder<VODMovie> builder = ((CacheDatabase) othDb).daoSession.getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.IsFav.eq(true));
        return (int)builder.count();
    }

    public int countHistory() {
        QueryBuilder<VODMovie> builder = ((CacheDatabase) othDb).daoSession.getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.IsHistory.eq(true));
        return (int)builder.count();
    }

    /**
     * Returns every othDb URL row with the movie's mid, which the remove paths delete along with
     * the movie.
     */
    public List<VODMovieUrl> findMovieUrls(VODMovie movie) {
        QueryBuilder<VODMovieUrl> builder = ((CacheDatabase) othDb).daoSession.getVODMovieUrlDao().queryBuilder();
        builder.where(VODMovieUrlDao.Properties.Mid.eq(movie.getMid()));
        return builder.list();
    }

    /**
     * Matches mid, url and urlIndex together, so saveMovieUrl updates the matching row instead of
     * inserting a duplicate.
     */
    public VODMovieUrl findMovieUrl(VODMovieUrl movieUrl) {
        QueryBuilder<VODMovieUrl> builder = ((CacheDatabase) othDb).daoSession.getVODMovieUrlDao().queryBuilder();
        builder.where(VODMovieUrlDao.Properties.Mid.eq(movieUrl.getMid()),
                VODMovieUrlDao.Properties.Url.eq(movieUrl.getUrl()),
                VODMovieUrlDao.Properties.UrlIndex.eq(movieUrl.getUrlIndex()));
        return builder.unique();
    }

    /**
     * Each history row goes through removeHistory. A movie that is also a favorite keeps its row
     * with only the history flag cleared; any other movie loses its row and URLs. The URL cache is
     * detached once after the loop, and only when at least one row was found.
     */
    public void clearHistory() {
        QueryBuilder<VODMovie> builder = ((CacheDatabase) othDb).daoSession.getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.IsHistory.eq(true));

        List<VODMovie> movies = builder.list();

        int size = (movies == null ? 0 : movies.size());
        if (size > 0) {
            for (int i=0; i<size; ++i) {
                VODMovie movie = movies.get(i);
                removeHistory(movie);
                if (!movie.getIsFav())
                    deleteMovieUrls(findMovieUrls(movie));
            }
            detachMovieUrls();
        }
    }

    /**
     * Mirror of clearHistory: rows still marked as history keep their row, and the rest are deleted
     * with their URLs.
     */
    public void clearFavorites() {
        QueryBuilder<VODMovie> builder = ((CacheDatabase) othDb).daoSession.getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.IsFav.eq(true));

        List<VODMovie> movies = builder.list();

        int size = (movies == null ? 0 : movies.size());
        if (size > 0) {
            for (int i=0; i<size; ++i) {
                VODMovie movie = movies.get(i);
                removeFavorite(movie);
                if (!movie.getIsHistory())
                    deleteMovieUrls(findMovieUrls(movie));
            }
            detachMovieUrls();
        }
    }

    /**
     * Removes one category's cached page rows from dataDb in a single transaction. The favorite
     * and history rows in othDb are not touched.
     */
    public void deleteMoviesByPidKid(int pid, int kid) {
        QueryBuilder<VODMovie> builder = ((CacheDatabase) dataDb).daoSession.getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.Pid.eq(pid),
                VODMovieDao.Properties.Kid.eq(kid));
        List<VODMovie> movies = builder.list();
        if (movies != null) {
            ((CacheDatabase) dataDb).daoSession.getVODMovieDao().deleteInTx(movies);
            detachDataMovies();
        }
    }

    /**
     * Works as an upsert by kid, pid and mid. An existing row keeps its other columns, including
     * the history flag, and only gains isFav. Otherwise the caller's own object is flagged and
     * inserted.
     */
    public void addFavorite(VODMovie movie) {
        VODMovie tmp = findMovie(movie);
        if (tmp != null) {
            tmp.setIsFav(true);
            ((CacheDatabase) othDb).daoSession.getVODMovieDao().update(tmp);
        }
        else {
            movie.setIsFav(true);
            ((CacheDatabase) othDb).daoSession.getVODMovieDao().insert(movie);
        }
        detachOthMovies();
    }

    /**
     * Does nothing when the movie is not stored. While history is still set, only isFav is
     * cleared; otherwise the row and every URL with its mid are deleted.
     */
    public void removeFavorite(VODMovie movie) {
        VODMovie tmp = findMovie(movie);
        if (tmp != null) {
            if (tmp.getIsHistory()) {
                tmp.setIsFav(false);
                ((CacheDatabase) othDb).daoSession.getVODMovieDao().update(tmp);
            }
            else {
                ((CacheDatabase) othDb).daoSession.getVODMovieDao().delete(tmp);
                deleteMovieUrls(findMovieUrls(tmp));
            }
            detachOthMovies();
            detachMovieUrls();
        }
    }

    /**
     * For an existing row, copies the caller's playPos, which queryMovieUrl later uses as a URL
     * index. For a new row, the caller's object is flagged and inserted.
     */
    public void saveHistory(VODMovie movie) {
        VODMovie tmp = findMovie(movie);
        if (tmp != null) {
            tmp.setPlayPos(movie.getPlayPos());
            tmp.setIsHistory(true);
            ((CacheDatabase) othDb).daoSession.getVODMovieDao().update(tmp);
        }
        else {
            movie.setIsHistory(true);
            ((CacheDatabase) othDb).daoSession.getVODMovieDao().insert(movie);
        }
        detachOthMovies();
    }

    /**
     * Same keep-alive rule as removeFavorite with the flags swapped: a favorite keeps its row, and
     * anything else is deleted with its URLs.
     */
    public void removeHistory(VODMovie movie) {
        VODMovie tmp = findMovie(movie);
        if (tmp != null) {
            if (tmp.getIsFav()) {
                tmp.setIsHistory(false);
                ((CacheDatabase) othDb).daoSession.getVODMovieDao().update(tmp);
            }
            else {
                ((CacheDatabase) othDb).daoSession.getVODMovieDao().delete(tmp);
                deleteMovieUrls(findMovieUrls(tmp));
            }
            detachOthMovies();
            detachMovieUrls();
        }
    }

    public void detachOthMovies() {
        ((CacheDatabase) othDb).daoSession.getVODMovieDao().detachAll();
    }

    public void detachDataMovies() {
        ((CacheDatabase) dataDb).daoSession.getVODMovieDao().detachAll();
    }

    /**
     * Returns pages of 10 with no sort order, so rows come in the database's default order. For
     * example, pageIndex 2 covers rows 20 to 29. An index past the end gives an empty list.
     */
    public List<VODMovie> queryHistoryPage(int pageIndex) {
        QueryBuilder<VODMovie> builder = ((CacheDatabase) othDb).daoSession.getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.IsHistory.eq(true));
        builder.offset(pageIndex * 10);
        builder.limit(10);
        return builder.list();
    }

    public List<VODMovie> queryFavoritesPage(int pageIndex) {
        QueryBuilder<VODMovie> builder = ((CacheDatabase) othDb).daoSession.getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.IsFav.eq(true));
        builder.offset(pageIndex * 10);
        builder.limit(10);
        return builder.list();
    }

    // 查询分页记录，每页条数由 pid、kid 决定
    public List<VODMovie> queryMoviesPage(int pid, int kid, int pageIndex) {
        // Page size depends on the category. Pid 2147483646 gets 14 rows, otherwise kid -1 gets 8,
        // and everything else gets 10. Example: pid 5, kid -1, pageIndex 3 gives offset 24 and
        // limit 8, so rows 24 to 31.
        int pageSize;
        if (pid == 2147483646)
            pageSize = 14;
        else if (kid == -1)
            pageSize = 8;
        else
            pageSize = 10;

        QueryBuilder<VODMovie> builder = ((CacheDatabase) dataDb).daoSession.getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.Pid.eq(pid), VODMovieDao.Properties.Kid.eq(kid));
        builder.offset(pageIndex * pageSize);
        builder.limit(pageSize);
        return builder.list();
    }

    public void detachMovieUrls() {
        ((CacheDatabase) othDb).daoSession.getVODMovieUrlDao().detachAll();
    }

    /**
     * An existing URL row changes only its two progress fields; a new one is inserted as given.
     */
    public void saveMovieUrl(VODMovieUrl movieUrl) {
        VODMovieUrl tmp = findMovieUrl(movieUrl);
        if (tmp != null) {
            tmp.setPlayProgress(movieUrl.getPlayProgress());
            tmp.setPlayTotalProgress(movieUrl.getPlayTotalProgress());
            ((CacheDatabase) othDb).daoSession.getVODMovieUrlDao().update(tmp);
        }
        else {
            ((CacheDatabase) othDb).daoSession.getVODMovieUrlDao().insert(movieUrl);
        }
        detachMovieUrls();
    }

    /**
     * Deletes the given rows in one transaction, then drops cached URL entities.
     */
    public void deleteMovieUrls(List<VODMovieUrl> movieUrls) {
        ((CacheDatabase) othDb).daoSession.getVODMovieUrlDao().deleteInTx(movieUrls);
        detachMovieUrls();
    }
}
