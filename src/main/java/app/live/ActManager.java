/*
 * Runs the session's background work on tasks submitted through submitTask. A login task picks
 * activation or login, applies the answer to the shared UsrInfo, and tells the listeners; an
 * update check is started before each login request. The heartbeat, payment, update and speed work
 * each keep their Future, plus a task object with a cancel flag where one exists, so a restart or
 * stop can cancel the earlier run first. init sets the context and confName that saveAccount,
 * netErr and startUpdateCheck depend on, and each of these returns early or empty without them.
 */
package app.live;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.text.TextUtils;

import com.android.flashTV51.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rendara.BuildConfig;
import com.rendara.data.Dev;
import com.rendara.data.REGCls;
import com.rendara.data.RelativeAppHelper;
import com.rendara.data.UpdateApp;
import com.rendara.data.UsrInfo;
import com.rendara.interfaces.OnActListener;
import com.rendara.interfaces.OnSpeedListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import app.session.LinkClient;

/**
 * The session: activation/login (LoginTask), the heartbeat that keeps it (RetryTask), card
 * payment, the update check and the download speed check. One instance (getInstance); its
 * listeners hear onAct/onToken/onImg/onInfo/onUpdate/onPay, and the speed listeners onSpeed.
 * <p>
 * Answers ("data" of the backend reply): login/activation {id, ps, token, expire, need_pay, act,
 * msg, imgs[], info, cnt}; heartbeat {alive, msg, info, cnt}; pay {paid, msg, expire};
 * app market {list[{packageName, verCode, url, tips}]}.
 */
public class ActManager extends LinkClient {
    public static final String TAG = "ActManager";
    public static final String KEY_USR_ID = "usr_id";
    public static final String KEY_USR_PS = "usr_ps";

    public static ActManager sInstance;
    public static volatile long lastUserAction;

    /**
     * Creates the single manager lazily; the null check is repeated inside the lock, so threads
     * that both pass the first check still create only one.
     */
    public static ActManager getInstance() {
        if (sInstance == null) {
            synchronized (ActManager.class) {
                if (sInstance == null)
                    sInstance = new ActManager();
            }
        }
        return sInstance;
    }

    public static LinkClient getClient() {
        return getInstance();
    }

    /**
     * A key or click of the user (idle time is counted from here).
     */
    public static void onUserAction() {
        lastUserAction = System.currentTimeMillis();
    }

    /**
     * Volatile because the heartbeat loop reads it on a worker thread while login answers write
     * it; the heartbeat runs only while it is true.
     */
    public volatile boolean activated;
    public String confName;
    public String authority;
    /**
     * heartInterval is the sleep in ms before each heartbeat, speedInterval the sleep between
     * speed measurements, and blockWaitMs the longest time LoginTask waits for blocked to clear.
     */
    public long heartInterval = 60_000L;
    public long speedInterval = 1_000L;
    public long blockWaitMs = 3_000L;

    /**
     * Each Future cancels its submitted run, and the paired task object has a cancelled flag that
     * its loop checks between steps.
     */
    public Future<?> loginFuture;
    public LoginTask loginTask;
    public Future<?> retryFuture;
    public RetryTask retryTask;
    public Future<?> updateFuture;
    public Future<?> payFuture;
    public Future<?> speedFuture;
    public SpeedTest speedTest;
    public List<OnSpeedListener> speedListeners = new ArrayList<>();

    public void init(Context ctx, String apiUrl, String comId, String key, String conf, String authority,
                     String contentTag, boolean showTips, int devType) {
        // Only the application context is kept, so this long-lived singleton holds no Activity.
        this.context = ctx.getApplicationContext();
        this.apiUrl = apiUrl;
        this.comId = comId;
        this.authKey = key;
        this.confName = conf;
        this.authority = authority;
        // These are filled only when null, so a repeated init keeps the existing helpers;
        // appAdapter is replaced on every call.
        if (usrInfo == null)
            usrInfo = UsrInfo.Ins();
        if (hostUtil == null)
            hostUtil = HostUtil.Ins();
        appAdapter = AppAdapter.getInstance();
        Dev dev = Dev.Ins();
        dev.setAppID(comId);
        dev.setAppKey(key);
        dev.setProvider(authority);
        dev.setContentTag(contentTag);
        dev.setShowTips(showTips);
        dev.setDevType(devType);
        dev.checkHardware(context);
        UsrInfo info = UsrInfo.Ins();
        // The MAC is read from the device only when UsrInfo has none yet.
        if (TextUtils.isEmpty(info.getUsrMAC()))
            info.setUsrMAC(Utils.getMac(context));
        SharedPreferences sp = context.getSharedPreferences(conf, Context.MODE_PRIVATE);
        // The stored account is loaded only when UsrInfo has no id, so an id already in memory,
        // such as one just entered, is not overwritten.
        if (TextUtils.isEmpty(info.getUsrID())) {
            info.setUsrID(sp.getString(KEY_USR_ID, ""));
            info.setUsrPS(sp.getString(KEY_USR_PS, ""));
        }
    }

