/*
 * Drives LiveAct under Robolectric: loading the channel list, playing the first channel with the
 * session token, zapping and number entry, the kind and channel list window, the decoder choice,
 * favourites kept through AppAdapter, the empty-list tip, the speed readout, switching host after
 * a stream failure, and leaving when the session is not activated. Before each test,
 * LiveTestSupport.setUp(true) starts the server and builds a fresh activated session, and start()
 * returns only once the catalog is loaded and the player is playing. Channel names, ids and paths
 * come from the lists the server returns.
 */
package com.renbevia.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.android.flashTV51.R;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.vallarex.live.Chal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** Live TV (LiveAct) jobs against the backend stand-in (list by 1-1-4, no PIN). */
@RunWith(RobolectricTestRunner.class)
public class LiveActTest {

    @Before
    public void setUp() throws Exception {
        LiveTestSupport.setUp(true);
    }

    @After
    public void tearDown() {
        LiveTestSupport.tearDown();
    }

    /**
     * Blocks until the catalog is loaded and the player is playing, so every test begins on the
     * first channel.
     */
    static LiveAct start() {
        LiveAct act = Robolectric.buildActivity(LiveAct.class).setup().get();
        LiveTestSupport.waitPlaying(act);
        return act;
    }

    static String playing(LiveAct act) {
        // Strips the current data host from the path, so a channel reads as "/live/101/index.m3u8"
        // on whichever host plays it.
        return act.binding.videoView.path.substring(HostUtil.Ins().getCurDataHost().length());
    }

    @Test
    public void loadsThe114ListAndPlaysTheFirstChannel() {
        LiveAct act = start();
        assertEquals("http://data1.streaming.example/live/101/index.m3u8", act.binding.videoView.path);
        // The session token set in setUp is sent as the X-Token header.
        assertEquals("test-token", act.binding.videoView.headers.get("X-Token"));
        // The loading overlay is hidden once playback runs.
        assertEquals(View.INVISIBLE, act.loginBind.getRoot().getVisibility());
        assertEquals("News One", act.bottomLayoutBinding.chalNameText.getText().toString());
        assertEquals("101", act.bottomLayoutBinding.chalIdText.getText().toString());
        assertTrue(act.bottomWindow.isShowing());
    }

