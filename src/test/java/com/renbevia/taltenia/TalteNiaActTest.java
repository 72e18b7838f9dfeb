/*
 * Robolectric tests of TalteNiaAct, the adult live TV screen, which opens behind a four-box PIN
 * dialog. LiveTestSupport sets up the session for each test (activated unless a test calls
 * setUp(false)) and tears it down afterwards. The tests cover a wrong PIN (error shown, boxes
 * cleared, list not loaded), a dismiss before the delayed retry, PIN 1818 loading and playing the
 * first channel, the cleanup that BACK runs and the not-activated exit after the PIN.
 */
package com.renbevia.taltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.renbevia.live.LiveTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.ui.dialog.PasswordDialog;

/** Adult live TV (TalteNiaAct): PIN dialog, cr.json list, run-once cleanup. */
@RunWith(RobolectricTestRunner.class)
public class TalteNiaActTest {

    @Before
    public void setUp() throws Exception {
        LiveTestSupport.setUp(true);
    }

    @After
    public void tearDown() {
        LiveTestSupport.tearDown();
    }

    /**
     * Puts one character of pin into each of the four boxes in order, so pin needs at least four
     * characters or substring throws. It then runs the work the input posted.
     */
    static void typePin(TalteNiaAct act, String pin) {
        PasswordDialog dialog = act.psDialog;
        for (int i = 0; i < 4; i++) {
            dialog.inputs[i].setText(pin.substring(i, i + 1));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wrongPinShowsTheErrorAndClearsTheBoxes() {
        TalteNiaAct act = Robolectric.buildActivity(TalteNiaAct.class).setup().get();
        PasswordDialog dialog = act.psDialog;
        assertTrue(dialog.isShowing());
        typePin(act, "1234");
        // Moves the looper clock 500 ms forward so the delayed wrong-PIN handling runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, dialog.errorTips.getVisibility());
        for (int i = 0; i < 4; i++) {
            assertEquals("", dialog.inputs[i].getText().toString());
        }
        assertTrue(dialog.isShowing());
        assertTrue(!act.liveHelper.isLoaded());
    }

    @Test
    public void aDismissWithinHalfASecondOfAWrongPinLeavesTheRetryNothingToDo() {
        TalteNiaAct act = Robolectric.buildActivity(TalteNiaAct.class).setup().get();
        PasswordDialog dialog = act.psDialog;
        typePin(act, "1234");
        // The dialog is dismissed before the 500 ms delay ends, so the delayed step finds inputs
        // already null.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(dialog.inputs);
    }

    @Test
    public void pin1818LoadsTheAdultListAndPlays() {
        TalteNiaAct act = Robolectric.buildActivity(TalteNiaAct.class).setup().get();
        typePin(act, "1818");
        // A correct PIN releases the dialog reference.
        assertNull(act.psDialog);
        LiveTestSupport.waitPlaying(act);
        // The path comes from the live list, where each channel's url is /live/<id>/index.m3u8 on
        // the data host.
        assertEquals("http://data1.streaming.example/live/901/index.m3u8", act.binding.videoView.path);
        assertEquals("Late One", act.bottomLayoutBinding.chalNameText.getText().toString());
    }

    @Test
    public void backLeavesThroughTheRunOnceCleanup() {
        TalteNiaAct act = Robolectric.buildActivity(TalteNiaAct.class).setup().get();
        typePin(act, "1818");
        LiveTestSupport.waitPlaying(act);
        act.onBackPressed();
        // BACK must run both the stop and destroy steps and finish the activity.
        assertTrue(act.execStoped && act.execDestroyed && act.isFinishing());
        assertNull(act.mHandler);
        assertNull(act.liveHelper);
        assertNull(act.binding.videoView.mediaPlayer);
    }

    @Test
    public void notActivatedReturnsInfoToHomeAfterThePin() throws Exception {
        // Runs after the @Before setUp(true) and replaces that session with a not-activated one.
        LiveTestSupport.setUp(false);
        TalteNiaAct act = Robolectric.buildActivity(TalteNiaAct.class).setup().get();
        typePin(act, "1818");
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertTrue(shadowOf(act).getResultIntent().hasExtra("INFO_KEY"));
        assertTrue(act.isFinishing());
    }
}
