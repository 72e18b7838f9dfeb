/*
 * Runs the home screen of a TV streaming app: a clock, a network icon, a banner, a scrolling
 * notice, a row of movie kinds and three recommended-movie tiles, plus buttons that open the live,
 * VOD, playback and other screens. onCreate wires the views, initialises the ActManager singleton
 * and starts its login task. ActManager reports back through ActCallback, and background tasks
 * report through numbered messages to MessageHandler, which does the view and dialog work on the
 * main thread. The static nested callbacks reach the activity through a public mActivity field and
 * stop when it is null, so releaseResources can cut them loose by nulling it. onStart attaches the
 * receiver, the act listener and banner playback, and detachListeners undoes them.
 */
package com.renbevia;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.googletranslationer.db.GoogleTranslationer;
import com.h3vod.data.db.VODMovieDao;
import com.rendara.data.RelativeAppHelper;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.OKHttpUtils;
import com.rendara.utils.Utils;
import com.models.vod.datas.VODKind;
import com.models.vod.datas.VODMovie;
import com.stx.xhb.androidx.XBanner;
import com.renbevia.taltenia.TalteNiaAct;
import com.renbevia.live.LiveAct;
import com.renbevia.playback.PlaybackAct;
import com.utils.AppMain;
import com.views.MGlideModule;
import com.views.MarqueeView;

import app.live.ActManager;
import app.session.LinkClient;
import app.home.topkind.TopKindAdapter;
import app.vod.browse.VodTaskManager;
import app.data.vod.VodCache;
import app.lang.LanguageUtils;
import app.listener.ItemEventListener;
import app.data.store.prefs.PrefsHelper;
import vod.cache.CacheDatabase;
import app.common.TopItemSpacing;
import app.common.BannerItem;
import app.common.BannerType;
import app.common.ScaleAnimUtils;
import app.ui.dialog.CrSelectDialog;
import app.ui.dialog.RegisterCardDialog;
import app.ui.dialog.ChangePsDialog;
import app.ui.dialog.DownloadUpdateDialog;
import app.ui.dialog.LanguageWindow;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import android.graphics.drawable.Drawable;
import org.greenrobot.greendao.query.QueryBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Relies on base-class hooks (runStopOnce, runDestroyOnce, isActRestarted, setActRestarted,
 * execDNS, enableAutoStart, disconnectDns) for lifecycle and DNS control. releaseResources and
 * detachListeners override its teardown methods.
 */
public class MainActivity extends BaseDnsCtrlActivity {

    public static final String TAG = "FlashTV/Main";

    /**
     * Shared VodTaskManager singleton. releaseResources empties its pending and cached lists and
     * drops it only when the activity is really exiting, not when it is being recreated.
     */
    public VodTaskManager vodHelper;
    public TopKindAdapter homeTopRvAdapter;
    public SimpleDateFormat dateFormat;
    public MessageHandler mHandler;
    public ScaleAnimUtils scaleAnimUtils;
    public FocusCallback mOnFocusChangeListener;
    public ClickCallback mOnClickListener;
    /**
     * The three tile arrays are indexed in step: index i of movieRootVArr, movieImgVArr and
     * movieTextVArr belong to the same tile. FocusCallback and message 30 both depend on that
     * alignment.
     */
    public ImageView[] movieImgVArr;
    public TextView[] movieTextVArr;
    /**
     * Created and dismissed only by message 8. It is dismissed before a new one is shown, so at
     * most one login dialog is held here.
     */
    public ProgressDialog loginDialog;
    public BannerAdapter mxBannerAdapter;
    public XBanner xBanner;
    public ImageView netImgV;
    public NetReceiver netReceiver;
    public boolean isMobile;
    /**
     * Set in onCreate from the saved-state flag. When true, onCreate skips the native init, the
     * Glide memory clear, player library loading and MGlideModule wiring. Message 53 resets it to
     * false once the network is available.
     */
    public AtomicBoolean isRestarted;
    public FrameLayout[] movieRootVArr;
    public FrameLayout mainScrollRootV;
    public MarqueeView scrollV;
    public ImageButton liveV, vodV, playbackV, langV;
    public ImageButton userV, searchV;

    public RecyclerView topRv;

    /**
     * These three strings are passed unchanged to exActer.init in onCreate, together with the API
     * address and the other setup arguments.
     */
    public String keyStr = "forcetv";
    public String confStr = "conf";
    public String comIdStr = "9999";

    public ActManager exActer;
    public ActCallback mOnActListener;
    public ItemCallback mOnAdapterItemListener;
    /**
     * Set to true at the start of onCreate. releaseResources, detachListeners, onStart and
     * onActivityResult check it before doing their work.
     */
    public boolean actIsTaskRoot;
    public TextView dateV, timeV, mainUsrInfoV;
    /**
     * Collects the digits typed on the remote for the hidden key sequence in onKeyDown. It is
     * emptied on a match and by message 52.
     */
    public StringBuilder keyBuilder;

