/*
 * Drives the adult VOD MainActivity under Robolectric against BackendServer, covering the password
 * gate, the catalogue, detail playback, favourites, search and the exit taken when the app is not
 * activated. setUp starts the server, nulls the static AppAdapter, VodCache, EventBus and
 * ActManager instances and initialises ActManager the way the app does. tearDown stops the server
 * and resets MLog.debug. Each test sets the session with activate, launches through start or
 * openCatalogue, and runs the paused main looper with idle or waitFor between clicks, so posted
 * work and background replies land before anything is asserted.
 */
package app.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

import com.android.flashTV51.R;
import com.models.crvod.newvod.MainActivity;
import com.models.vod.datas.VODMovie;
import com.models.vod.datas.VODMovieUrl;
import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.data.vod.VodCache;
import app.event.EventBus;
import app.live.ActManager;
import app.vod.core.fragment.EntryFragment;
import backend.BackendServer;

/** Adult VOD area (issue 12): gate, catalogue/search/favourites/detail, not-activated exit. */
@RunWith(RobolectricTestRunner.class)
public class CrVodTest {
    Context ctx;

    @Before public void setUp() throws Exception {
        // The server runs before ActManager is initialised, and every request a test triggers goes
        // to it through that session.
        BackendServer.start(0);
        ctx = RuntimeEnvironment.getApplication();
        // Nulling these static instances drops whatever an earlier test left in them, such as a
        // saved password, favourites or the activated flag.
        AppAdapter.instance = null;
        VodCache.instance = null;
        EventBus.instance = null;
        ActManager.sInstance = null;
        ActManager am = ActManager.getInstance();
        am.init(ctx, "http://api.streaming.example/api/app-id-placeholder", "9999", "forcetv", "conf",
                "com.android.flashTV51.fileprovider", "live", true, 16166161);
    }

    /**
     * MLog.debug is reset because a test turns debug mode on, and it would otherwise stay on for
     * the tests that follow.
     */
    @After public void tearDown() { BackendServer.stop(); MLog.debug = false; }

    /** The test's own activated session (the stand-in never activates). */
    static void activate(boolean on) {
        // The flag and the token are set together: on gives a non-empty token and off an empty
        // one, and the activity's path depends on this session state.
        ActManager.getInstance().activated = on;
        UsrInfo.Ins().setToken(on ? "test-token" : "");
    }

    /**
     * Robolectric pauses the main looper, so queued work runs only when a test calls idle.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Polls up to 600 times with 25 ms sleeps (about 15 s), running the looper each round so
        // results posted from background threads are handled; the final assert fails with "timed
        // out" if cond never became true.
        for (int i = 0; i < 600 && !cond.getAsBoolean(); i++) { Thread.sleep(25); idle(); }
        assertTrue("timed out", cond.getAsBoolean());
    }

    static Fragment top(MainActivity a) {
        // The fragment currently in main_fragment_container is the visible screen; tests cast it
        // to the screen they expect, so a wrong screen fails with a ClassCastException.
        return a.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container);
    }

    String str(int id) { return ctx.getString(id); }

    /**
     * setup() takes the activity through create, start and resume; idle then runs what those
     * callbacks posted, so the first fragment is attached before top() is read.
     */
    MainActivity start() { MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get(); idle(); return a; }

    void setPassword(String ps) {
        // With the relief flag true and a password stored, the launch skips the entry screen and
        // PasswordFragment asks for the saved password, as the second half of
        // gateEntryThenSetAndEnterPassword shows.
        AppAdapter.getInstance().saveB(str(R.string.cr_vod_relief_flag), true);
        AppAdapter.getInstance().saveStr(str(R.string.cr_vod_password_key), ps);
    }

    /**
     * Stores "1818", launches, types the same value and presses OK, so callers start on whatever
     * screen follows a correct password: the catalogue when activated.
     */
    MainActivity openCatalogue() {
        setPassword("1818");
        MainActivity a = start();
        PasswordFragment p = (PasswordFragment) top(a);
        p.inputPasswordEdit.setText("1818");
        p.okButton.performClick();
        idle();
        return a;
    }

