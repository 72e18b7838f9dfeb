/*
 * Drives the movie detail screen inside MainActivity with Robolectric against BackendServer: the
 * detail load, playback with remote keys and drags, saved progress, episode pages, aspect and
 * decoder settings, favourites, retry on another host and resume after a stop. Each test opens the
 * screen with open, which starts a host, records its controller in started and waits for the
 * detail to load. tearDown then pauses, stops and destroys every recorded controller before
 * VodTestSupport.tearDown. Time moves with idle, which advances the main looper clock, so
 * positions are compared with near rather than exactly.
 */
package app.vod.core.detail;

import static app.vod.detail.VodTestSupport.item;
import static app.vod.detail.VodTestSupport.key;
import static app.vod.detail.VodTestSupport.texts;
import static app.vod.detail.VodTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.android.flashTV51.R;
import com.models.vod.datas.VODMovie;
import com.models.vod.newvod.MainActivity;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.data.vod.VodCache;
import app.vod.detail.VodTestSupport;
import backend.BackendServer;
import vod.cache.CacheDatabase;

/** VOD detail page and its player (issue 11), in the VOD host against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailFragmentTest {
    /**
     * Controllers of hosts opened by open; a test that destroys a host itself removes it from here
     * first, so tearDown does not destroy it a second time.
     */
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        VodTestSupport.setUp();
        // HostUtil keeps a static instance; clearing it before and after each test keeps host
        // state chosen in one test, such as the retry host, out of the next.
        HostUtil.ins = null;
    }

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> c : started)
            c.pause().stop().destroy();
        VodTestSupport.tearDown();
        HostUtil.ins = null;
    }

    /**
     * The parent id is the kind id divided by ten, so kind 11 gives parent 1 and kind 90 gives
     * parent 9.
     */
    private static VODMovie movie(int mid, int kid) {
        VODMovie m = new VODMovie();
        m.setMid(mid);
        m.setPid(kid / 10);
        m.setKid(kid);
        m.setPlayPos(-1);
        return m;
    }

    /**
     * The movie travels as the intent extra; waiting for movieDetail ensures the server answer is
     * applied before any view is read.
     */
    private MovieDetailFragment open(VODMovie m) {
        ActivityController<MainActivity> c = VodTestSupport.start(m);
        started.add(c);
        MovieDetailFragment f = (MovieDetailFragment) VodTestSupport.top(c.get());
        waitFor("detail", () -> f.movieDetail != null);
        return f;
    }

    /**
     * Playing means prepared, actually playing and on the expected stream; matching only the path
     * end lets callers pass a full URL or just its tail.
     */
    private static void waitPlaying(MovieDetailFragment f, String urlEnd) {
        waitFor("playing " + urlEnd, () -> f.isPrepared && f.videoView.isPlaying()
            && f.videoView.path.endsWith(urlEnd));
    }

    /**
     * Advances the virtual main looper clock by ms and runs every task due in that span, which is
     * how playback time and delayed messages pass.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Allows 1500 ms either way, so an expected 60,000 passes for anything from 58,500 to 61,500.
     */
    private static void near(int expected, int actual) {
        assertTrue(actual + " is not near " + expected, Math.abs(actual - expected) <= 1500);
    }

    /**
     * Every event of one gesture shares the down time; y stays at 100 and only x changes, so only
     * horizontal drags are made.
     */
    private static void touch(View v, long down, int action, float x) {
        v.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, 100, 0));
    }

    @Test
    public void openShowsDetailFromServerAndDb() {
        MovieDetailFragment f = open(movie(1001, 11));

        assertEquals("Red River USA | English | 2021 | 118 min", f.mainTitleView.getText().toString());
        assertEquals("Director: A. Stone", f.directorView.getText().toString());
        assertEquals("Actors: B. Lake, C. Hill", f.actorView.getText().toString());
        assertEquals("Overview: A long ride along the river.", f.overviewView.getText().toString());
        // Title 1001 shows no episodes button; the series test below shows it for 9001.
        assertEquals(View.GONE, f.jujiButton.getVisibility());
        // The detail is also written to the cache database, and this is the first row loaded from
        // it.
        assertEquals("Red River", ((CacheDatabase) VodCache.getInstance().dataDb).daoSession
            .getVODMovieDetailDao().loadAll().get(0).getTitle());
        // the poster request is on its view
        assertNotNull(f.smallImgView.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag));
    }

    @Test
    public void playSeeksAndResumesSavedPosition() {
        VODMovie m = movie(1001, 11);
        MovieDetailFragment f = open(m);
        f.playButton.performClick();
        waitPlaying(f, HostUtil.Ins().getCurVodHost() + "/vod/1001.m3u8");
        // 118 minutes is 7,080,000 ms, matching the length in the heading.
        assertEquals(118 * 60_000, f.durationMs);

        f.fullScreenButton.performClick();
        idle(100);
        // Full screen hides the detail content and gives the player focus, so the keys below reach
        // it.
        assertEquals(View.GONE, f.contentRoot.getVisibility());
        assertTrue(f.videoView.hasFocus());

        // OK pauses, and the pause image shows while paused.
        key(f.videoView, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(f.videoView.isPlaying());
        assertEquals(View.VISIBLE, f.opImage.getVisibility());

        // remote: the first right press shows the controls, the second steps 30 s; seek 500 ms on
        int pos = f.videoView.getCurrentPosition();
        key(f.videoView, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(f.videoView, KeyEvent.KEYCODE_DPAD_RIGHT);
        // 600 ms covers the 500 ms seek delay; the step also resumes playback.
        idle(600);
        assertTrue(f.videoView.isPlaying());
        near(pos + 30_000, f.videoView.getCurrentPosition());

        // from the middle, a drag over a quarter of the width seeks to 75 % of the duration
        f.videoView.seekTo(f.durationMs / 2);
        // Half of 7,080,000 is 3,540,000; a quarter-width drag adds a quarter of the duration,
        // 1,770,000, so the player should land near 5,310,000.
        long down = SystemClock.uptimeMillis();
        touch(f.videoView, down, MotionEvent.ACTION_DOWN, 100);
        touch(f.videoView, down, MotionEvent.ACTION_MOVE, 140);
        touch(f.videoView, down, MotionEvent.ACTION_MOVE, 100 + f.swipeWidth / 4f);
        touch(f.videoView, down, MotionEvent.ACTION_UP, 100 + f.swipeWidth / 4f);
        idle(600);
        near(f.durationMs * 3 / 4, f.videoView.getCurrentPosition());

        // Pause and stop alone must write the progress into the cached URL entry; it is read
        // before destroy to prove that.
        started.get(0).pause().stop();
        int saved = VodCache.getInstance().findMovieUrls(m).get(0).getPlayProgress();
        near(f.durationMs * 3 / 4, saved);
        started.remove(0).destroy();

        // A fresh host for the same title resumes from the saved progress when play is pressed.
        MovieDetailFragment again = open(movie(1001, 11));
        again.playButton.performClick();
        waitPlaying(again, "/vod/1001.m3u8");
        near(saved, again.videoView.getCurrentPosition());
    }

    @Test
    public void episodesInPagesOf40NextPlaysOnCompletion() {
        MovieDetailFragment f = open(movie(9001, 90));
        assertEquals(View.VISIBLE, f.jujiButton.getVisibility());
        f.jujiButton.performClick();
        idle(100);
        // Episodes come in pages of 40: 45 episodes give pages 1-40 and 41-45, and the first page
        // lists 40 entries ending with 40.
        assertEquals(Arrays.asList("1-40", "41-45"), texts(f.upList));
        assertEquals(40, texts(f.downList).size());
        assertEquals("40", texts(f.downList).get(39));

        item(f.upList, 1).performClick();
        idle(100);
        assertEquals(Arrays.asList("41", "42", "43", "44", "45"), texts(f.downList));

        // Index 3 on the second page is episode 44.
        item(f.downList, 3).performClick();
        waitPlaying(f, "/vod/9001/44.m3u8");
        // Sixty-one seconds let episode 44 reach its end, and completion starts episode 45.
        idle(61_000);
        waitPlaying(f, "/vod/9001/45.m3u8");
        // The stored play position is zero-based, so episode 45 is 44, and the title gains " -
        // 45".
        assertEquals(44, f.movie.getPlayPos());
        assertEquals("Qx Saga 1 - 45", f.titleView.getText().toString());
        // When the last episode ends there is no next one, so the play tips view shows.
        idle(61_000);
        assertEquals(View.VISIBLE, f.playTipsView.getVisibility());
    }

    @Test
    public void favAspectAndDecoderChoicesAreKept() {
        // Aspect choices go under this preference key: 4:3 stores 5 and 16:9 stores 4, and the
        // player takes the same value.
        String resKey = ctx.getString(R.string.app_resolution);
        // Starts the decoder choice at 0 so the click below moves it to 1.
        AppAdapter.getInstance().saveInt("dec_index", 0);
        VODMovie m = movie(1002, 11);
        MovieDetailFragment f = open(m);
        f.playButton.performClick();
        waitPlaying(f, "/vod/1002.m3u8");

        f.ratio43Button.performClick();
        assertEquals(5, AppAdapter.getInstance().getInt(resKey));
        assertEquals(5, f.videoView.aspectRatio);
        f.ratio169Button.performClick();
        assertEquals(4, AppAdapter.getInstance().getInt(resKey));

        // decoder 0 -> 1: media codec off, the button offers the other one, playback resumes
        idle(20_000);
        int pos = f.videoView.getCurrentPosition();
        f.decodeButton.performClick();
        assertEquals(1, AppAdapter.getInstance().getInt("dec_index"));
        assertEquals(ctx.getString(R.string.hw_dec), f.decodeButton.getText().toString());
        assertFalse(f.videoView.playerConfig.getBoolean(R.string.pref_key_using_media_codec));
        waitPlaying(f, "/vod/1002.m3u8");
        near(pos, f.videoView.getCurrentPosition());

        f.favButton.performClick();
        assertEquals(ctx.getString(R.string.vod_unfav), f.favButton.getText().toString());
        // The favourite is checked only after the host is destroyed, so the flag must reach the
        // cache on its own; waitFor allows for a write that finishes later.
        started.remove(0).pause().stop().destroy();
        waitFor("favourite saved", () -> {
            VODMovie saved = VodCache.getInstance().findMovie(m);
            return saved != null && saved.getIsFav();
        });
    }

    @Test
    public void playerErrorRetriesOnNextHost() {
        MovieDetailFragment f = open(movie(1003, 11));
        // The next stream request fails once; the player must then move to the second data host
        // and play from the current VOD host.
        BackendServer.failNextStreams(1);
        f.playButton.performClick();
        waitPlaying(f, "/vod/1003.m3u8");
        assertEquals(HostUtil.Ins().dataHosts.get(1), HostUtil.Ins().getCurDataHost());
        assertTrue(f.videoView.path.startsWith(HostUtil.Ins().getCurVodHost()));
    }

    @Test
    public void absolutePlayUrlIsPlayedAsGiven() {
        MovieDetailFragment f = open(movie(1007, 90));
        f.playButton.performClick();
        waitPlaying(f, "/vod/1007.m3u8");
        // A play URL that is already absolute is used unchanged, with no host put in front.
        assertEquals("https://cdn.example/vod/1007.m3u8", f.videoView.path);
    }

    @Test
    public void stopAndStartThenPlayResumes() {
        MovieDetailFragment f = open(movie(1004, 12));
        f.playButton.performClick();
        waitPlaying(f, "/vod/1004.m3u8");
        // Forty seconds of play, then a stop and start of the same host; pressing play again must
        // resume near that point.
        idle(40_000);
        int pos = f.videoView.getCurrentPosition();
        started.get(0).pause().stop();
        started.get(0).start().resume();
        f.playButton.performClick();
        waitPlaying(f, "/vod/1004.m3u8");
        near(pos, f.videoView.getCurrentPosition());
    }
}