    /**
     * Tears down in two tiers. The top-kind adapter, the item and act callbacks and the receiver
     * reference are always dropped. The VOD helper, ActManager internals, shared HTTP and helper
     * singletons, and MGlideModule statics are released only when isActRestarted() is false,
     * because a recreate, such as the language switch in onCreate, expects them to survive. A real
     * exit ends with System.exit(0), so nothing placed after it runs.
     */
    @Override
    public void releaseResources() {
        if (!actIsTaskRoot)
            return;
        if (!isActRestarted()) {
            if (null != vodHelper) {
                vodHelper.cancelRecommend();
                if (null != vodHelper.pendingItems) {
                    vodHelper.pendingItems.clear();
                    vodHelper.pendingItems = null;
                }
                if (null != vodHelper.cachedItems) {
                    vodHelper.cachedItems.clear();
                    vodHelper.cachedItems = null;
                }
                vodHelper = null;
            }
        }
        if (homeTopRvAdapter != null) {
            if (homeTopRvAdapter.kinds != null) {
                homeTopRvAdapter.kinds.clear();
                homeTopRvAdapter.kinds = null;
            }
            // The adapter's view and inflater references are cleared before release() so it keeps
            // no hold on this activity's views.
            homeTopRvAdapter.recyclerView = null;
            homeTopRvAdapter.inflater = null;
            homeTopRvAdapter.release();
            homeTopRvAdapter = null;
        }
        if (null != mOnAdapterItemListener) {
            // Nulling mActivity makes any late onItemClick or onItemSelected call return at its
            // null check instead of touching a dead activity.
            mOnAdapterItemListener.mActivity = null;
            mOnAdapterItemListener = null;
        }
        if (!isActRestarted()) {
            if (null != exActer) {
                if (null != exActer.speedTest) {
                    exActer.speedTest.results.clear();
                    exActer.speedTest.listener = null;
                    exActer.speedTest = null;
                }
                if (null != exActer.speedListeners) {
                    exActer.speedListeners.clear();
                    exActer.speedListeners = null;
                }
                if (null != exActer.hostFutures) {
                    // Each pending host future is cancelled with interruption before the map is
                    // cleared, so running host lookups are asked to stop rather than just
                    // forgotten.
                    for (String key : exActer.hostFutures.keySet()) {
                        Future<LinkClient.HostTask> future = exActer.hostFutures.get(key);
                        if (null != future)
                            future.cancel(true);
                    }
                    exActer.hostFutures.clear();
                    exActer.hostFutures = null;
                }
                if (null != exActer.hostTasks) {
                    // After the futures are cancelled, each host task still gets release() so it
                    // can free what it holds.
                    for (String key : exActer.hostTasks.keySet()) {
                        LinkClient.HostTask task = exActer.hostTasks.get(key);
                        if (null != task)
                            task.release();
                    }
                    exActer.hostTasks.clear();
                    exActer.hostTasks = null;
                }
                if (null != exActer.speedListeners) {
                    exActer.speedListeners.clear();
                    exActer.speedListeners = null;
                }
                if (null != exActer.taskExecutor) {
                    // shutdownNow interrupts running work and drops queued tasks on both
                    // executors.
                    exActer.taskExecutor.shutdownNow();
                    exActer.taskExecutor = null;
                }
                if (null != exActer.ioExecutor) {
                    exActer.ioExecutor.shutdownNow();
                    exActer.ioExecutor = null;
                }
                exActer.stopInitTask(true);
                exActer.stopTimers();
                if (null != exActer.usrInfo) {
                    exActer.usrInfo.release();
                    exActer.usrInfo = null;
                }
                if (null != exActer.hostUtil) {
                    exActer.hostUtil.release();
                    exActer.hostUtil = null;
                }
                exActer.apiUrl = null;
                exActer.comId = null;
                exActer.authKey = null;
                exActer.context = null;
                if (null != exActer.actListeners) {
                    exActer.actListeners.clear();
                    exActer.actListeners = null;
                }
                if (null != exActer.appAdapter) {
                    exActer.appAdapter.release();
                    exActer.appAdapter = null;
                }
                // These shared helpers are released only on a real exit, because a recreated
                // activity keeps using them.
                OKHttpUtils.getIns().release();
                RelativeAppHelper.Ins().release();
                if (null != exActer.updateFuture) {
                    exActer.updateFuture.cancel(true);
                    exActer.updateFuture = null;
                }
                exActer.cancelRetry();
                // Clears the static instance reference after all of the instance's fields above
                // have been emptied.
                ActManager.sInstance = null;
                exActer = null;
            }
        }
        if (null != mOnActListener) {
            mOnActListener.mActivity = null;
            mOnActListener = null;
        }
        if (null != netReceiver) {
            netReceiver.mActivity = null;
            netReceiver = null;
        }
        if (!isActRestarted()) {
            GoogleTranslationer.Ins().release();
            MGlideModule.linkClient = null;
            MGlideModule.context = null;
            MGlideModule.loaderFactory = null;
            MGlideModule.httpClient = null;
            // Pairs with native_profileBegin, which onCreate calls only on a fresh start.
            IjkMediaPlayer.native_profileEnd();
            System.exit(0);
        }
    }

    /**
     * Undoes what onStart sets up. removeCallbacksAndMessages(null) drops every queued message and
     * posted runnable on mHandler, including pending 52 clears and delayed notice messages. It
     * also removes ActCallback from the manager, stops banner autoplay and unregisters the
     * receiver. The actIsTaskRoot guard matches the one in onStart, so the receiver is only
     * unregistered under the same condition that registered it.
     */
    @Override
    public void detachListeners() {
        if (!actIsTaskRoot)
            return;
        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (null != exActer)
            exActer.delActListener(mOnActListener);
        if (null != xBanner)
            xBanner.stopAutoPlay();
        if (null != netReceiver)
            unregisterReceiver(netReceiver);
    }

    /**
     * Called from jumpToOthPage for the notice bar and from the 1818 key sequence. The window size
     * is set after show() so the resource dimensions replace the layout taken from the dialog
     * theme.
     */
    public final void showCrSelectDialog() {
        Resources res = getResources();
        Dialog dialog = new CrSelectDialog(this, R.style.Dialog);
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout((int) res.getDimension(R.dimen.cr_sel_dialog_w),
                (int) res.getDimension(R.dimen.cr_sel_dialog_h));
    }

    /**
     * The pattern "HH:mm EEEE\nyyyy-M-d" has one space, so splitting on " " gives two parts. The
     * time view gets the "HH:mm" part; the date view gets the weekday, a line break and
     * "yyyy-M-d". Skipped until onCreate has built dateFormat.
     */
    public final void updateTime() {
        if (null != dateFormat) {
            String str = dateFormat.format(new Date());
            if (null != timeV && null != dateV) {
                String[] strs = str.split(" ");
                timeV.setText(strs[0]);
                dateV.setText(strs[1]);
            }
        }
    }

    /**
     * Listener for the top kind row. It writes the clicked or focused position into the adapter's
     * selectedIndex first, because getSelectedKind reads the kind from that index.
     */
    public static class ItemCallback implements ItemEventListener {

        public MainActivity mActivity;

        public ItemCallback(MainActivity mActivity) {
            this.mActivity = mActivity;
        }

        @Override
        public void onItemClick(View itemView, int pos) {
            if (null == mActivity)
                return;
            TopKindAdapter itmAdapter = mActivity.homeTopRvAdapter;
            itmAdapter.selectedIndex = pos;
            VODKind vodKind = itmAdapter.getSelectedKind();
            if (null == vodKind)
                return;
            Intent intent = new Intent(mActivity, com.models.vod.newvod.MainActivity.class);
            intent.putExtra(mActivity.getString(R.string.load_datas), vodKind);
            mActivity.startActivityForResult(intent, 0);
            mActivity.runStopOnce();
        }

        @Override
        public void onItemKey(View itemView, int pos, KeyEvent evt, int keyCode) {

        }