    @Test public void gateEntryThenSetAndEnterPassword() {
        activate(true);
        // A false relief flag and an empty stored password are the first-use state, in which
        // EntryFragment is shown first.
        AppAdapter.getInstance().saveB(str(R.string.cr_vod_relief_flag), false);   // first use
        AppAdapter.getInstance().saveStr(str(R.string.cr_vod_password_key), "");
        MainActivity a = start();
        EntryFragment e = (EntryFragment) top(a);
        e.rootView.findViewById(R.id.entry_ok_v).performClick();
        idle();
        PasswordFragment p = (PasswordFragment) top(a);
        assertEquals(View.VISIBLE, p.confirmPasswordRoot.getVisibility());
        // Three presses check the rules in order: empty fields give the not-empty tip, "1234"
        // against "4321" gives the mismatch tip, and matching values open VodMainFragment and hide
        // start_v.
        p.okButton.performClick();
        assertEquals(str(R.string.cr_vod_password_not_is_empty), p.tipsView.getText().toString());
        p.newPasswordEdit.setText("1234");
        p.confirmPasswordEdit.setText("4321");
        p.okButton.performClick();
        assertEquals(str(R.string.cr_vod_password_error_twice), p.tipsView.getText().toString());
        p.confirmPasswordEdit.setText("1234");
        p.okButton.performClick();
        idle();
        assertTrue(top(a) instanceof VodMainFragment);
        assertEquals(View.GONE, a.findViewById(R.id.start_v).getVisibility());

        // later: the password screen asks for the saved one
        MainActivity b = start();
        // The second launch finds the password saved by the first, so only the input field shows;
        // a wrong value keeps the same fragment on top with the error tip, and cancel finishes the
        // activity.
        p = (PasswordFragment) top(b);
        assertEquals(View.GONE, p.newPasswordRoot.getVisibility());
        p.inputPasswordEdit.setText("9999");
        p.okButton.performClick();
        idle();
        assertEquals(str(R.string.cr_vod_input_error_please_again), p.tipsView.getText().toString());
        assertSame(p, top(b));
        p.cancelButton.performClick();
        assertTrue(b.isFinishing());
    }