    public void setDebugMode(boolean debug) {
        MLog.debug = debug;
    }

    public boolean isActivated() {
        return activated;
    }

    // ---------------------------------------------------------------- login / activation

    /**
     * (Re)starts the login; changeUser: the id and password were just entered by the user.
     */
    public void startInitTask(Context ctx, boolean changeUser) {
        // Any running login is stopped with interrupt, so only one LoginTask is live; typed
        // credentials are saved before the new task reads UsrInfo.
        stopInitTask(true);
        if (changeUser)
            saveAccount();
        loginFuture = submitTask(loginTask = new LoginTask(this, ctx, null));
    }

    public void stopInitTask(boolean interrupt) {
        if (loginTask != null) {
            // The flag is set first, so a task still inside its request drops the answer at its
            // own cancelled check even if the interrupt does not reach it.
            loginTask.cancel();
            loginTask = null;
        }
        if (loginFuture != null) {
            loginFuture.cancel(interrupt);
            loginFuture = null;
        }
    }

    public void saveAccount() {
        if (context == null || confName == null)
            return;
        UsrInfo info = UsrInfo.Ins();
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
        context.getSharedPreferences(confName, Context.MODE_PRIVATE).edit()
                .putString(KEY_USR_ID, info.getUsrID()).putString(KEY_USR_PS, info.getUsrPS()).apply();
    }

    /**
     * Returns the "data" object of a reply, or null for empty text, JSON that is not an object, or
     * a parse error; for example {"data":{"act":1}} gives {"act":1}, and [1] gives null.
     */
    public static JsonObject dataOf(String val) {
        if (TextUtils.isEmpty(val))
            return null;
        try {
            JsonElement root = JsonParser.parseString(val);
            return root.isJsonObject() ? Utils.getJsonObject(root.getAsJsonObject(), "data") : null;
        } catch (Exception e) {
            MLog.e(TAG, "bad answer " + val);
            return null;
        }
    }

    public String netErr() {
        return context == null ? "" : context.getString(R.string.netbad);
    }

    /**
     * Fills UsrInfo from a login/activation answer and tells the listeners.
     */
    public void onLoginAnswer(String val) {
        // A missing or unreadable answer is handled as a network failure: activation is cleared
        // and listeners get onAct(false) with the netbad text.
        JsonObject data = dataOf(val);
        if (data == null) {
            activated = false;
            for (OnActListener l : listeners())
                l.onAct(false, netErr());
            return;
        }
        UsrInfo info = UsrInfo.Ins();
        String id = Utils.getJsonString(data, "id");
        // The id is replaced only when the answer has a non-empty one, and the password only when
        // present; both are then persisted.
        if (!TextUtils.isEmpty(id)) {
            info.setUsrID(id);
            String ps = Utils.getJsonString(data, "ps");
            if (ps != null)
                info.setUsrPS(ps);
            saveAccount();
        }
        info.setExpire(Utils.getJsonString(data, "expire", ""));
        info.setNeedPay(Utils.getJsonInt(data, "need_pay", 0) != 0);
        String token = Utils.getJsonString(data, "token", "");
        // Activation needs both a nonzero act and a non-empty token; for example, act 1 with token
        // "" counts as not activated and clears the stored token.
        boolean act = Utils.getJsonInt(data, "act", 0) != 0 && !TextUtils.isEmpty(token);
        info.setToken(act ? token : "");
        activated = act;
        // listeners() is read once, so every notification below goes to the same set.
        List<OnActListener> ls = listeners();
        if (!act) {
            String msg = Utils.getJsonString(data, "msg", "");
            for (OnActListener l : ls)
                l.onAct(false, msg);
            return;
        }
        // Order of notifications: onToken, then onImg, then onInfo, then checkDataHosts, and
        // finally onAct(true) last.
        for (OnActListener l : ls)
            l.onToken();
        JsonArray imgs = Utils.getJsonArray(data, "imgs");
        if (imgs != null) {
            List<String> urls = new ArrayList<>();
            for (JsonElement e : imgs)
                urls.add(e.getAsString());
            for (OnActListener l : ls)
                l.onImg(urls);
        }
        fireInfo(data);
        checkDataHosts();
        for (OnActListener l : ls)
            l.onAct(true, "");
    }