        @Override
        public void onItemSelected(View itemView, int pos) {
            if (null == mActivity)
                return;
            TopKindAdapter itmAdapter = mActivity.homeTopRvAdapter;
            itmAdapter.selectedIndex = pos;
            VODKind vodKind = itmAdapter.getSelectedKind();
            if (null == vodKind)
                return;
            // the search entry has no recommended movies
            if (vodKind.getPid() == 2147483645)
                return;
            VodTaskManager vodHelper = mActivity.vodHelper;
            MessageHandler mHandler = mActivity.mHandler;
            // The previous recommendation task is cancelled before a new one is submitted, so
            // moving quickly across kinds leaves only the latest task running. Both the future and
            // the task are stored on vodHelper so cancelRecommend can stop them later; the task
            // reports back through mHandler.
            vodHelper.cancelRecommend();
            vodHelper.recommendFuture = ActManager.getInstance().submitTask(
                    vodHelper.recommendTask = new VodTaskManager.RecommendMoviesTask(mActivity, vodHelper, vodKind, mHandler)
            );
        }

        @Override
        public void onItemLongClick(View itemView, int pos) {

        }

    }

    /**
     * Binds banner items for XBanner. A RES item loads a drawable resource and a URL item loads a
     * remote image; both use banner_default as placeholder and error image.
     */
    public static class BannerAdapter implements XBanner.XBannerAdapter {

        @Override
        public void loadBanner(XBanner banner, Object model, View view, int position) {
            if(null==banner)return;
            BannerItem item = (BannerItem) model;
            if (null == item)
                return;
            BannerType type = item.type;
            if (null == type)
                return;
            RequestBuilder<Drawable> builder = null;
            Context aCtx = banner.getContext();
            // builder is always null on entry, so each case builds a request for its source. A
            // type other than RES or URL leaves builder null, and the view keeps whatever it
            // showed before.
            switch (type) {
                case RES: {
                    if (null == builder)
                        builder = Glide.with(aCtx).load(item.res);
                }
                break;
                case URL: {
                    if (null == builder)
                        builder = Glide.with(aCtx).load(item.url);
                }
                break;
                default:
                    break;
            }
            if (null != builder)
                builder.placeholder(R.drawable.banner_default).error(R.drawable.banner_default).into((ImageView) view);
        }

    }

    /**
     * Built in onCreate on the main thread, so every message runs there. Background callbacks post
     * here by msg.what code instead of touching views. Messages are ignored once mActivity has
     * been nulled.
     */
    public static class MessageHandler extends Handler {

        public MainActivity mActivity;

        public MessageHandler(MainActivity activity) {
            mActivity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == mActivity)
                return;