    @Test public void catalogueSearchFavouriteDetailPlay() throws Exception {
        activate(true);
        MainActivity a = openCatalogue();
        VodMainFragment m = (VodMainFragment) top(a);
        // The catalogue fills from the server asynchronously, so the grid is empty until the reply
        // is handled.
        waitFor(() -> m.contentAdapter.getItemCount() > 0);
        assertEquals(6, ((GridLayoutManager) m.contentList.getLayoutManager()).getSpanCount());
        assertTrue(m.contentKindText.getText().toString().contains(m.currentKind.getName()));
        // The view and event arguments are null because only the key code and position are read
        // here; RIGHT from the left kinds list must move focus into kindRightList.
        m.kindLeftListener.onItemKey(null, 0, null, KeyEvent.KEYCODE_DPAD_RIGHT);   // RIGHT into the kinds
        idle();
        assertTrue(m.kindRightList.hasFocus());

        // Clicking item 0 replaces the catalogue with VodDetailFragment, whose movieDetail stays
        // null until the detail request returns.
        m.contentListener.onItemClick(null, 0);
        idle();
        VodDetailFragment d = (VodDetailFragment) top(a);
        waitFor(() -> d.movieDetail != null);
        assertEquals(d.movie.getTitle(), d.movieDetail.getTitle());
        d.favButton.performClick();
        d.playButton.performClick();
        // The favourite is marked before Play; videoView.path is set only when the play url
        // arrives and must start with cr_vod_host followed by "/vod/".
        waitFor(() -> d.videoView.path != null);
        assertTrue(d.videoView.path, d.videoView.path.startsWith(str(R.string.cr_vod_host) + "/vod/"));
        waitFor(() -> d.isPrepared);
        // After seeking to half the duration, a drag is sent: down at x 100, then moves to 120 and
        // 130, all at y 100 with times 20 ms apart. Since the drag goes right, the position must
        // not fall below the halfway mark.
        d.videoView.seekTo(d.durationMs / 2);   // a short drag right from the middle stays past it
        long t = SystemClock.uptimeMillis();
        for (int[] ev : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 120}, {MotionEvent.ACTION_MOVE, 130}})
            d.videoView.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, ev[0], ev[1], 100, 0));
        assertTrue(d.currentPos + " of " + d.durationMs, d.currentPos >= d.durationMs / 2);
        // The server host is swapped for an https host, and message 35 is sent with that
        // VODMovieUrl under load_datas; the handler must play it unchanged, so path equals the new
        // string exactly.
        String secure = d.videoView.path.replace(str(R.string.cr_vod_host), "https://cdn.example");
        VODMovieUrl u = d.movieUrl;   // an absolute secure play url is played as it is
        Bundle b = new Bundle();
        // mid and urlIndex are copied from the current movieUrl so only the address differs from
        // what is playing.
        b.putParcelable(str(R.string.load_datas), new VODMovieUrl(null, u.getMid(), secure, u.getUrlIndex(), 0, 0));
        Message msg = d.handler.obtainMessage(35);
        msg.setData(b);
        msg.sendToTarget();
        idle();
        assertEquals(secure, d.videoView.path);
        String title = d.movie.getTitle();

        // Popping the back stack destroys the detail screen, and that is when the favourite is
        // written, so the count reaches 1 only after idle and waitFor.
        a.getSupportFragmentManager().popBackStack();   // Back: the favourite is saved on destroy
        idle();
        waitFor(() -> VodCache.getInstance().countFavorites() == 1);
        m.favHistoryButton.performClick();
        idle();
        FavHistoryFragment f = (FavHistoryFragment) top(a);
        waitFor(() -> f.movieAdapter.getItemCount() == 1);
        assertEquals(title, f.movieAdapter.items.get(0).getTitle());
        // RIGHT from the left kinds list focuses kindRightList, whose first item empties the list
        // once the confirmation dialog is accepted.
        f.leftKindListener.onItemKey(null, 0, null, KeyEvent.KEYCODE_DPAD_RIGHT);   // RIGHT to the clear-list item
        idle();
        assertTrue(f.kindRightList.hasFocus());
        f.kindRightList.findViewHolderForAdapterPosition(0).itemView.performClick();   // empty the list
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button confirms the clearing; both the adapter and VodCache must then hold
        // no favourites.
        waitFor(() -> f.movieAdapter.getItemCount() == 0);
        assertEquals(0, VodCache.getInstance().countFavorites());

        a.getSupportFragmentManager().popBackStack();
        idle();
        m.searchButton.performClick();
        idle();
        SearchFragment s = (SearchFragment) top(a);
        waitFor(() -> s.movieAdapter.getItemCount() > 0);
        // Search shows its results in four columns, against six in the catalogue.
        assertEquals(4, ((GridLayoutManager) s.movieRecycler.getLayoutManager()).getSpanCount());
        // Key position 17 in the on-screen keyboard types "R", as the next assert checks against
        // inputEdit.
        s.keyRecycler.findViewHolderForAdapterPosition(17).itemView.performClick();   // key "R"
        assertEquals("R", s.inputEdit.getText().toString());
        // idleFor advances the looper clock by 250 ms so work posted with a delay after the key
        // press can run; every title listed afterwards must contain "R", ignoring case.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        waitFor(() -> s.inputText.getText().toString().contains("R"));
        assertTrue(s.movieAdapter.getItemCount() > 0);
        for (VODMovie mv : s.movieAdapter.movies)
            assertTrue(mv.getTitle(), mv.getTitle().toUpperCase().contains("R"));
    }

    @Test public void notActivatedKeepsStartPictureThenReturnsInfo() throws Exception {
        activate(false);
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device appears offline, and the start picture must stay
        // visible even after a correct password.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity a = openCatalogue();
        View startV = a.findViewById(R.id.start_v);
        assertEquals(View.VISIBLE, startV.getVisibility());
        assertFalse(a.isFinishing());

        // ask for a user id (msg 26): the stand-in refuses the activation; no password in the log
        ActManager.getInstance().setDebugMode(true);
        // Message 26 opens a dialog with change_ps_input and change_ps_submit, which the next
        // lines fill in and submit.
        a.mHandler.sendEmptyMessage(26);
        idle();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.change_ps_input)).setText("secret12");
        ShadowDialog.getLatestDialog().findViewById(R.id.change_ps_submit).performClick();
        idle();
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            assertFalse(item.msg, item.msg.contains("secret12"));
        // After the refusal the activity finishes with RESULT_OK and a non-empty INFO_KEY extra,
        // and start_v is still visible.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String info = shadowOf(a).getResultIntent().getStringExtra("INFO_KEY");
        assertFalse(info.isEmpty());
        assertEquals(View.VISIBLE, startV.getVisibility());
    }
}