    public void fireInfo(JsonObject data) {
        String infoTxt = Utils.getJsonString(data, "info");
        // An answer without "info" notifies no one; cnt defaults to 0.
        if (infoTxt == null)
            return;
        long cnt = Utils.getJsonInt(data, "cnt", 0);
        for (OnActListener l : listeners())
            l.onInfo(infoTxt, cnt);
    }

    /**
     * Update check first, then activation (1-1-1) for a device without a user id, else login
     * (1-1-2). Waits (at most blockWaitMs) while the client is blocked.
     */
    public static class LoginTask implements Runnable {
        /**
         * These are nulled in finally, so a finished task still referenced by loginTask does not
         * hold the manager or the context.
         */
        public ActManager manager;
        public Context context;
        public Handler handler;
        public volatile boolean cancelled;

        public LoginTask(ActManager manager, Context context, Handler handler) {
            this.manager = manager;
            this.context = context;
            this.handler = handler;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            ActManager m = manager;
            try {
                if (m == null)
                    return;
                // Polls every 100 ms until blocked clears, cancel is called, or the deadline
                // passes; with blockWaitMs 3000 this is about 30 checks, after which the login
                // goes ahead anyway.
                long end = System.currentTimeMillis() + m.blockWaitMs;
                while (m.blocked && !cancelled && System.currentTimeMillis() < end)
                    Thread.sleep(100);
                if (cancelled)
                    return;
                // blocked is cleared whether the wait ended because it cleared or because it timed
                // out.
                m.blocked = false;
                // The update check is submitted as a separate task and does not delay the login
                // request.
                m.startUpdateCheck(context);
                // A device with no stored user id is activated; one with an id logs in.
                String method = TextUtils.isEmpty(UsrInfo.Ins().getUsrID())
                        ? BuildConfig.METHOD_ACT : BuildConfig.METHOD_LOGIN;
                String val = m.requestData(method);
                // This second check after the request means a login cancelled mid-request leaves
                // UsrInfo and the listeners untouched.
                if (cancelled)
                    return;
                m.onLoginAnswer(val);
            } catch (InterruptedException e) {
                // An interrupt during the polling sleep ends the task without notifying anyone.
                MLog.d(TAG, "LoginTask interrupted");
            } finally {
                manager = null;
                context = null;
                handler = null;
            }
        }
    }

    // ---------------------------------------------------------------- heartbeat

    public void cancelRetry() {
        if (retryTask != null) {
            retryTask.cancel();
            retryTask = null;
        }
        if (retryFuture != null) {
            retryFuture.cancel(true);
            retryFuture = null;
        }
    }

    public void stopTimers() {
        cancelRetry();
        stopSpeedCheck();
    }

    /**
     * The heartbeat (1-1-3) of an activated session, every heartInterval ms: a notice in the
     * answer goes to onInfo; a session the backend no longer keeps ends with onAct(false, msg).
     */
    public static class RetryTask implements Runnable {
        public ActManager manager;
        public volatile boolean cancelled;

