/*
 * Drives MainActivity under Robolectric through its home-screen flows: the login and refusal
 * dialogs, change-user and card payment, the activated kinds and posters, D-pad focus across the
 * tiles, the language switch, the adult choices, and the notice, banner, update and exit/DNS
 * dialogs. setUp starts BackendServer and nulls the static singletons so each test builds a fresh
 * user, session, VOD task manager, cache and event bus. tearDown stops the manager's init task,
 * timers and executors before stopping the server. Work runs on real background threads, so
 * waitFor alternates idling the main looper with real sleeps. startRefused unblocks the login and
 * waits for the activation dialog, and startActivatedWithPosters builds on it by marking the
 * session activated and firing onToken on every listener.
 */
package com.renbevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnActListener;
import com.rendara.utils.Utils;
import com.utils.AppMain;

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

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;

import app.data.store.prefs.PrefsHelper;
import app.event.EventBus;
import app.live.ActManager;
import app.ui.dialog.ChangePsDialog;
import app.ui.dialog.CrSelectDialog;
import app.ui.dialog.DownloadUpdateDialog;
import app.ui.dialog.RegisterCardDialog;
import app.vod.browse.VodTaskManager;
import backend.BackendServer;

/**
 * Home screen jobs, run from the launcher against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Set by start(); holds the activity of the running test, and each start() replaces it.
     */
    ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        BackendServer.start(0);
        // Nulling the static instances makes each getter build a new object, so no user, session,
        // VOD task or cached movie carries over from an earlier test.
        UsrInfo.ins = null;
        ActManager.sInstance = null;
        VodTaskManager.instance = null;
        app.data.vod.VodCache.instance = null;
        EventBus.instance = null;
        AppMain.setTranslateFinish(false);
        // the login waits until the test unblocks it, so the first start's recreate cancels its own
        ActManager.getInstance().blockWaitMs = 60_000;
    }

    @After
    public void tearDown() {
        // Reads the field rather than calling getInstance(), so tearDown itself never creates a
        // manager only to stop it.
        ActManager m = ActManager.sInstance;
        if (m != null) {
            m.stopInitTask(true);
            m.stopTimers();
            // shutdownNow interrupts running tasks, so worker threads from this test stop before
            // the next test resets the singletons they would touch.
            m.taskExecutor.shutdownNow();
            m.ioExecutor.shutdownNow();
        }
        BackendServer.stop();
    }

    /**
     * Advances the main looper's clock by ms and runs every message due within that span; idle(0)
     * runs only what is already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls at most 600 times, each round giving the looper 20 ms of simulated time and background
     * threads 20 ms of real time, so about 12 s (600 × 20 ms) of each; the final assertTrue fails
     * the test if the condition still does not hold.
     */
    static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 600 && !cond.getAsBoolean(); i++) {
            idle(20);
            Thread.sleep(20);
        }
        assertTrue(cond.getAsBoolean());
    }

    MainActivity start() {
        // setup() runs create, start and resume and makes the window visible before the activity
        // is returned.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    MainActivity startRefused() throws InterruptedException {
        MainActivity activity = start();
        // Lifting the block lets the waiting login finish, after which the activation dialog is
        // assigned to actDialog.
        ActManager.getInstance().setBlocked(false);
        waitFor(() -> activity.actDialog != null);
        return activity;
    }

    static void key(MainActivity activity, int keyCode) {
        // Goes straight to the activity's dispatchKeyEvent, so no framework focus search takes
        // place for unhandled keys.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle(0);
    }

    // through the window, as a remote's key comes: unhandled arrows move the focus
    static void dpad(MainActivity activity, int keyCode) {
        android.view.ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // 500 ms of looper time lets delayed work from the focus change run before the caller
        // checks focus and scale.
        idle(500);
    }

    static Intent next() {
        // Pops the oldest started-activity intent not yet read; calling it before a click discards
        // earlier launches, so the next call returns only the click's intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startShowsLoginThenRefusalWithChangeUserAndExit() throws Exception {
        MainActivity activity = start();
        // While the block holds, only the login dialog is up.
        assertTrue(activity.loginDialog.isShowing());
        ActManager.getInstance().setBlocked(false);

        waitFor(() -> activity.actDialog != null);
        AlertDialog dialog = (AlertDialog) activity.actDialog;
        assertTrue(dialog.isShowing());
        // Once the refusal appears, the activity has dropped its reference to the login dialog.
        assertEquals(null, activity.loginDialog);
        assertFalse(ActManager.getInstance().isActivated());
        TextView msg = dialog.findViewById(android.R.id.message);
        // The message must hold more than the joining string R.string.concat on its own.
        assertTrue(msg.getText().length() > activity.getString(R.string.concat).length());
        // a device without a user id needs no payment: Change user
        assertEquals(activity.getString(R.string.change_usr), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        assertEquals(activity.getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
    }

    @Test
    public void changeUserRetriesActivationWithTypedOrGeneratedAccount() throws Exception {
        MainActivity activity = startRefused();
        activity.actDialog.dismiss();
        // Message 26 sent to mHandler opens the ChangePsDialog that the next lines cast and fill.
        Utils.sendMsg(activity.mHandler, 26);
        idle(0);
        ChangePsDialog dialog = (ChangePsDialog) ShadowDialog.getLatestDialog();
        dialog.idInput.setText("123456");
        dialog.psInput.setText("abc");
        dialog.submitButton.performClick();
        idle(0);
        // Submitting writes the typed id and password into UsrInfo at once; the retry afterwards
        // stores the id in the "conf" preferences.
        assertEquals("123456", UsrInfo.Ins().getUsrID());
        assertEquals("abc", UsrInfo.Ins().getUsrPS());
        waitFor(() -> activity.actDialog != null);
        assertEquals("123456", activity.getSharedPreferences("conf", Context.MODE_PRIVATE)
                .getString(ActManager.KEY_USR_ID, ""));

        // empty fields: random digits as long as the stored ones
        activity.actDialog.dismiss();
        Utils.sendMsg(activity.mHandler, 26);
        idle(0);
        ((ChangePsDialog) ShadowDialog.getLatestDialog()).submitButton.performClick();
        idle(0);
        // After the first round stored "123456" and "abc", the generated id has six digits and the
        // password three.
        assertTrue(UsrInfo.Ins().getUsrID().matches("\\d{6}"));
        assertTrue(UsrInfo.Ins().getUsrPS().matches("\\d{3}"));
        waitFor(() -> activity.actDialog != null);
    }

    @Test
    public void payWithCardShowsUnpaidAnswerWithAgainAndExit() throws Exception {
        // A stored user id makes the refusal offer payment (pay_kind) instead of Change user.
        UsrInfo.Ins().setUsrID("10001");
        MainActivity activity = startRefused();
        assertEquals(activity.getString(R.string.pay_kind),
                ((AlertDialog) activity.actDialog).getButton(DialogInterface.BUTTON_POSITIVE).getText());
        ((AlertDialog) activity.actDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        RegisterCardDialog card = (RegisterCardDialog) ShadowDialog.getLatestDialog();
        card.idInput.setText("C-1001");
        card.psInput.setText("9999");
        card.submitButton.performClick();
        String err = activity.getString(R.string.card_pay_err);
        // Waits for a new, showing alert whose message starts with card_pay_err; actDialog is
        // excluded because it may still be the latest alert.
        waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d != activity.actDialog && d.isShowing()
                    && ((TextView) d.findViewById(android.R.id.message)).getText().toString().startsWith(err);
        });
        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        // On this answer the sides are swapped from the refusal dialog: negative is again_input
        // and positive is exit.
        assertEquals(activity.getString(R.string.again_input), answer.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        assertEquals(activity.getString(R.string.exit), answer.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        answer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RegisterCardDialog);
        // Again builds a new RegisterCardDialog rather than showing the old one again.
        assertNotSame(card, ShadowDialog.getLatestDialog());
    }

    MainActivity startActivatedWithPosters() throws Exception {
        ActManager manager = ActManager.getInstance();
        MainActivity activity = startRefused();
        // the test puts the session in the activated state and reports the token as the session does
        UsrInfo.Ins().setToken("test-token");
        manager.activated = true;
        for (OnActListener l : manager.listeners()) {
            l.onToken();
        }
        // More than two kinds must be loaded, and more than one row laid out, so that child 1
        // exists to take focus.
        waitFor(() -> activity.homeTopRvAdapter != null && activity.homeTopRvAdapter.getItemCount() > 2);
        RecyclerView rv = activity.topRv;
        waitFor(() -> rv.getChildCount() > 1);
        // the first kind's posters come before the focused kind's, then that kind's task ends
        VodTaskManager helper = activity.vodHelper;
        waitFor(() -> helper.recommendFuture != null);
        // The first kind's poster task must finish before child 1 is focused; a different future
        // afterwards shows that the focus started its own task.
        Future<?> first = helper.recommendFuture;
        waitFor(first::isDone);
        rv.getChildAt(1).requestFocus();
        Future<?> focused = helper.recommendFuture;
        assertNotSame(first, focused);
        waitFor(focused::isDone);
        List<VODMovie> stored = app.data.vod.VodCache.getInstance()
                .queryMoviesPage(2147483644, activity.homeTopRvAdapter.getSelectedKind().getKid(), 0);
        // The selected kind must have exactly three posters stored in VodCache.
        assertEquals(3, stored.size());
        // Each of the first three title views must be visible and show the stored movie's title at
        // the same index.
        waitFor(() -> {
            for (int i = 0; i < 3; i++) {
                TextView title = activity.movieTextVArr[i];
                if (title.getVisibility() != View.VISIBLE
                        || !stored.get(i).getTitle().equals(title.getText().toString()))
                    return false;
            }
            return true;
        });
        return activity;
    }

    @Test
    public void activatedHomeFillsKindsPostersAndOpensScreens() throws Exception {
        MainActivity activity = startActivatedWithPosters();
        List<VODKind> kinds = activity.homeTopRvAdapter.kinds;
        // The first kind is always the hot-movies kind.
        assertEquals(activity.getString(R.string.hot_movies), kinds.get(0).getName());
        assertEquals(2147483645, kinds.get(kinds.size() - 1).getPid());
        // Child 1 is the kind focused while the posters loaded, and its click must open
        // kinds.get(1).
        View kindView = activity.topRv.getChildAt(1);
        assertFalse(activity.movieTextVArr[0].getText().toString().isEmpty());

        // a focused tile marks its title (the tiles' focus listener)
        activity.movieRootVArr[0].requestFocus();
        assertTrue(activity.movieTextVArr[0].isSelected());

        // Drains earlier launches so the next call returns the tile's intent.
        next();
        activity.movieRootVArr[0].performClick();
        Intent movie = next();
        assertEquals(com.models.vod.newvod.MainActivity.class.getName(), movie.getComponent().getClassName());
        // The movie travels as a parcelable extra under the key text R.string.load_datas.
        VODMovie m = movie.getParcelableExtra(activity.getString(R.string.load_datas));
        assertEquals(activity.movieTextVArr[0].getText().toString(), m.getTitle());

        kindView.performClick();
        VODKind k = next().getParcelableExtra(activity.getString(R.string.load_datas));
        assertEquals(kinds.get(1).getKid(), k.getKid());

        // Buttons and screens pair by index; search opens the same VOD screen as vod, but with a
        // kind whose kid equals the last home kind's pid.
        View[] buttons = {activity.liveV, activity.vodV, activity.playbackV, activity.searchV, activity.userV};
        Class<?>[] screens = {com.renbevia.live.LiveAct.class, com.models.vod.newvod.MainActivity.class,
                com.renbevia.playback.PlaybackAct.class, com.models.vod.newvod.MainActivity.class,
                PerrsonalCenterActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].performClick();
            Intent intent = next();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (buttons[i] == activity.searchV) {
                VODKind search = intent.getParcelableExtra(activity.getString(R.string.load_datas));
                assertEquals(2147483645, search.getKid());
            }
        }
    }

    // a tile's place in the window, its focus scale left out
    static String place(View tile) {
        // Sums getLeft/getTop up the parent chain, which excludes scale, so a tile enlarged by
        // focus keeps the same place; the walk stops at the first parent that is not a View.
        int x = 0, y = 0;
        for (View v = tile; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            x += v.getLeft();
            y += v.getTop();
        }
        return x + "," + y;
    }

    @Test
    public void dpadAcrossPostersKeepsTheirPlacesAndOrder() throws Exception {
        MainActivity activity = startActivatedWithPosters();
        String[] places = new String[3];
        for (int i = 0; i < 3; i++) {
            places[i] = place(activity.movieRootVArr[i]);
        }
        // DOWN moves focus from the kind row onto the first tile; each RIGHT then moves to the
        // next tile.
        dpad(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        for (int i = 0; i < 3; i++) {
            assertTrue(activity.movieRootVArr[i].isFocused());
            assertTrue(activity.movieRootVArr[i].getScaleX() > 1f);
            dpad(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
            for (int j = 0; j < 3; j++) {
                // Focusing a tile must not shift any tile's layout position.
                assertEquals(places[j], place(activity.movieRootVArr[j]));
            }
        }
        // After the third tile, RIGHT moves focus on to the search button.
        assertTrue(activity.searchV.isFocused());
    }

    @Test
    public void languagePickSavesAndRecreates() throws Exception {
        MainActivity activity = start();
        activity.langV.performClick();
        idle(50);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.resolution_rv);
        // The popup must list four languages before row 2 is picked.
        waitFor(() -> list.getChildCount() == 4);
        list.getChildAt(2).performClick(); // zh-TW
        idle(50);
        // Picking a language saves it under LANGUAGE, turns translation on and sets it as the app
        // language.
        assertEquals("zh-TW", PrefsHelper.getInstance("", 0).preferences.getString("LANGUAGE", ""));
        assertTrue(AppMain.getTranslateOpen());
        assertEquals("zh-TW", app.lang.LanguageUtils.getLanguage(AppMain.ctx()));
        assertFalse(popup.isShowing());
        // The pick also closes the popup and recreates the screen, so the old instance ends up
        // destroyed.
        assertTrue(activity.isActRestarted());
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void typing1818OrNoticeClickOpensAdultChoices() throws Exception {
        MainActivity activity = startRefused();
        // Typing 1, 8, 1, 8 on the activity opens the adult choice dialog.
        for (int k : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_8}) {
            key(activity, k);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CrSelectDialog && dialog.isShowing());
        next();
        // The root view opens TalteNiaAct and dismisses the dialog.
        dialog.findViewById(R.id.cr_sel_root_v).performClick();
        assertEquals(com.renbevia.taltenia.TalteNiaAct.class.getName(), next().getComponent().getClassName());
        assertFalse(dialog.isShowing());

        // Clicking the notice row opens a new choice dialog, and its first image opens the crvod
        // screen.
        activity.mainScrollRootV.performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(dialog, second);
        second.findViewById(R.id.cr_sel_img_v1).performClick();
        assertEquals(com.models.crvod.newvod.MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void noticeBannerUpdateClockNetworkAndBackWithDns() throws Exception {
        MainActivity activity = startRefused();
        // The clock shows two-digit hours and minutes.
        assertTrue(activity.timeV.getText().toString().matches("\\d\\d:\\d\\d"));
        // A connectivity broadcast makes the network icon visible with an image set.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertEquals(View.VISIBLE, activity.netImgV.getVisibility());
        assertNotNull(activity.netImgV.getBackground());

        activity.mOnActListener.onInfo("Maintenance tonight", 2000);
        idle(0);
        assertEquals(View.VISIBLE, activity.mainScrollRootV.getVisibility());
        assertEquals("Maintenance tonight", activity.scrollV.content);
        // 2100 ms of looper time, just past the 2000 passed to onInfo, hides the notice again.
        idle(2100);
        assertEquals(View.GONE, activity.mainScrollRootV.getVisibility());

        // the session's banner addresses reach the banner, whose loader starts each picture
        activity.mOnActListener.onImg(Collections.singletonList(System.getProperty(BackendServer.PROPERTY) + "/img/1.jpg"));
        idle(0);
        assertNotNull(((ImageView) activity.xBanner.getChildAt(0)).getDrawable());

        // A temp file serves as the downloaded package that onUpdate reports.
        File apk = File.createTempFile("update", ".apk");
        activity.mOnActListener.onUpdate(apk, "v2");
        idle(0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DownloadUpdateDialog);

        // Back -> exit dialog -> DNS -> enable twice stays enabled, disable turns it off
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE};
        // Paired by index with buttons: enabling twice leaves DNS on, and the negative button
        // turns it off.
        boolean[] expect = {true, true, false};
        for (int i = 0; i < buttons.length; i++) {
            // Each round starts again from Back, because the DNS click closes the exit dialog.
            key(activity, KeyEvent.KEYCODE_BACK);
            AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(activity.getString(R.string.dns), exit.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
            exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            idle(0);
            AlertDialog dns = ShadowAlertDialog.getLatestAlertDialog();
            assertNotSame(exit, dns);
            dns.getButton(buttons[i]).performClick();
            idle(0);
            assertEquals(expect[i], Utils.getDnsStatus(activity));
        }
    }
}
