/*
 * Static helpers shared by the live-screen tests. setUp starts BackendServer, clears pending
 * stream failures, resets the UsrInfo, HostUtil, AppAdapter and ActManager singletons, then sets
 * the manager's API URL and 200 ms speed interval and sets the token and activated flag from its
 * argument. tearDown stops the speed check and the server. The wait, key and click helpers drive
 * the main looper so that posted work runs before the caller asserts.
 */
package com.renbevia.live;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import com.rendara.data.UsrInfo;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.renbevia.taltenia.TalteNiaAct;

import java.util.function.BooleanSupplier;

import app.live.ActManager;
import backend.BackendServer;

/** Test-only helpers of the live screen tests: backend, session, waits, keys. */
public class LiveTestSupport {

    public static void setUp(boolean activated) throws Exception {
        BackendServer.start(0);
        // Clears stream failures left over from an earlier test.
        BackendServer.failNextStreams(0);
        UsrInfo.ins = null;
        HostUtil.ins = null;
        AppAdapter.instance = null;
        ActManager.sInstance = null;
        // getInstance after the reset builds the fresh manager that the next lines configure.
        ActManager manager = ActManager.getInstance();
        manager.apiUrl = "http://api.test/api";
        manager.speedInterval = 200;
        // When not activated the token is null, so the session has neither a token nor the
        // activated flag.
        UsrInfo.Ins().setToken(activated ? "test-token" : null);
        manager.activated = activated;
    }

    public static void tearDown() {
        ActManager m = ActManager.sInstance;
        if (m != null) {
            m.stopSpeedCheck();
        }
        BackendServer.stop();
    }

    /** Idles the main looper until the condition holds, at most 10 s. */
    public static void waitFor(String what, BooleanSupplier cond) {
        // The 10 s deadline is real time; each round gives the looper 50 ms and background threads
        // a 20 ms sleep.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the catalog is loaded and the current channel's player is prepared. */
    public static void waitPlaying(TalteNiaAct act) {
        // liveHelper is checked for null first because it may not exist yet when the wait begins.
        waitFor("playing", () -> act.liveHelper != null && act.liveHelper.isLoaded()
                && act.binding.videoView.isPlaying());
    }

    public static String toastText() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        // Returns null when no toast has been shown; otherwise it reads the text view toast_text
        // from the toast's custom view.
        return toast == null ? null : ((android.widget.TextView) toast.getView().findViewById(com.android.flashTV51.R.id.toast_text)).getText().toString();
    }

    /** Clicks row pos of a live list through its own adapter's row view. */
    public static void click(android.widget.ListView list, int pos) {
        // The row view comes from the list's adapter without a recycled view, and pos is passed as
        // both position and id.
        android.view.View row = list.getAdapter().getView(pos, null, list);
        list.performItemClick(row, pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void key(TalteNiaAct act, int keyCode) {
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Runs every main-looper message that is already due, so the key's effects are visible
        // when the call returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
