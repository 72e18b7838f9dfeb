/*
 * Robolectric tests that drive PlaybackAct, the catch-up screen, against BackendServer running on
 * a local port. setUp starts the server, resets the ActManager and UsrInfo singletons,
 * re-initialises ActManager and gives it an activated session with a user id and token. open()
 * builds the activity and blocks until the first EPG and the seven-day week row have arrived. The
 * tests then check the channel, week and EPG lists, day and channel switching with the EPG cache,
 * playback and full screen, the not-activated exit and the EPG listener across stop and start.
 * tearDown destroys any activity, stops ActManager's timers and stops the server, which also
 * clears its test-only state.
 */
package com.renbevia.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.flashTV51.R;
import com.rendara.data.UsrInfo;
import com.rendara.utils.HostUtil;
import com.vallarex.playback.EpgObj;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

import app.live.ActManager;
import backend.BackendServer;

/**
 * Issue 8: the catch-up screen against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class PlaybackActTest {
    ActivityController<PlaybackAct> ctl;
    PlaybackAct act;

    /**
     * Polls up to 200 times: each round runs whatever is queued on the main looper, then sleeps 25
     * ms, giving roughly five seconds of real time. A last idle and check follow the loop, so a
     * condition that becomes true during the final sleep still passes; otherwise the test fails
     * with "timed out".
     */
    static void await(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", cond.getAsBoolean());
    }

    /**
     * The date back days before today, as yyyy.MM.dd in the default time zone; for example, back =
     * 0 is today. The week buttons are expected to show this text, and it is the date format the
     * server's EPG paths use.
     */
    static String day(int back) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -back);
        return new SimpleDateFormat("yyyy.MM.dd").format(c.getTime());
    }

    /**
     * Local midnight of day(back), in seconds. The server's EPG adds each slot's minutes times 60
     * to this value, so a 06:00 slot on day 3 has dayStart(3) + 21600.
     */
    static long dayStart(int back) throws Exception {
        return new SimpleDateFormat("yyyy.MM.dd").parse(day(back)).getTime() / 1000;
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take any free port, and start also sets the flashtv.backend
        // system property to its address.
        BackendServer.start(0);
        // Clearing both static instances makes getInstance and Ins build fresh objects, so no
        // session survives from an earlier test.
        ActManager.sInstance = null;
        UsrInfo.ins = null;
        ActManager.getInstance().init(RuntimeEnvironment.getApplication(),
                "http://api.streaming.example/api/app-id-placeholder", "9999", "forcetv", "conf",
                "com.android.flashTV51.fileprovider", "live", true, 16166161);
        // the test's own activated session (the stand-in refuses every activation)
        UsrInfo.Ins().setUsrID("10086");
        // The third test expects this token to reach the player as Util.catchUpToken.
        UsrInfo.Ins().setToken("test-token");
        // Set directly; notActivatedReturnsInfoKeyToHomeAndCloses sets it to false to take the
        // closing path.
        ActManager.getInstance().activated = true;
    }

    @After
    public void tearDown() {
        // ctl stays null in tests that never call open(), such as the not-activated one, which
        // builds its own activity.
        if (ctl != null) {
            ctl.pause().stop().destroy();
        }
        // ActManager is static, so its timers would otherwise keep running into the next test.
        ActManager.getInstance().stopTimers();
        // stop also clears the system property and the server's paid cards, update offer and
        // stream failures.
        BackendServer.stop();
    }

    void open() throws Exception {
        ctl = Robolectric.buildActivity(PlaybackAct.class).setup();
        act = ctl.get();
        // Both conditions are needed: the EPG adapter fills from the network, and the week row
        // must hold one button per day, from today back six days.
        await(() -> act.epgAdapter.getCount() > 0 && act.weekRootV.getChildCount() == 7);
    }

    /**
     * Reads the text of view textId in row i. getChildAt counts only the rows that are laid out,
     * so i must be a visible row.
     */
    String row(ViewGroup list, int i, int textId) {
        return ((TextView) list.getChildAt(i).findViewById(textId)).getText().toString();
    }

    @Test
    public void openShowsChannelsTheWeekAndDayZeroEpgOfTheFirstChannel() throws Exception {
        open();
        assertEquals(View.GONE, act.findViewById(R.id.bg_start).getVisibility());
        assertEquals(3, act.chalList.getCount());
        assertEquals("1", row(act.chalList, 0, R.id.chalitem_order));
        assertEquals("News One", row(act.chalList, 0, R.id.chalitem));
        assertEquals("Movie Classic", row(act.chalList, 2, R.id.chalitem));
        for (int i = 0; i < 7; i++) {
            assertEquals(day(i), ((Button) act.weekRootV.getChildAt(i)).getText().toString());
        }
        assertEquals(5, act.epgList.getCount());
        assertEquals("00:00-06:00 Night News", row(act.epgList, 0, R.id.epgitem));
        assertEquals("06:00-12:00 Morning News", row(act.epgList, 1, R.id.epgitem));
        assertEquals(String.valueOf(dayStart(0)), ((EpgObj) act.epgAdapter.getItem(0)).getPlayTimestamp());
    }

    @Test
    public void anotherDayOrChannelLoadsItsEpgThenTheCacheServesIt() throws Exception {
        open();
        // Kept by reference so that the later waits can detect, by identity, when the adapter's
        // list is replaced.
        SparseArray<EpgObj> today = act.epgAdapter.epgList;

        // Button 3 is day(3), three days back.
        act.weekRootV.getChildAt(3).performClick();
        await(() -> act.epgAdapter.epgList != today);
        // Item 1 is the 06:00 slot, so its start is that day's midnight plus 6 × 3600 seconds.
        assertEquals(String.valueOf(dayStart(3) + 6 * 3600),
                ((EpgObj) act.epgAdapter.getItem(1)).getPlayTimestamp());

        // DOWN on the focused channel list selects the next channel: its day 0
        assertTrue(act.chalList.hasFocus());
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
        // Waits for the laid-out children as well as the count, because row() reads laid-out rows
        // only.
        await(() -> act.epgList.getCount() == 4 && act.epgList.getChildCount() == 4);
        assertEquals("Sports One", act.chalAdapter.getSelChal().getName());
        assertEquals("08:00-14:00 Football Today", row(act.epgList, 1, R.id.epgitem));

        // back to the first channel's day 0 with the server gone: the cached list comes back
        BackendServer.stop();
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP));
        // Identity with the saved list shows that the cached object came back; with the server
        // stopped, a fresh fetch could not supply it.
        await(() -> act.epgAdapter.epgList == today);
        assertEquals("News One", act.chalAdapter.getSelChal().getName());
    }

    @Test
    public void clickingAProgrammePlaysItsTimesThenGoesFullScreenAndBackReturns() throws Exception {
        open();
        // Item 1 is "Morning News", 06:00–12:00, on the first channel.
        EpgObj epg = (EpgObj) act.epgAdapter.getItem(1);
        act.epgList.performItemClick(act.epgList.getChildAt(1), 1, 1);
        // Runs work the click posted to the main looper before the player is inspected.
        shadowOf(Looper.getMainLooper()).idle();

        com.google.android.exoplayer2.source.hls.HlsMediaSource src = act.player.player.source;
        assertNotNull(src);
        // The path is the catch-up URL the server builds from the channel id, appended to the
        // current data host.
        assertEquals(HostUtil.Ins().getCurDataHost() + "/dvr/mt9txb8x/hls/news1/index.m3u8", src.uri.toString());
        // The programme's start and end timestamps are handed to the playlist parser, which bounds
        // the catch-up window.
        assertEquals(epg.getPlayTimestamp(), src.playlistParser.startTimestamp);
        assertEquals(epg.getEndTimestamp(), src.playlistParser.endTimestamp);
        assertEquals(3, act.player.player.state);
        assertEquals(View.GONE, act.loading.getVisibility());
        assertEquals("News One", act.tv_back_current_channel.getText().toString());
        assertEquals("Morning News", act.tv_back_current_tv.getText().toString());
        // The "next" label takes the following EPG row, item 2.
        assertEquals("Noon News", act.tv_back_next_tv.getText().toString());
        assertEquals("token handed to the player", "test-token", com.google.android.exoplayer2.util.Util.catchUpToken);

        // Saved so the test can check that the window size is restored after full screen ends.
        int w = act.videoPlayer.getLayoutParams().width;
        // A second click on the row that is already playing switches to full screen instead of
        // restarting playback.
        act.epgList.performItemClick(act.epgList.getChildAt(1), 1, 1);
        assertTrue(act.fullScreen);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, act.videoPlayer.getLayoutParams().width);

        // BACK in full screen only leaves full screen; the activity must not finish.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(act.fullScreen);
        assertEquals(w, act.videoPlayer.getLayoutParams().width);
        assertFalse(act.isFinishing());
    }

    @Test
    public void notActivatedReturnsInfoKeyToHomeAndCloses() {
        ActManager.getInstance().activated = false;
        // Only create() runs, because the activity is expected to finish during onCreate when not
        // activated.
        PlaybackAct a = Robolectric.buildActivity(PlaybackAct.class).create().get();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        assertTrue(data.hasExtra("INFO_KEY"));
    }

    @Test
    public void stoppedScreenTakesNoEpgUntilStartedAgain() throws Exception {
        open();
        ctl.pause().stop();
        // After stop, the EPG listener must be unregistered, so replies that arrive later cannot
        // update a stopped screen.
        assertFalse(act.playBackHelper.epgListeners.contains(act.mOnEpgListener));
        ctl.start();
        // A count of exactly 1 after start shows that the listener is not registered twice.
        assertEquals(1, act.playBackHelper.epgListenerCount);
    }
}