    @Test
    public void zapWrapsAroundAndNumbersPickFromTheFirstKind() {
        LiveAct act = start();
        // From channel 101, DOWN lands on 103 and UP brings back 101.
        LiveTestSupport.key(act, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("/live/103/index.m3u8", playing(act));
        LiveTestSupport.key(act, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("/live/101/index.m3u8", playing(act));

        LiveTestSupport.key(act, KeyEvent.KEYCODE_2);
        // A typed digit shows in the status text until the entry is committed.
        assertEquals("2", act.binding.statusText.getText().toString());
        // Three seconds of looper time commits the digit, so "2" selects channel 102.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("/live/102/index.m3u8", playing(act));

        LiveTestSupport.key(act, KeyEvent.KEYCODE_9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Digit 9 matches no channel: a toast shows err_chal_id and playback stays on 102.
        assertEquals(act.getString(R.string.err_chal_id), LiveTestSupport.toastText());
        assertEquals("/live/102/index.m3u8", playing(act));
    }

    @Test
    public void channelListShowsKindsAndAClickPlaysTheChannel() {
        LiveAct act = start();
        LiveTestSupport.key(act, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(act.listWindow.isShowing());
        // The kind list must hold five kinds.
        assertEquals(5, act.listLayoutBinding.kindList.getAdapter().getCount());

        LiveTestSupport.click(act.listLayoutBinding.kindList, 1);
        LiveTestSupport.click(act.listLayoutBinding.channelList, 1);
        assertEquals("/live/202/index.m3u8", playing(act));
        // Clicking kind 1 and then its row 1 plays /live/202, saves the kind name under CUR-KIND
        // and closes the list.
        assertEquals("Sports", AppAdapter.getInstance().getStr("CUR-KIND"));
        assertFalse(act.listWindow.isShowing());
    }

    @Test
    public void decoderChoiceIsSavedAndApplied() {
        LiveAct act = start();
        // A fresh AppAdapter reads dec_index as 0.
        assertEquals(0, AppAdapter.getInstance().getInt("dec_index"));
        LiveTestSupport.key(act, KeyEvent.KEYCODE_DPAD_CENTER);
        LiveTestSupport.click(act.listLayoutBinding.kindList, 4);
        LiveTestSupport.click(act.listLayoutBinding.channelList, 1);

        // Row 1 of kind 4 saves decoder index 1, sets the player's mediacodec option to 0 and
        // replays the current channel.
        assertEquals(1, AppAdapter.getInstance().getInt("dec_index"));
        assertEquals(0L, (long) ((IjkMediaPlayer) act.binding.videoView.mediaPlayer).options.get("mediacodec"));
        assertEquals("/live/101/index.m3u8", playing(act));
    }

    @Test
    public void longPressAddsAndRemovesAFavouriteKeptFromEveryKind() {
        LiveAct act = start();
        LiveTestSupport.key(act, KeyEvent.KEYCODE_DPAD_CENTER);
        // Kept as a live reference: the same list object must show the new favourite.
        List<Chal> favs = act.liveHelper.getChalsByKey(act.getString(R.string.sc_tv));

        // Long-pressing row 2 of the first kind adds World News and saves the names under
        // FAV-LIST.
        longPress(act, 2);
        LiveTestSupport.waitFor("fav saved", () -> "[World News]".equals(String.valueOf(AppAdapter.getInstance().getObj("FAV-LIST"))));
        assertEquals("World News", favs.get(0).getName());
        LiveTestSupport.waitFor("toast", () -> ("World News " + act.getString(R.string.fav_add)).equals(LiveTestSupport.toastText()));
        LiveTestSupport.click(act.listLayoutBinding.kindList, 1);
        longPress(act, 1);
        LiveTestSupport.waitFor("second kind's fav saved", () -> "[World News, Football]".equals(String.valueOf(AppAdapter.getInstance().getObj("FAV-LIST"))));

        // opened again, the favourites kind holds the channels saved from both kinds
        LiveAct again = start();
        assertEquals("[World News, Football]", favNames(again));

        LiveTestSupport.key(again, KeyEvent.KEYCODE_DPAD_CENTER);
        // Long-pressing row 2 again, on a channel that is already a favourite, removes it from
        // both the list and FAV-LIST.
        longPress(again, 2);
        LiveTestSupport.waitFor("fav removed", () -> "[Football]".equals(String.valueOf(AppAdapter.getInstance().getObj("FAV-LIST"))));
        assertEquals("[Football]", favNames(again));
    }

    @Test
    public void aFavouriteIsChangedOnTheMainThread() {
        LiveAct act = start();
        LiveTestSupport.key(act, KeyEvent.KEYCODE_DPAD_CENTER);
        Thread[] writer = new Thread[1];
        // Swaps in a list that records which thread calls add.
        act.liveHelper.chalsByKey.put(act.getString(R.string.sc_tv), new java.util.ArrayList<Chal>() {
            @Override
            public boolean add(Chal chal) {
                writer[0] = Thread.currentThread();
                return super.add(chal);
            }
        });
        longPress(act, 2);
        LiveTestSupport.waitFor("fav added", () -> writer[0] != null);
        // The add must run on the test thread, which in Robolectric is the main thread.
        assertEquals(Thread.currentThread(), writer[0]);
    }

    @Test
    public void anEmptyListShowsTheTipWithTheMac() {
        // The server returns empty lists, so the screen shows the tip and keeps its center area
        // hidden.
        BackendServer.emptyLiveLists();
        com.rendara.data.UsrInfo.Ins().setUsrMAC("02:00:00:00:00:01");
        LiveAct act = Robolectric.buildActivity(LiveAct.class).setup().get();
        android.widget.TextView text = act.loginBind.getRoot().findViewById(R.id.load_text);
        // The tip is formatted with the MAC and "-" for both of its other fields.
        String tip = act.getString(R.string.list_err_tips, "02:00:00:00:00:01", "-", "-");
        LiveTestSupport.waitFor("tip", () -> tip.equals(text.getText().toString()));
        assertTrue(act.centerhide);
    }

    static String favNames(LiveAct act) {
        // Joins the favourites' names in list order, e.g. "[World News, Football]".
        return act.liveHelper.getChalsByKey(act.getString(R.string.sc_tv)).stream()
                .map(Chal::getName).collect(java.util.stream.Collectors.toList()).toString();
    }

    static void longPress(LiveAct act, int pos) {
        android.widget.ListView list = act.listLayoutBinding.channelList;
        // Calls the listener directly with a fresh row view, passing pos as both position and id.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(pos, null, list), pos, pos);
    }

    @Test
    public void speedIsShownInTheBottomBar() {
        LiveAct act = start();
        // The speed readout has the form digits plus KB/s; setUp's 200 ms speed interval lets it
        // refresh quickly.
        LiveTestSupport.waitFor("speed", () -> act.bottomLayoutBinding.speedText.getText().toString().matches("\\d+KB/s"));
    }

    @Test
    public void playerErrorSwitchesToTheNextDataHostAndReplays() {
        // The first stream request fails, so the player moves on to the next data host.
        BackendServer.failNextStreams(1);
        LiveAct act = start();
        assertEquals("http://data2.streaming.example/live/101/index.m3u8", act.binding.videoView.path);
    }

    @Test
    public void notActivatedReturnsInfoToHomeAndCloses() throws Exception {
        // Runs setup again with the session not activated, replacing the session built by @Before.
        LiveTestSupport.setUp(false);
        LiveAct act = Robolectric.buildActivity(LiveAct.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen returns RESULT_OK with an INFO_KEY extra and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertTrue(shadowOf(act).getResultIntent().hasExtra("INFO_KEY"));
        assertTrue(act.isFinishing());
    }
}
