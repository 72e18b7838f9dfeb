/*
 * Exercises the ActManager session (login, card payment, heartbeat, speed check and update check)
 * against BackendServer, with Rec recording each listener callback as a string such as "act false
 * <reason>". freshSession starts the server, nulls the ActManager and UsrInfo instances and
 * initialises a new manager; setUp registers a Rec on it, and tearDown stops the manager's timers
 * before stopping the server. Replies are handled off the test's flow, so tests wait with await,
 * which runs the main looper while polling; PersonalCenterTest reuses await.
 */
package app.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.flashTV51.R;
import com.rendara.data.OrderbyItem;
import com.rendara.data.REGCls;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.data.vod.VodCache;
import app.live.ActManager;
import app.ui.dialog.ChangePsDialog;
import app.ui.dialog.DownloadUpdateDialog;
import app.vod.translation.CategoryKindSaver;
import backend.BackendServer;

/**
 * Issue 4: the session layer against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /** Records what the session tells its listeners. */
    public static class Rec extends OnSimpleActListener {
        /**
         * Each callback appends one line: "act" or "pay" with its flag and info, "token", or
         * "update" with its info. The methods are synchronized so appends and last() do not
         * interleave.
         */
        public final List<String> events = new ArrayList<>();
        /**
         * volatile so the test thread sees the file stored by onUpdate even when the callback runs
         * on another thread.
         */
        public volatile File update;

        @Override public synchronized void onAct(boolean val, String info) { events.add("act " + val + " " + info); }
        @Override public synchronized void onPay(boolean val, String info) { events.add("pay " + val + " " + info); }
        @Override public synchronized void onToken() { events.add("token"); }
        @Override public synchronized void onUpdate(File file, String info) { update = file; events.add("update " + info); }

        /**
         * Returns null while nothing has been recorded, which tests use as the signal that the
         * first callback has arrived.
         */
        public synchronized String last() { return events.isEmpty() ? null : events.get(events.size() - 1); }
    }

    Context ctx;
    ActManager mgr;
    Rec rec;

    /** Waits (bounded) for cond, running the main looper meanwhile. */
    public static void await(BooleanSupplier cond) throws InterruptedException {
        // Up to 200 rounds of 25 ms (about 5 s); the extra idle after the loop runs anything
        // posted during the last sleep before the final check.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", cond.getAsBoolean());
    }

    /** A fresh session set up as the home screen does, pointed at a running stand-in. */
    public static ActManager freshSession(Context ctx) throws Exception {
        // The server is started before init so the new session talks to it from its first request.
        BackendServer.start(0);
        ActManager.sInstance = null;
        UsrInfo.ins = null;
        ActManager mgr = ActManager.getInstance();
        mgr.init(ctx, "http://api.streaming.example/api/app-id-placeholder", "9999", "forcetv", "conf",
                "com.android.flashTV51.fileprovider", "live", true, 16166161);
        return mgr;
    }

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        mgr = freshSession(ctx);
        mgr.addActListener(rec = new Rec());
    }

    @After
    public void tearDown() {
        mgr.stopTimers();
        BackendServer.stop();
    }

    @Test
    public void loginIsRefusedWithTheReasonAndLeavesTheAppNotActivated() throws Exception {
        UsrInfo.Ins().setUsrID("10086");
        UsrInfo.Ins().setUsrPS("123456");
        mgr.startInitTask(ctx, false);
        await(() -> rec.last() != null);
        // The server's refusal reason reaches the listener unchanged, and the session is left
        // without a token, marked as needing payment and giving null inner headers.
        assertEquals("act false Activation refused: this device has no licence on the server", rec.last());
        assertFalse(mgr.isActivated());
        assertEquals("", UsrInfo.Ins().getToken());
        assertTrue(UsrInfo.Ins().isNeedPay());
        assertNull(mgr.buildInnerHeaders(ctx, true));
    }

    @Test
    public void loginWithoutAnswerReportsTheNetworkError() throws Exception {
        BackendServer.stop();
        // Pointing BackendServer.PROPERTY at an address with no listener makes the login fail to
        // connect, and the listener gets the netbad text instead of a server reason.
        System.setProperty(BackendServer.PROPERTY, "http://127.0.0.1:1"); // nothing listens there
        mgr.startInitTask(ctx, false);
        await(() -> rec.last() != null);
        assertEquals("act false " + ctx.getString(R.string.netbad), rec.last());
    }

    @Test
    public void cardPaymentIsRefusedUntilTheTestMarksTheCardPaid() throws Exception {
        UsrInfo.Ins().setExpire("3");
        mgr.startPay(ctx, "8800123", "4455");
        await(() -> rec.last() != null);
        assertEquals("pay false Card not valid or already used", rec.last());
        // A refused payment leaves the expiry at "3"; the later wait is for two events because
        // last() is already non-null from the refusal.
        assertEquals("3", UsrInfo.Ins().getExpire());

        BackendServer.markCardPaid("8800123", "4455", 30);
        mgr.startPay(ctx, "8800123", "4455");
        await(() -> rec.events.size() == 2);
        assertEquals("pay true Paid", rec.last());
        // markCardPaid with 30 makes the second attempt succeed, and the expiry becomes "30".
        assertEquals("30", UsrInfo.Ins().getExpire());
    }

    @Test
    public void emptyCardOrEmptyUserIsAnsweredAsTheCodeExpects() throws Exception {
        mgr.startPay(ctx, "", "");
        await(() -> rec.last() != null);
        // Empty card data is answered with its own reason.
        assertEquals("pay false Card number or password is empty", rec.last());

        // user centre / home: an empty id or password becomes random digits of the old length
        UsrInfo.Ins().setUsrID("1234567");
        UsrInfo.Ins().setUsrPS("");
        ChangePsDialog dialog = new ChangePsDialog(Robolectric.setupActivity(android.app.Activity.class), R.style.DialogMenu);
        String[] got = new String[2];
        dialog.setOnResultListener((id, ps) -> { got[0] = id; got[1] = ps; });
        dialog.show();
        dialog.findViewById(R.id.change_ps_submit).performClick();
        assertTrue(got[0].matches("\\d{7}"));
        assertTrue(got[1].matches("\\d{8}"));
    }

    @Test
    public void vodCategoriesComeFromTheStandInAndAreSaved() throws Exception {
        LinkClient client = ActManager.getClient();
        REGCls reg = client.buildRegCls("1-1-13");
        reg.getParams().setGet("category");
        reg.getParams().addOrderBy(new OrderbyItem("sort", "asc"));
        // The request asks for categories sorted ascending and returns the raw JSON, which must
        // contain a "category" key before it is saved.
        String val = client.requestDataWith("1-1-13", reg);
        assertTrue(val, val.contains("\"category\""));
        new CategoryKindSaver().saveCategories(ctx, val);
        List<String> names = new ArrayList<>();
        for (com.models.vod.datas.VODKind k : VodCache.getInstance().queryKindsByPid(0))
            names.add(k.getName());
        // Pid 0 holds the top-level kinds; three are stored and the first is the movies kind,
        // named in either language.
        assertEquals(3, names.size());
        assertTrue(names.toString(), names.get(0).contains("电影") || names.get(0).contains("Movies"));
    }

    @Test
    public void heartbeatEndsASessionTheBackendDoesNotKeep() throws Exception {
        // Token and flag are set by hand so the session counts as active and gives headers before
        // the heartbeat runs.
        UsrInfo.Ins().setToken("test-token");
        mgr.activated = true;
        assertNotNull(mgr.buildInnerHeaders(ctx, true));
        mgr.heartInterval = 20;
        // heartInterval is shortened and RetryTask is submitted directly; the server does not know
        // "test-token", so the session ends with that reason, activation off and the token
        // cleared.
        mgr.retryFuture = mgr.submitTask(mgr.retryTask = new ActManager.RetryTask(mgr));
        await(() -> rec.last() != null);
        assertEquals("act false Session not known to the server, please log in again", rec.last());
        assertFalse(mgr.isActivated());
        assertEquals("", UsrInfo.Ins().getToken());
    }

    @Test
    public void speedCheckReportsDownloadSpeedToItsListeners() throws Exception {
        List<String> speeds = new ArrayList<>();
        mgr.addSpeedListener(info -> { synchronized (speeds) { speeds.add(info); } });
        // A 10 ms interval yields several reports quickly; the first must be a positive whole
        // number without a leading zero, followed by "KB/s".
        mgr.speedInterval = 10;
        mgr.startSpeedCheck();
        await(() -> { synchronized (speeds) { return speeds.size() >= 2; } });
        mgr.stopSpeedCheck();
        synchronized (speeds) {
            assertTrue(speeds.toString(), speeds.get(0).matches("[1-9]\\d*KB/s"));
        }
    }

    @Test
    public void updateIsDownloadedOnlyWhenTheMarketHasANewerVersion() throws Exception {
        mgr.startUpdateCheck(ctx);
        // updateFuture.get() blocks until the check has finished, so the null update shows that
        // nothing was downloaded while no newer version was published.
        mgr.updateFuture.get();
        assertNull(rec.update);
        BackendServer.publishUpdate(99, "Version 99");
        mgr.startUpdateCheck(ctx);
        mgr.updateFuture.get();
        assertEquals("update Version 99", rec.last());
        // After publishUpdate with version 99, the next check reports "Version 99" and hands over
        // a non-empty file.
        assertTrue(rec.update.length() > 0);

        // the update dialog installs it through the app's FileProvider
        android.app.Activity act = Robolectric.setupActivity(android.app.Activity.class);
        DownloadUpdateDialog dialog = new DownloadUpdateDialog(act, R.style.Dialog, "Version 99");
        dialog.apkFile = rec.update;
        dialog.show();
        dialog.installButton.performClick();
        // The install button starts an ACTION_VIEW intent with the APK MIME type, whose content
        // URI authority is the FileProvider authority given to init.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.android.flashTV51.fileprovider", install.getData().getAuthority());
    }
}