        public RetryTask(ActManager manager) {
            this.manager = manager;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void run() {
            ActManager m = manager;
            try {
                // Checked every round: the loop ends on cancel, when manager is null, or once
                // activated turns false, for example after a failed login answer.
                while (m != null && !cancelled && m.activated) {
                    // Sleeping first means the first heartbeat goes out heartInterval after the
                    // task starts.
                    Thread.sleep(m.heartInterval);
                    if (cancelled)
                        break;
                    JsonObject data = dataOf(m.requestData(BuildConfig.METHOD_HEART));
                    // A failed or unreadable heartbeat is skipped and the session is kept; the
                    // next try comes after another interval.
                    if (data == null)
                        continue;
                    m.fireInfo(data);
                    // A missing "alive" counts as 0 and ends the session: the token is cleared and
                    // listeners get onAct(false, msg).
                    if (Utils.getJsonInt(data, "alive", 0) == 0) {
                        m.activated = false;
                        UsrInfo.Ins().setToken("");
                        String msg = Utils.getJsonString(data, "msg", "");
                        for (OnActListener l : m.listeners())
                            l.onAct(false, msg);
                        break;
                    }
                }
            } catch (InterruptedException e) {
                MLog.d(TAG, "RetryTask interrupted");
            } finally {
                manager = null;
            }
        }
    }

    // ---------------------------------------------------------------- card payment

    /**
     * Pays with card id / password (1-1-6); onPay(paid, msg). A paid card sets the new expiry.
     */
    public void startPay(Context ctx, String cardId, String cardPs) {
        // Null card fields are sent as "".
        payFuture = submitTask(() -> {
            REGCls reg = buildRegCls(BuildConfig.METHOD_PAY);
            reg.getParams().setCard_sn(cardId == null ? "" : cardId);
            reg.getParams().setCard_pwd(cardPs == null ? "" : cardPs);
            JsonObject data = dataOf(requestDataWith(BuildConfig.METHOD_PAY, reg));
            // The payment counts as paid only when there is an answer with a nonzero "paid"; with
            // no answer, the message is the netbad text.
            boolean paid = data != null && Utils.getJsonInt(data, "paid", 0) != 0;
            String msg = data == null ? netErr() : Utils.getJsonString(data, "msg", "");
            if (paid) {
                UsrInfo info = UsrInfo.Ins();
                // If the answer has no "expire", the current expiry is kept.
                info.setExpire(Utils.getJsonString(data, "expire", info.getExpire()));
                info.setNeedPay(false);
            }
            for (OnActListener l : listeners())
                l.onPay(paid, msg);
        });
    }

    // ---------------------------------------------------------------- update

    /**
     * Asks the app market (1-1-5) for this package; a higher version is downloaded and handed to
     * onUpdate with its tips. Other packages listed are the relative apps.
     */
    public void startUpdateCheck(Context ctx) {
        // Uses the application context of the given ctx, or the stored context when ctx is null.
        Context c = ctx == null ? context : ctx.getApplicationContext();
        if (c == null)
            return;
        // An earlier check is cancelled, so only the latest one runs.
        if (updateFuture != null)
            updateFuture.cancel(true);
        updateFuture = submitTask(() -> {
            JsonObject data = dataOf(requestData(BuildConfig.METHOD_APP_MARKET_METHOD));
            JsonArray list = Utils.getJsonArray(data, "list");
            // Without a "list" in the answer there is nothing to compare, and the check ends.
            if (list == null)
                return;
            int myVer;
            try {
                // The installed versionCode is compared with each entry; if it cannot be read, the
                // check ends.
                PackageInfo pi = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
                myVer = pi.versionCode;
            } catch (Exception e) {
                return;
            }
            UpdateApp mine = new UpdateApp();
            mine.setPackageName(c.getPackageName());
            for (int i = 0; i < list.size(); i++) {
                JsonObject o = list.get(i).getAsJsonObject();
                UpdateApp app = new UpdateApp();
                app.setPosition(i);
                app.setPackageName(Utils.getJsonString(o, "packageName", ""));
                app.setVersion(Utils.getJsonInt(o, "verCode", 0));
                app.setUrl(Utils.getJsonString(o, "url", ""));
                app.setTips(Utils.getJsonString(o, "tips", ""));
                // Entries that UpdateApp.equals does not match with mine, an UpdateApp holding
                // only this package name, are registered as relative apps.
                if (!mine.equals(app)) {
                    RelativeAppHelper.Ins().reg(app.getPackageName());
                    continue;
                }
                // For example, with installed versionCode 12, an entry with verCode 12 is skipped,
                // while verCode 13 with a URL is downloaded.
                if (app.getVersion() <= myVer || TextUtils.isEmpty(app.getUrl()))
                    continue;
                File apk = new File(c.getCacheDir(), "update.apk");
                // A download result of 0 or less ends the whole check without notifying; every
                // download targets the same cache path, update.apk.
                if (OKHttpUtils.getIns().download(app.getUrl(), null, apk) <= 0)
                    return;
                for (OnActListener l : listeners())
                    l.onUpdate(apk, app.getTips());
            }
        });
    }