            switch (msg.what) {
                // Code 5 shows msg.obj as a toast. Empty or null text is ignored; the success
                // branch of code 2 sends it.
                case 5: {
                    String info = (String) msg.obj;
                    if (!TextUtils.isEmpty(info)) {
                        AppMain.showToast(info);
                    }
                }
                break;
                case 52: {
                    // Code 52 clears the typed-digit buffer. onKeyDown queues it with 3000L after
                    // each digit, so the 1818 sequence has to be typed before the buffer is
                    // emptied.
                    if (null != mActivity.keyBuilder) {
                        mActivity.keyBuilder.setLength(0);
                    }
                }
                break;
                case 53: {
                    // Code 53 unblocks the link client that onCreate blocked. If the network is
                    // up, it either restarts the init task (not yet activated) or replays a
                    // successful onAct, which ActCallback turns into code 3.
                    LinkClient client = mActivity.exActer;
                    if (null == client)
                        break;
                    client.setBlocked(false);
                    boolean avaiable = Utils.isNetAvailable(mActivity);
                    if (avaiable) {
                        mActivity.isRestarted.set(false);
                        if (!ActManager.getInstance().isActivated()) {
                            mActivity.exActer.stopInitTask(true);
                            mActivity.exActer.startInitTask(AppMain.ctx(), false);
                        } else {
                            if (null != mActivity.mOnActListener) {
                                mActivity.mOnActListener.onAct(true, "");
                            }
                        }
                    }
                }
                break;
                case 26: {
                    // Code 26 opens the change-password dialog near the top of the screen. It
                    // cannot be cancelled, so the user must submit. The result stores id and
                    // password in UsrInfo and restarts the init task with true.
                    ChangePsDialog dialog = new ChangePsDialog(mActivity, R.style.DialogMenu);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    lp.y = (int) AppMain.res().getDimension(R.dimen.CardDialog_yOffset);
                    window.setAttributes(lp);
                    dialog.setCancelable(false);
                    dialog.setOnResultListener((id, ps) -> {

                        MLog.d(TAG, "id = " + id);
                        UsrInfo info = UsrInfo.Ins();
                        info.setUsrID(id);
                        info.setUsrPS(ps);
                        mActivity.exActer.startInitTask(mActivity, true);
                    });
                    dialog.show();
                }
                break;
                case 1: {
                    RegisterCardDialog dialog = new RegisterCardDialog(mActivity, R.style.DialogMenu);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    lp.y = (int) AppMain.res().getDimension(R.dimen.CardDialog_yOffset);
                    window.setAttributes(lp);
                    dialog.setCancelable(false);
                    // Both paths call startPay. When id or password is empty, the payment is
                    // attempted only while not activated. For example, an empty id on an activated
                    // device just returns, after the optional paying toast.
                    dialog.setOnResultListener((id, pd, isPaying) -> {
                        if (isPaying)
                            AppMain.showToast(AppMain.res().getString(R.string.paying));
                        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(pd)) {
                            if (!ActManager.getInstance().isActivated())
                                mActivity.exActer.startPay(mActivity, id, pd);
                            return;
                        }
                        mActivity.exActer.startPay(mActivity, id, pd);
                    });
                    dialog.show();
                }
                break;
                case 2: {
                    // Code 2 carries the payment result. On success it toasts through code 5 and,
                    // if still not activated, restarts the init task. On failure it shows an alert
                    // whose "again" button re-sends code 1 to reopen the card dialog.
                    Bundle bundle = msg.getData();
                    boolean value = bundle.getBoolean("pay_val", false);
                    if (value) {
                        Utils.sendMsg(this, AppMain.res().getString(R.string.pay_success), 5);
                        if (!ActManager.getInstance().isActivated()) {
                            mActivity.exActer.startInitTask(mActivity, false);
                        }
                        return;
                    }
                    String info = bundle.getString("pay_msg");
                    new AlertDialog.Builder(mActivity)
                        .setMessage(String.format("%s\n%s", AppMain.res().getString(R.string.card_pay_err), info))
                        .setCancelable(false)
                        .setNegativeButton(R.string.again_input, (dlg, which) -> {
                            dlg.dismiss();
                            Utils.sendMsg(this, 1);
                        })
                        .setPositiveButton(R.string.exit, (dlg, which) -> {
                            dlg.dismiss();
                            if (!ActManager.getInstance().isActivated())
                                mActivity.exActer.startInitTask(mActivity, false);
                        }).create().show();
                }
                break;
                case 3: {
                    // Code 3 is the activation result from ActCallback.onAct. It first dismisses
                    // the login dialog (code 8 with arg1 0). If the manager reports activated, any
                    // pending retry is cancelled and a fresh RetryTask is submitted; otherwise the
                    // info text in msg.obj is shown in the info dialog.
                    Utils.sendMsgArg1(this, 0, 8);
                    boolean isStoped = mActivity.exActer.isActivated();
                    if (isStoped) {
                        ActManager manager = mActivity.exActer;
                        manager.cancelRetry();
                        manager.retryFuture = manager.submitTask(manager.retryTask = new ActManager.RetryTask(manager));
                        return;
                    }
                    mActivity.showInfoDialog((String) msg.obj);
                }
                break;
                case 4: {
                    Bundle bundle = msg.getData();
                    if (null == bundle)
                        break;
                    // Code 4 offers an update. The dialog appears only if the downloaded file is
                    // present on disk; a null or missing file is ignored silently.
                    File apkFile = (File) bundle.getSerializable("FILE_KEY");
                    String txt = bundle.getString("INFO_KEY");
                    boolean isEx = null != apkFile && apkFile.exists();
                    if (isEx) {
                        DownloadUpdateDialog dialog = new DownloadUpdateDialog(mActivity, R.style.Dialog, txt);
                        dialog.apkFile = apkFile;
                        dialog.show();
                    }
                }
                break;
                case 6:
                    // Code 6 stops the scrolling notice and hides its container. It is sent
                    // directly by onInfo for empty notices and from code 7.
                    mActivity.scrollV.stopScroll();
                    mActivity.mainScrollRootV.setVisibility(View.GONE);
                    break;
                case 7: {
                    Bundle bundle = msg.getData();
                    if (null == bundle)
                        break;
                    // Code 7 shows the notice text. A negative count skips the follow-up code 6
                    // message and leaves the notice on screen. A count of zero never reaches here,
                    // because onInfo sends code 6 instead.
                    String info = bundle.getString("INFO_KEY");
                    long cnt = bundle.getLong("NUM_KEY");
                    mActivity.mainScrollRootV.setVisibility(View.VISIBLE);
                    mActivity.scrollV.setContent(info);
                    if (cnt >= 0) {
                        Utils.sendMsg(mActivity.mHandler, 6, cnt);
                    }
                }
                break;
                case 8: {
                    // Code 8 toggles the non-cancelable login progress dialog: arg1 1 shows it,
                    // replacing any existing one, and arg1 0 dismisses it. Other arg1 values do
                    // nothing.
                    if (msg.arg1 == 1) {
                        if (null != mActivity.loginDialog) {
                            mActivity.loginDialog.dismiss();
                            mActivity.loginDialog = null;
                        }
                        Resources res = AppMain.res();
                        mActivity.loginDialog = ProgressDialog.show(mActivity, "", res.getString(R.string.logining));
                        mActivity.loginDialog.setCancelable(false);
                    } else if (msg.arg1 == 0) {
                        if (null != mActivity.loginDialog) {
                            mActivity.loginDialog.dismiss();
                            mActivity.loginDialog = null;
                        }
                    }
                }
                break;
                case 28: {
                    Bundle bundle = msg.getData();
                    if (null == bundle)
                        break;
                    // Code 28 delivers the kind list. A non-empty list gets a hot-movies entry at
                    // the head and a search entry at the tail, both marked with sentinel pid
                    // values. For example, 5 server kinds become 7 items, with hot at index 0 and
                    // search at index 6. An empty or missing list gets no extra entries.
                    ArrayList<VODKind> kinds = bundle.getParcelableArrayList(mActivity.getString(R.string.load_datas));
                    int size = null == kinds ? 0 : kinds.size();
                    if (size > 0) {
                        VODKind tokinds = new VODKind();
                        tokinds.setName(mActivity.getString(R.string.hot_movies));
                        tokinds.setPid(2147483646);
                        // Reads the first server kind's kid before the insert, so the hot entry
                        // shares that kid.
                        tokinds.setKid(kinds.get(0).getKid());
                        tokinds.setSort(2147483646);
                        tokinds.setUiPageIndex(-1);
                        tokinds.setCachePageMod(0);
                        tokinds.setCachePageIndex(-1);
                        tokinds.setCachePageTotalNum(0);
                        tokinds.setUiPageTotalNum(0);
                        tokinds.setTotalMovieNum(0);
                        kinds.add(0, tokinds);

                        VODKind tailKinds = new VODKind();
                        tailKinds.setName(mActivity.getString(R.string.kind_search));
                        tailKinds.setPid(2147483645);
                        tailKinds.setKid(2147483645);
                        tailKinds.setSort(2147483645);
                        tailKinds.setUiPageIndex(-1);
                        tailKinds.setCachePageMod(0);
                        tailKinds.setCachePageIndex(-1);
                        tailKinds.setCachePageTotalNum(0);
                        tailKinds.setUiPageTotalNum(0);
                        tailKinds.setTotalMovieNum(0);
                        kinds.add(tailKinds);
                    }
                    TopKindAdapter itmAdapter = mActivity.homeTopRvAdapter;
                    itmAdapter.kinds = kinds;
                    itmAdapter.itemCount = null != kinds ? kinds.size() : 0;
                    // selectedIndex -1 means no kind counts as selected until focus or a click
                    // sets it.
                    itmAdapter.selectedIndex = -1;
                    itmAdapter.notifyDataSetChanged();
                    if (mActivity.homeTopRvAdapter.getItemCount() <= 0) {
                        // With no kinds to focus, focus falls back to the live button.
                        mActivity.liveV.post(() -> {
                            View v = mActivity.liveV;
                            if (null == v)
                                return;
                            v.setFocusable(true);
                            v.setFocusableInTouchMode(true);
                            v.requestFocus();
                        });
                        break;
                    }
                    // Posted so it runs after the RecyclerView has processed notifyDataSetChanged.
                    // If position 0 has no bound holder yet, the list scrolls there and focuses on
                    // a later frame; otherwise the existing item view takes focus.
                    mActivity.topRv.post(() -> {
                        TopKindAdapter itemAdapter = mActivity.homeTopRvAdapter;
                        if (itemAdapter.itemCount == 0)
                            return;
                        TopKindAdapter.KindViewHolder holder = (TopKindAdapter.KindViewHolder) itemAdapter.recyclerView.findViewHolderForAdapterPosition(0);
                        if (null == holder) {
                            itemAdapter.recyclerView.scrollToPosition(0);
                            itemAdapter.recyclerView.post(() -> itemAdapter.focusItem(0));
                        } else {
                            LanguageUtils.setViewFocus(holder.itemView, true, true);
                        }
                    });
                }
                break;
                case 30: {
                    Bundle bundle = msg.getData();
                    if (null == bundle)
                        break;
                    // Code 30 fills the three movie tiles in order. A slot without a movie shows
                    // its default image and hides its title. For example, 2 movies fill tiles 0
                    // and 1, and tile 2 falls back to its default. An image path not starting with
                    // "http" is prefixed with the current data host from HostUtil.
                    ArrayList<VODMovie> movies = bundle.getParcelableArrayList(mActivity.getString(R.string.load_datas));
                    int size = null == movies ? 0 : movies.size();
                    int[] imgRes = new int[]{
                            R.drawable.home_movies_def_img,
                            R.drawable.home_movies1_def_img,
                            R.drawable.home_movies2_def_img
                    };
                    VODMovie item;
                    HostUtil hostUtil = HostUtil.Ins();
                    for (int i = 0; i < 3; ++i) {
                        item = i < size ? movies.get(i) : null;
                        if (null == item) {
                            mActivity.movieImgVArr[i].setImageResource(imgRes[i]);
                            mActivity.movieTextVArr[i].setVisibility(View.GONE);
                            continue;
                        }
                        String url = item.getImg();
                        if (!TextUtils.isEmpty(url) && !url.startsWith("http"))
                            url = hostUtil.getCurDataHost() + url;
                        Glide.with(mActivity).load(url).placeholder(imgRes[i]).error(imgRes[i])
                                .into(mActivity.movieImgVArr[i]);
                        mActivity.movieTextVArr[i].setVisibility(View.VISIBLE);
                        mActivity.movieTextVArr[i].setText(item.getTitle());
                    }
                }
                break;
            }
        }

    }

    /**
     * Shared focus listener for the home buttons and movie tiles. It grows the focused view and
     * shrinks the one losing focus, using the single animator set held by ScaleAnimUtils.
     */
    public static class FocusCallback implements View.OnFocusChangeListener {

        public MainActivity mActivity;

        public FocusCallback(MainActivity activity) {
            mActivity = activity;
        }

        public final void setTextSelected(TextView tv, boolean isSelected) {
            if (null == tv)
                return;
            tv.setSelected(isSelected);
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (null == mActivity)
                return;
            ScaleAnimUtils animUtils = mActivity.scaleAnimUtils;
            float scaleX = hasFocus ? animUtils.focusScaleX : animUtils.unfocusScaleX;
            float scaleY = hasFocus ? animUtils.focusScaleY : animUtils.unfocusScaleY;
            // Because one animator serves every view, a running animation is ended first. That
            // jumps the previous target to its final scale before the animator is pointed at the
            // new view.
            if (animUtils.animator.isRunning())
                animUtils.animator.end();
            // A negative pivot leaves the view's own pivot unchanged.
            if (animUtils.pivotX >= 0)
                v.setPivotX(animUtils.pivotX);
            if (animUtils.pivotY >= 0)
                v.setPivotY(animUtils.pivotY);
            animUtils.scaleXAnimator.setFloatValues(scaleX);
            animUtils.scaleYAnimator.setFloatValues(scaleY);

            animUtils.animator.setTarget(v);
            animUtils.animator.setValues(animUtils.scaleXAnimator, animUtils.scaleYAnimator);
            animUtils.animator.start();
            // bringToFront keeps the enlarged view drawn above its neighbours.
            if (hasFocus)
                v.bringToFront();

            // For a movie tile, the matching title is marked selected while the tile has focus and
            // unselected when it loses it.
            if (v instanceof FrameLayout) {
                switch (v.getId()) {
                    case R.id.home_movies_root_v:
                        setTextSelected(mActivity.movieTextVArr[0], hasFocus);
                        break;
                    case R.id.home_movies1_root_v:
                        setTextSelected(mActivity.movieTextVArr[1], hasFocus);
                        break;
                    case R.id.home_movies2_root_v:
                        setTextSelected(mActivity.movieTextVArr[2], hasFocus);
                        break;
                }
            }
        }

    }

    /**
     * Sends every click on the home buttons, the notice bar and the movie tiles to jumpToOthPage,
     * which chooses the action by view id.
     */
    public static class ClickCallback implements View.OnClickListener {

        public MainActivity mActivity;

        public ClickCallback(MainActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onClick(View v) {
            if (null == mActivity)
                return;
            mActivity.jumpToOthPage(v);
        }

    }

    /**
     * Registered in onStart for connectivity and time broadcasts. It updates the network icon and
     * refreshes the clock.
     */
    public static class NetReceiver extends BroadcastReceiver {

        public MainActivity mActivity;

        public NetReceiver(MainActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == mActivity)
                return;


            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                NetworkInfo info = Utils.isNetAvailableWithInfo(context);
                if (info != null) {
                    mActivity.netImgV.setVisibility(View.VISIBLE);
                    // Any connected network that is not Wi-Fi, such as Ethernet or mobile, gets
                    // the Ethernet icon. With no network the icon is hidden.
                    int resId = info.getType() == ConnectivityManager.TYPE_WIFI ? R.drawable.wifi_ok : R.drawable.eth_f;
                    mActivity.netImgV.setBackgroundResource(resId);
                } else {
                    mActivity.netImgV.setVisibility(View.GONE);
                }
            } else if (action.equals(Intent.ACTION_TIME_CHANGED) ||
                    action.equals(Intent.ACTION_TIME_TICK) ||
                    action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                MainActivity.refreshTime(mActivity);
            }
        }

    }

    /**
     * Listener registered with ActManager in onCreate and again in onStart. Each callback forwards
     * its data to mHandler under a message code, or uses runOnUiThread, so view work stays on the
     * main thread.
     */
    public static class ActCallback extends OnSimpleActListener {

        public MainActivity mActivity;

        public ActCallback(MainActivity activity) {
            mActivity = activity;
        }

        @Override
        public void onAct(boolean val, String info) {
            MLog.d(TAG, "onAct " + val + " " + info);
            if (null == mActivity)
                return;
            // Forwards the activation result as code 3 with the info text as msg.obj. The boolean
            // is not forwarded, and code 3 asks the manager for the state itself.
            Utils.sendMsg(mActivity.mHandler, info, 3);
        }

        @Override
        public void onUpdate(File file, String info) {
            if (null == mActivity)
                return;
            Bundle bundle = new Bundle();
            bundle.putSerializable("FILE_KEY", file);
            bundle.putString("INFO_KEY", info);
            Utils.sendMsg(mActivity.mHandler, bundle, 4);
        }

        @Override
        public void onToken() {
            // Scans media kinds only while the kind row is empty, so a later onToken call does not
            // reload a list already on screen.
            VodTaskManager vodHelper = null == mActivity ? null : mActivity.vodHelper;
            if (null == vodHelper)
                return;
            TopKindAdapter itemAdapter = null == mActivity ? null : mActivity.homeTopRvAdapter;
            if ((null == itemAdapter ? 0 : itemAdapter.getItemCount()) > 0)
                return;
            vodHelper.scanMediaKinds(mActivity, mActivity.mHandler, false);
        }

        @Override
        public void onImg(List<String> urls) {
            if (null == mActivity)
                return;
            if (null == mActivity.xBanner)
                return;
            // Builds the banner list on the main thread. Autoplay is stopped first, and an empty
            // or null list returns without restarting it. The null checks are repeated inside the
            // runnable because the activity may be released before it runs.
            mActivity.runOnUiThread(() -> {
                if (null == mActivity)
                    return;
                if (null == mActivity.xBanner)
                    return;
                mActivity.xBanner.stopAutoPlay();
                int size = null == urls ? 0 : urls.size();
                if (size == 0)
                    return;
                List<BannerItem> itemlist = new ArrayList<>(size);
                for (int i = 0; i < size; ++i) {
                    if (null == urls)
                        break;
                    BannerItem bannerItem = new BannerItem();
                    bannerItem.url = urls.get(i);
                    bannerItem.type = BannerType.URL;
                    itemlist.add(bannerItem);
                }
                if (null == mActivity)
                    return;
                if (null == mActivity.xBanner)
                    return;
                mActivity.xBanner.setBannerData(itemlist);
            });
        }

        @Override
        public void onInfo(String info, long cnt) {
            if (null == mActivity)
                return;
            // An empty notice or a count of zero hides the notice through code 6; anything else
            // goes to code 7 with the text and the count.
            if (TextUtils.isEmpty(info) || cnt == 0) {
                Utils.sendMsg(mActivity.mHandler, 6);
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("INFO_KEY", info);
            bundle.putLong("NUM_KEY", cnt);
            Utils.sendMsg(mActivity.mHandler, bundle, 7);
        }

        @Override
        public void onPay(boolean val, String info) {
            if (null == mActivity)
                return;
            Bundle bundle = new Bundle();
            bundle.putBoolean("pay_val", val);
            bundle.putString("pay_msg", info);
            Utils.sendMsg(mActivity.mHandler, bundle, 2);
        }

    }

    /**
     * Opens the movie shown in tile pos for the selected kind. It queries the cached movies with
     * the fixed pid and the kind's kid, skips pos rows and takes one. For example, pos 2 returns
     * the third matching row. If no kind is selected or the row is missing, it does nothing.
     */
    public final void openMovieKind(int pos) {
        TopKindAdapter itemAdapter = homeTopRvAdapter;
        VODKind item = itemAdapter.getSelectedKind();
        if (null == item)
            return;
        VodCache cache = VodCache.getInstance();
        int kid = item.getKid();
        // the movie at index pos among the pictured movies of the selected kind
        QueryBuilder<VODMovie> builder = ((CacheDatabase) cache.dataDb).daoSession.getVODMovieDao().queryBuilder();
        builder.where(VODMovieDao.Properties.Pid.eq(Integer.valueOf(2147483644)),
                VODMovieDao.Properties.Kid.eq(Integer.valueOf(kid)));
        builder.offset(pos);
        builder.limit(1);
        List<VODMovie> list = builder.list();
        VODMovie movie;
        if (null != list && list.size() > 0) {
            movie = list.get(0);
        } else {
            movie = null;
        }
        if (null == movie)
            return;
        Intent intent = new Intent(this, com.models.vod.newvod.MainActivity.class);
        intent.putExtra(getString(R.string.load_datas), movie);
        startActivityForResult(intent, 0);
        runStopOnce();
    }

    /**
     * Replaces any open info dialog with a non-cancelable one. The positive button reads "pay" or
     * "change user" depending on isNeedPay. The check is repeated on click, which sends code 1 for
     * the card dialog or code 26 for the password dialog. The negative button exits through
     * onBackPressed.
     */
    public final void showInfoDialog(String txt) {
        if (null != actDialog) {
            actDialog.dismiss();
            actDialog = null;
        }
        actDialog = new AlertDialog.Builder(this, android.R.style.Theme_Dialog)
                .setCancelable(false)
                .setTitle(R.string.tips)
                .setMessage(txt + getString(R.string.concat))
                .setPositiveButton(UsrInfo.Ins().isNeedPay() ? R.string.pay_kind : R.string.change_usr,
                        (dialog, which) -> {
                            Utils.sendMsg(mHandler, UsrInfo.Ins().isNeedPay() ? 1 : 26);
                        })
                .setNegativeButton(R.string.exit, (dialog, which) -> onBackPressed()).create();
        // Clearing the field on dismiss keeps the next showInfoDialog call from dismissing a
        // dialog that is already gone.
        actDialog.setOnDismissListener(dialog -> {
            actDialog = null;
        });
        actDialog.show();
    }

    public Dialog actDialog;

    /**
     * Maps a clicked view id to an action. Screen switches build an intent that is started with
     * request code 0, followed by runStopOnce. The notice bar, the language button and the movie
     * tiles act directly and leave intent null. An unknown id does nothing.
     */
    public void jumpToOthPage(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.cr_sel_root_v:
            case R.id.cr_sel_img_v:
                intent = new Intent(this, TalteNiaAct.class);
                break;
            case R.id.cr_sel_root_v1:
            case R.id.cr_sel_img_v1:
                intent = new Intent(this, com.models.crvod.newvod.MainActivity.class);
                break;
            case R.id.main_scroll_root_v: {
                showCrSelectDialog();
            }
            break;
            case R.id.home_lan_v: {
                // The language popup is given mHandler and shown centred on the clicked view's
                // parent.
                LanguageWindow window = new LanguageWindow(this, mHandler);
                View parent = (View) view.getParent();
                window.popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
            }
            break;
            case R.id.home_live_v:
                intent = new Intent(this, LiveAct.class);
                break;
            case R.id.home_vod_v:
                intent = new Intent(this, com.models.vod.newvod.MainActivity.class);
                break;
            case R.id.home_playback_v:
                intent = new Intent(this, PlaybackAct.class);
                break;
            case R.id.home_vod_search: {
                VODKind kind = new VODKind();
                // The search kind carries only the same sentinel kid used by the search entry
                // built in message 28.
                kind.setKid(2147483645);
                intent = new Intent(this, com.models.vod.newvod.MainActivity.class);
                intent.putExtra(getString(R.string.load_datas), kind);
            }
            break;
            case R.id.home_movies_root_v:
                openMovieKind(0);
                break;
            case R.id.home_movies1_root_v:
                openMovieKind(1);
                break;
            case R.id.home_movies2_root_v:
                openMovieKind(2);
                break;
            case R.id.home_personal_center:
                intent = new Intent(this, PerrsonalCenterActivity.class);
                break;
        }
        if (null != intent) {
            startActivityForResult(intent, 0);
            runStopOnce();
        }
    }

    /**
     * Request code 0 covers every screen started from here. If the activity is not the task root,
     * it backs out. If the manager is already activated, it does nothing. Otherwise the INFO_KEY
     * text returned by the child, when present, is shown in the info dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (!actIsTaskRoot) {
                onBackPressed();
                return;
            }
            if (ActManager.getInstance().isActivated())
                return;
            if (data != null) {
                String info = data.getStringExtra("INFO_KEY");
                showInfoDialog(info);
            }
        }
    }

    /**
     * runStopOnce and runDestroyOnce run the teardown hooks before the default back handling
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        runStopOnce();
        runDestroyOnce();
        super.onBackPressed();
    }

    public static void refreshTime(MainActivity activity) {
        activity.updateTime();
    }

    /**
     * Builds the whole home screen. On a fresh start, with no saved state, it also runs the native
     * init, clears Glide's memory cache, loads the player libraries and wires MGlideModule. The
     * login dialog, the ActManager setup and a new login task are set up on every creation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        actIsTaskRoot = true;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        // 初始化翻译功能
        if (!AppMain.isTranslateFinish()) {
            // Runs once per process until the translate flag is set. A stored language containing
            // "CN" turns translation off. Any other value, with "en" as default, applies that
            // language, marks the activity as restarted and calls recreate() so the new locale
            // takes effect.
            PrefsHelper phelper = PrefsHelper.getInstance("", Context.MODE_PRIVATE);
            String langStr = phelper.preferences.getString("LANGUAGE", "en");
            if (langStr.contains("CN")) {
                AppMain.setTranslateOpen(false);
            } else {
                AppMain.setTranslateOpen(true);
                LanguageUtils.setLanguage(this, langStr);
                setActRestarted(true);
                recreate();
            }
            AppMain.setTranslateFinish(true);
        }

        // The saved flag comes from onSaveInstanceState. After the recreate above it is true, so
        // the one-time native and player setup is not repeated.
        isRestarted = new AtomicBoolean(null == savedInstanceState ? false : savedInstanceState.getBoolean(getString(R.string.act_restart)));
        MLog.d(TAG, "expire=" + UsrInfo.Ins().getExpire());
        if (!isRestarted.get()) {
            init();
            // clear the image memory caches
            Glide.get(AppMain.ctx()).clearMemory();
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        }
        enableAutoStart(false);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        dateFormat = new SimpleDateFormat("HH:mm EEEE\nyyyy-M-d", Locale.getDefault());

        mHandler = new MessageHandler(this);
        // Shows the login progress dialog through code 8 with arg1 1; code 3 later dismisses it
        // with arg1 0.
        Utils.sendMsgArg1(mHandler, 1, 8);
        scaleAnimUtils = new ScaleAnimUtils();

        exActer = ActManager.getInstance();
        // The manager stays blocked until message 53 clears the flag.
        exActer.setBlocked(true);
        Context appCtx = AppMain.ctx();
        exActer.init(appCtx, "http://api.streaming.example/api/app-id-placeholder", comIdStr, keyStr, confStr,
                "com.android.flashTV51.fileprovider", "live", true,
                16166161);
        mOnActListener = new ActCallback(this);
        exActer.addActListener(mOnActListener);
        vodHelper = VodTaskManager.getInstance();

        movieRootVArr = new FrameLayout[3];
        movieImgVArr = new ImageView[3];
        movieTextVArr = new TextView[3];


        netImgV = findViewById(R.id.home_net_img_v);
        timeV = findViewById(R.id.home_time_v);
        dateV = findViewById(R.id.home_date_v);
        langV = findViewById(R.id.home_lan_v);

        movieRootVArr[0] = findViewById(R.id.home_movies_root_v);
        movieRootVArr[1] = findViewById(R.id.home_movies1_root_v);
        movieRootVArr[2] = findViewById(R.id.home_movies2_root_v);
        movieImgVArr[0] = findViewById(R.id.home_movies_img_v);
        movieImgVArr[1] = findViewById(R.id.home_movies1_img_v);
        movieImgVArr[2] = findViewById(R.id.home_movies2_img_v);
        movieTextVArr[0] = findViewById(R.id.home_movies_text_v);
        movieTextVArr[1] = findViewById(R.id.home_movies1_text_v);
        movieTextVArr[2] = findViewById(R.id.home_movies2_text_v);

        liveV = findViewById(R.id.home_live_v);
        vodV = findViewById(R.id.home_vod_v);
        playbackV = findViewById(R.id.home_playback_v);

        topRv = findViewById(R.id.home_top_rv);
        mainScrollRootV = findViewById(R.id.main_scroll_root_v);
        scrollV = findViewById(R.id.main_scroll_text_v);
        searchV = findViewById(R.id.home_vod_search);
        userV = findViewById(R.id.home_personal_center);
        xBanner = findViewById(R.id.home_banner_v);
        xBanner.loadImage(mxBannerAdapter = new BannerAdapter());

        RecyclerView rvView = topRv;
        rvView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        TopItemSpacing spacing = new TopItemSpacing(this);
        rvView.addItemDecoration(spacing);
        // The adapter keeps the RecyclerView reference for focusing items in message 28;
        // ItemCallback receives its click and selection events.
        rvView.setAdapter(homeTopRvAdapter = new TopKindAdapter(this));
        homeTopRvAdapter.recyclerView = topRv;
        homeTopRvAdapter.addRvItemListener(mOnAdapterItemListener = new ItemCallback(this));

        scrollV.setTextColor(Color.WHITE);
        scrollV.setTextSize(getResources().getDimension(R.dimen.main_scroll_text_size));
        scrollV.setTextSpeed(0.8f);

        mOnFocusChangeListener = new FocusCallback(this);
        mOnClickListener = new ClickCallback(this);

        langV.setOnFocusChangeListener(mOnFocusChangeListener);
        liveV.setOnFocusChangeListener(mOnFocusChangeListener);
        vodV.setOnFocusChangeListener(mOnFocusChangeListener);
        playbackV.setOnFocusChangeListener(mOnFocusChangeListener);
        searchV.setOnFocusChangeListener(mOnFocusChangeListener);
        userV.setOnFocusChangeListener(mOnFocusChangeListener);

        langV.setOnClickListener(mOnClickListener);
        liveV.setOnClickListener(mOnClickListener);
        vodV.setOnClickListener(mOnClickListener);
        playbackV.setOnClickListener(mOnClickListener);
        searchV.setOnClickListener(mOnClickListener);
        userV.setOnClickListener(mOnClickListener);
        mainScrollRootV.setOnClickListener(mOnClickListener);

        for (int i = 0; i < 3; ++i) {
            movieRootVArr[i].setOnClickListener(mOnClickListener);
            movieRootVArr[i].setOnFocusChangeListener(mOnFocusChangeListener);
        }
        // On the last tile, D-pad right moves focus to the search button. Key-up events and other
        // keys return false so default handling still applies.
        movieRootVArr[2].setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP)
                    return false;
                if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT)
                    return false;
                searchV.requestFocus();
                return true;
            }
        });

        keyBuilder = new StringBuilder();
        // Only a fresh start wires MGlideModule to this manager and registers its image listener;
        // releaseResources clears these statics again.
        if (false == isRestarted.get()) {
            MGlideModule.linkClient = exActer;
            MGlideModule.context = getApplicationContext();
            LinkClient client = MGlideModule.linkClient;
            if (null != client)
                client.addActListener(new MGlideModule.ImageActListener(null));
        }
        // Posted so focus is requested after the first layout; it gives the live button initial
        // focus.
        liveV.post(() -> {
            View v = liveV;
            if (null == v)
                return;
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
            v.requestFocus();
        });
        // Any earlier login future and task are cancelled before a new LoginTask is submitted, so
        // only one login runs. The task gets mHandler to report back.
        if (null != exActer.loginFuture) {
            exActer.loginFuture.cancel(true);
            exActer.loginFuture = null;
        }
        if (null != exActer.loginTask) {
            exActer.loginTask.cancel();
            exActer.loginTask = null;
        }
        exActer.loginFuture = exActer.submitTask(exActer.loginTask = new ActManager.LoginTask(exActer, this, mHandler));
    }

    /**
     * Back is consumed and opens an exit dialog. Confirming disconnects DNS and runs the stop and
     * destroy hooks. A neutral button opens a second dialog that turns DNS on or off through
     * execDNS. Digit keys are added to keyBuilder and then still passed to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            new AlertDialog.Builder(this).setTitle(R.string.tips)
                    .setMessage(getResources().getString(R.string.exit_msg) + "\n" + getResources().getString(R.string.now_version) + "    flashTV51 Box 20230518")
                    .setPositiveButton(android.R.string.ok, (dlg, which) -> {
                        dlg.dismiss();
                        disconnectDns();
                        runStopOnce();
                        runDestroyOnce();
                    }).setNegativeButton(android.R.string.cancel, (dlg, which) -> dlg.dismiss()
            ).setNeutralButton(R.string.dns, (dlg, which) -> {
                dlg.dismiss();
                new AlertDialog.Builder(this)
                        .setTitle(R.string.tips)
                        .setMessage(R.string.enable_disable_msg)
                        .setPositiveButton(R.string.enable_dns, (dialog, btn) -> {
                            dialog.dismiss();
                            enableAutoStart(false);
                            execDNS(true);
                        }).setNegativeButton(R.string.disable_dns, (dialog, btn) -> {
                    dialog.dismiss();
                    enableAutoStart(false);
                    execDNS(false);
                }).setNeutralButton(android.R.string.cancel, (dialog, btn) -> dialog.dismiss())
                        .show();
            }).show();
            return true;
        } else if (KeyEvent.KEYCODE_0 <= keyCode && KeyEvent.KEYCODE_9 >= keyCode) {
            // typing the digits 1818 opens the selection dialog
            keyBuilder.append(keyCode - KeyEvent.KEYCODE_0);
            // The buffer must equal "1818" exactly. For example, keys 2,1,8,1,8 give "21818",
            // which does not match until message 52 empties the buffer and the sequence is typed
            // again.
            if (keyBuilder.toString().equals("1818")) {
                keyBuilder.setLength(0);
                showCrSelectDialog();
            }
            Utils.sendMsg(mHandler, 52, 3000L);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Saves the restart flag under the act_restart key; onCreate reads it back into isRestarted.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(getString(R.string.act_restart), isActRestarted());
    }

    /**
     * Re-attaches what detachListeners removes: the act listener, the broadcast receiver and
     * banner autoplay. It also refreshes the clock so it is current right after returning to this
     * screen.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (!actIsTaskRoot)
            return;
        MGlideModule.setActive(false);
        LinkClient client = exActer;
        if (null != client)
            client.addActListener(mOnActListener);
        updateTime();
        if (null == netReceiver)
            netReceiver = new NetReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // ACTION_TIME_TICK is delivered only to receivers registered at runtime, so the per-minute
        // clock update depends on this registration.
        registerReceiver(netReceiver, filter);
        if (null != xBanner)
            xBanner.startAutoPlay();
    }
    /**
     * Provided by the native library loaded in the static block below. onCreate calls init only on
     * a fresh start.
     */
    private native boolean init();
    private native void releaseApp();

    static { System.loadLibrary("cherry"); }
}
