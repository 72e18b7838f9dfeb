/*
 * Runs VodTaskManager's scans and its favourite, history and progress updates against
 * BackendServer and real SQLite, checking both the messages sent to the test handler and what
 * VodCache stores. The handler keeps a copy of every message in msgs, and await takes the first
 * one with the wanted what code: 28 for kinds, 30 for a movie page, 33 for an info tip, 34 after a
 * detail scan, 35 for a play url. setUp nulls the cache, task manager and translation singletons,
 * turns translation off and starts the server, so every test begins with empty databases.
 */
package app.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.flashTV51.R;
import com.googletranslationer.db.GoogleTranslationer;
import com.googletranslationer.db.cls.TranslationDBMgr;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieDetail;
import com.models.vod.datas.VODMovieUrl;
import com.utils.AppMain;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.vod.VodCache;
import app.live.ActManager;
import app.vod.browse.VodTaskManager;
import app.vod.parser.MovieParser;
import app.vod.translation.VodMovieParser;
import backend.BackendServer;
import vod.cache.CacheDatabase;

/**
 * The VOD data layer as VodTaskManager drives it: server JSON (backend stand-in) into the
 * catalogue database, favourites / history / progress into the other one (real SQLite).
 */
@RunWith(RobolectricTestRunner.class)
public class VodDataLayerTest {
    private Context ctx;
    private VodTaskManager vtm;
    private final List<Message> msgs = new ArrayList<>();
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        VodCache.instance = null;
        VodTaskManager.instance = null;
        TranslationDBMgr.ins = null;
        GoogleTranslationer.ins = null;
        AppMain.setTranslateOpen(false);
        ctx = RuntimeEnvironment.getApplication();
        BackendServer.start(0);
        ActManager.getInstance().apiUrl = "http://vod.test/api";
        vtm = VodTaskManager.getInstance();
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The Looper recycles a message once handleMessage returns, so a copy of its what
                // and data is stored instead of the original.
                Message copy = Message.obtain();
                copy.copyFrom(msg);
                msgs.add(copy);
            }
        };
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    private Message await(int what) throws InterruptedException {
        // Waits up to 15 s. idleFor advances the looper clock 20 ms each round so delayed posts
        // also run. A matched message is removed and returned at once, so a later await for the
        // same code gets the next one in arrival order.
        long end = System.currentTimeMillis() + 15_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            for (Message m : msgs) {
                if (m.what == what) {
                    msgs.remove(m);
                    return m;
                }
            }
            Thread.sleep(20);
        }
        // fail throws, so the null return is never reached.
        fail("no message " + what);
        return null;
    }

    /**
     * Lists and single objects travel in the message bundle under the load_datas string key.
     */
    private <T extends android.os.Parcelable> ArrayList<T> datas(Message m) {
        return m.getData().getParcelableArrayList(ctx.getString(R.string.load_datas));
    }

    private String info(Message m, int key) {
        return m.getData().getString(ctx.getString(key));
    }

    private static List<String> names(List<VODKind> kinds) {
        List<String> names = new ArrayList<>();
        for (VODKind k : kinds) names.add(k.getName());
        return names;
    }

    private static List<Integer> mids(List<VODMovie> movies) {
        List<Integer> mids = new ArrayList<>();
        for (VODMovie m : movies) mids.add(m.getMid());
        return mids;
    }

    private static VODMovie movie(int mid, int pid, int kid) {
        VODMovie m = new VODMovie();
        m.setMid(mid);
        m.setPid(pid);
        m.setKid(kid);
        m.setTitle("M" + mid);
        m.setPlayPos(-1);
        return m;
    }

    private VODKind favHistoryKind(int name) {
        VODKind k = new VODKind();
        k.setName(ctx.getString(name));
        return k;
    }

    @Test
    public void categoriesSavedAsKindsAndReadBackByPidInSortOrder() throws Exception {
        // Message 28 carries the three top-level kinds in sort order.
        vtm.scanMediaKinds(ctx, handler, false);
        ArrayList<VODKind> top = datas(await(28));
        assertEquals(Arrays.asList("电影", "电视剧", "动漫"), names(top));

        // the hot sub-kind goes in right after its parent but reads back last (sort 2147483643)
        ArrayList<VODKind> movies = VodCache.getInstance().queryKindsByPid(1);
        assertEquals(Arrays.asList("动作", "喜剧", ctx.getString(R.string.kind_hot)), names(movies));
        assertEquals(2147483643, movies.get(2).getKid());
        assertEquals(20, movies.get(2).getHotNum());
        assertEquals(8, VodCache.getInstance().countKinds(-4));
    }

    @Test
    public void movieListSavedAndPagedFromCache() throws Exception {
        vtm.scanMediaKinds(ctx, handler, false);
        await(28);
        VODKind drama = VodCache.getInstance().findKind(2, 21);

        // First page: 10 movies, and 232 movies at 10 per page give 24 pages, so "1/24"; the kind
        // label joins parent and child names with the total.
        vtm.startInitKindMovies(drama, ctx, handler, 0, null);
        Message m = await(30);
        ArrayList<VODMovie> page1 = datas(m);
        assertEquals(10, page1.size());
        assertEquals("1/24", info(m, R.string.page_info_key));
        assertEquals("电视剧|剧情 (232)", info(m, R.string.kind_info_key));

        // The next scan returns page 2, and none of its movies appeared on page 1.
        vtm.startMoviesScan(drama, ctx, false, false, handler, 0, null);
        m = await(30);
        ArrayList<VODMovie> page2 = datas(m);
        assertEquals(10, page2.size());
        assertEquals("2/24", info(m, R.string.page_info_key));
        for (int mid : mids(page2)) assertFalse(mids(page1).contains(mid));
    }

    @Test
    public void pagePastTheCachedHundredIsFetchedFromServer() throws Exception {
        vtm.scanMediaKinds(ctx, handler, false);
        await(28);
        VODKind drama = VodCache.getInstance().findKind(2, 21);
        vtm.startInitKindMovies(drama, ctx, handler, 0, null);
        assertEquals(10, datas(await(30)).size());

        VODKind stored = VodCache.getInstance().findKind(2, 21);
        // One cache page holds 100 movies, so UI pages 1 to 10 come from cache page 1. Setting the
        // stored UI index to 9 makes the next scan show page 11, which loads cache page 2 from the
        // server.
        stored.setUiPageIndex(9);
        VodCache.getInstance().updateKind(stored);
        vtm.startMoviesScan(drama, ctx, false, false, handler, 0, null);
        Message m = await(30);
        assertEquals("11/24", info(m, R.string.page_info_key));
        assertEquals(10, datas(m).size());
        assertEquals(2, VodCache.getInstance().findKind(2, 21).getCachePageIndex());
    }

    @Test
    public void serverScanPastTheShrunkLastCachePageEnds() throws Exception {
        vtm.scanMediaKinds(ctx, handler, false);
        await(28);
        VODKind drama = VodCache.getInstance().findKind(2, 21);
        vtm.startInitKindMovies(drama, ctx, handler, 0, null);
        await(30);

        // stored as 500 movies, at cache page 3 of 5; the server has 232 now (3 cache pages)
        VODKind stored = VodCache.getInstance().findKind(2, 21);
        // Stored totals of 500 movies and 5 cache pages, at cache page 3, while the server now has
        // only 232 (three cache pages). The scan past the end posts the last-page tip as message
        // 33 and sets the UI index to 23, the last of 24 pages counted from zero.
        stored.setTotalMovieNum(500);
        stored.setCachePageIndex(3);
        stored.setCachePageTotalNum(5);
        stored.setUiPageIndex(9);
        VodCache.getInstance().updateKind(stored);
        vtm.startMoviesScan(drama, ctx, false, false, handler, 0, null);
        assertEquals(ctx.getString(R.string.last_page_tips), info(await(33), R.string.info_key));
        assertEquals(23, VodCache.getInstance().findKind(2, 21).getUiPageIndex());
    }

    @Test
    public void listEntryThatFailsLeavesQueuedTitlesOnTheirMovies() {
        // Translation is on and the vod.cache VodCache instance is cleared as well; both parsers
        // skip the null first list entry and keep only movie 7001.
        AppMain.setTranslateOpen(true);
        vod.cache.VodCache.instance = null;
        String page = "{\"data\":{\"list\":[null,{\"id\":7001,\"title\":\"Far Shore\"}]}}";
        VODKind kind = new VODKind();
        kind.setPid(1);
        kind.setKid(11);
        VodMovieParser parser = new VodMovieParser();
        parser.parse(ctx, page, kind, false);
        assertEquals(Arrays.asList(7001), mids(parser.movies));
        // a title of its own: "Far Shore" has a stored translation now, so it would not be queued
        MovieParser twin = new MovieParser();
        twin.parseMovies(ctx, page.replace("Far", "Near"), kind, false);
        assertEquals(Arrays.asList(7001), mids(twin.movies));
    }

    @Test
    public void detailWithSeveralEpisodesSavedAndReadBack() throws Exception {
        VODMovie harbour = movie(2001, 2, 21);
        // The task runs on the test thread; message 34 is posted once the detail with its three
        // play urls is stored.
        new VodTaskManager.DetailScanTask(vtm, ctx, harbour, handler).run();
        await(34);

        List<VODMovieDetail> details = ((CacheDatabase) VodCache.getInstance().dataDb).daoSession
                .getVODMovieDetailDao().queryBuilder().list();
        assertEquals(1, details.size());
        VODMovieDetail detail = details.get(0);
        assertEquals("Harbour Lights", detail.getTitle());
        assertEquals(3, detail.getPlayUrlNum());
        assertEquals(Arrays.asList("1-3"), detail.getPageTitles());

        harbour.setPlayPos(2);
        // playPos 2 selects the third episode, whose url ends in "/3.m3u8".
        assertTrue(VodCache.getInstance().queryMovieUrl(harbour).getUrl().endsWith("/vod/2001/3.m3u8"));
    }

    @Test
    public void favouriteAddedPagedRemovedAndListEmptied() throws Exception {
        VODKind fav = favHistoryKind(R.string.fav_jl);
        List<VODMovie> added = new ArrayList<>();
        Message m = null;
        // Eleven favourites are added one at a time, each answered by message 30; the last shows
        // 11 in total and 2 pages (10 plus 1), with 10 movies on page 1.
        for (int i = 0; i < 11; i++) {
            VODMovie movie = movie(1001 + i, 1, 11);
            added.add(movie);
            vtm.updateFavorite(ctx, fav, movie, true, true, handler);
            m = await(30);
        }
        assertEquals("Favourites (11)", info(m, R.string.kind_info_key));
        assertEquals("1/2", info(m, R.string.page_info_key));
        assertEquals(10, datas(m).size());

        // the first one is history too: emptying the favourites keeps its row
        vtm.updateFavorite(ctx, favHistoryKind(R.string.history_jl), added.get(0), true, false, handler);
        await(30);

        // Removing 1002 leaves 10 favourites.
        vtm.updateFavorite(ctx, fav, added.get(1), false, true, handler);
        m = await(30);
        assertEquals("Favourites (10)", info(m, R.string.kind_info_key));
        assertFalse(mids(datas(m)).contains(1002));

        // A null movie removal clears every favourite: the page is empty with "0/0", while history
        // still holds 1001.
        vtm.updateFavorite(ctx, fav, null, false, true, handler);
        m = await(30);
        assertEquals(0, datas(m).size());
        assertEquals("0/0", info(m, R.string.page_info_key));
        assertEquals(Arrays.asList(1001), mids(VodCache.getInstance().queryHistoryPage(0)));
    }

    private VODMovieUrl play(VODMovie movie, VODMovieDetail detail) throws Exception {
        // Runs the task on the test thread and returns the VODMovieUrl carried by message 35.
        new VodTaskManager.PlayProgressTask(vtm, ctx, movie, detail, handler).run();
        VODMovieUrl url = await(35).getData().getParcelable(ctx.getString(R.string.load_datas));
        assertNotNull(url);
        return url;
    }

    @Test
    public void playProgressSavedAndReadBack() throws Exception {
        VODMovie movie = movie(2001, 2, 21);
        new VodTaskManager.DetailScanTask(vtm, ctx, movie, handler).run();
        await(34);
        VODMovieDetail detail = ((CacheDatabase) VodCache.getInstance().dataDb).daoSession
                .getVODMovieDetailDao().queryBuilder().list().get(0);
        movie.setPlayPos(1);
        VODMovieUrl url = play(movie, detail);
        // playPos 1 gives urlIndex 1, and a first play starts at progress 0.
        assertEquals(1, url.getUrlIndex());
        assertEquals(0, url.getPlayProgress());

        // what the detail screen stores when playing stops
        url.setPlayTotalProgress(2_700_000);
        url.setPlayProgress(1_200_000);
        VodCache.getInstance().saveMovieUrl(url);

        // a new visit of the detail page: the episode resumes, also on a second Play
        new VodTaskManager.DetailScanTask(vtm, ctx, movie, handler).run();
        await(34);
        assertEquals(1, movie.getPlayPos());
        assertEquals(1_200_000, play(movie, detail).getPlayProgress());
        assertEquals(1_200_000, play(movie, detail).getPlayProgress());
        assertEquals(Arrays.asList(2001), mids(VodCache.getInstance().queryHistoryPage(0)));
    }

    @Test
    @Config(qualifiers = "fr")
    public void titlesTakeStoredTranslationsAndNewOnesAreKept() throws Exception {
        // Under the fr qualifier, the stored "Red River" translation replaces that title in kind
        // 1/11, which returns three movies.
        AppMain.setTranslateOpen(true);
        TranslationDBMgr.Ins().saveTranslation("Red River", "Rivière rouge", "fr");
        vtm.scanMediaKinds(ctx, handler, false);
        await(28);

        vtm.startInitKindMovies(VodCache.getInstance().findKind(1, 11), ctx, handler, 0, null);
        ArrayList<VODMovie> shown = datas(await(30));
        assertEquals(3, shown.size());
        List<String> titles = new ArrayList<>();
        for (VODMovie m : shown) titles.add(m.getTitle());
        assertTrue(titles.toString(), titles.contains("Rivière rouge"));
        // a title sent to the online service is stored with what came back
        assertNotNull(TranslationDBMgr.Ins().getTranslationEntryQuery("Iron Bridge", "fr").unique());
    }
}