    // ---------------------------------------------------------------- speed check

    public void addSpeedListener(OnSpeedListener l) {
        // Copy-on-write: a new list is built and swapped in under the lock, so the speed callback,
        // which reads the field without the lock, iterates a list that nobody changes; a listener
        // already present is not added again.
        if (l == null || speedListeners == null)
            return;
        synchronized (this) {
            if (!speedListeners.contains(l)) {
                List<OnSpeedListener> n = new ArrayList<>(speedListeners);
                n.add(l);
                speedListeners = n;
            }
        }
    }

    public void delSpeedListener(OnSpeedListener l) {
        if (l == null || speedListeners == null)
            return;
        synchronized (this) {
            List<OnSpeedListener> n = new ArrayList<>(speedListeners);
            // Removing a listener that is not present still swaps in an equal copy.
            n.remove(l);
            speedListeners = n;
        }
    }

    /**
     * Starts measuring: speed listeners get the download speed every speedInterval ms.
     */
    public synchronized void startSpeedCheck() {
        // At most one SpeedTest exists; a second start returns here until stopSpeedCheck clears
        // it.
        if (speedTest != null)
            return;
        speedTest = new SpeedTest(this);
        // The listener field is read at every report, so listeners added later get the later
        // results.
        speedTest.listener = info -> {
            List<OnSpeedListener> ls = speedListeners;
            if (ls == null)
                return;
            for (OnSpeedListener l : ls)
                l.onSpeed(info);
        };
        // The test runs only when ioExecutor is set; speedTest stays set either way, so later
        // starts return early until stopSpeedCheck.
        if (ioExecutor != null)
            speedFuture = ioExecutor.submit(speedTest);
    }

    public synchronized void stopSpeedCheck() {
        if (speedTest != null) {
            // Clearing running stops the loop at its next check, and cancel(true) interrupts a
            // sleep in progress.
            speedTest.running = false;
            speedTest = null;
        }
        if (speedFuture != null) {
            speedFuture.cancel(true);
            speedFuture = null;
        }
    }

    /**
     * Times the download of <data host>/speed/test.bin and reports it as "<n>KB/s" ("0KB/s" when
     * the download fails); results keeps the measured KB/s.
     */
    public static class SpeedTest implements Runnable {
        public ActManager manager;
        public OnSpeedListener listener;
        public List<Long> results = new ArrayList<>();
        public volatile boolean running = true;

        public SpeedTest(ActManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            try {
                while (running) {
                    ActManager m = manager;
                    HostUtil hu = HostUtil.Ins();
                    long start = System.nanoTime();
                    long n = OKHttpUtils.getIns().download(hu.getCurDataHost() + "/speed/test.bin",
                            m == null ? null : m.buildInnerHeaders(m.context, false), null);
                    // The elapsed time is at least 1 ms, which avoids division by zero; 512000
                    // bytes in 250 ms gives 512000*1000/1024/250 = 2000, reported as "2000KB/s".
                    long ms = Math.max(1, (System.nanoTime() - start) / 1_000_000);
                    long kbs = n <= 0 ? 0 : n * 1000 / 1024 / ms;
                    // results grows by one entry per round and is never cleared here.
                    results.add(kbs);
                    OnSpeedListener l = listener;
                    // running is checked after the download, so a measurement that finishes after
                    // a stop is not reported.
                    if (!running)
                        break;
                    if (l != null)
                        l.onSpeed(kbs + "KB/s");
                    // With no manager, the loop sleeps 1000 ms.
                    Thread.sleep(m == null ? 1000 : m.speedInterval);
                }
            } catch (InterruptedException e) {
                MLog.d(TAG, "SpeedTest stopped");
            } finally {
                manager = null;
            }
        }
    }
}
