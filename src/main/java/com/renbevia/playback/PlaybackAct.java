/*
 * Runs a catch-up TV screen: a channel list, a horizontal strip of dates and a programme list,
 * with an ExoPlayer view that plays the chosen programme as HLS bounded by its start and end
 * timestamps. onCreate wires the views and listeners, then calls ActListener.onAct, which stores
 * the user token and submits a WeekScheduleTask on the PlaybackEpgManager. When data is ready,
 * onGetDataOver posts message 25 to the static MainHandler, which fills the adapters and calls
 * loadEpg. The programme list arrives through EpgCallbackImpl, and a click in that list calls
 * playEpg. The futures, ready flags, cached lists and static handler are shared state that
 * onStopCleanup and onDestroyCleanup take apart.
 */
package com.renbevia.playback;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.vallarex.playback.Chal;
import com.vallarex.playback.ChalAdapter;
import com.vallarex.playback.ChalDate;
import com.vallarex.playback.ChalListTask;
import com.vallarex.playback.EpgAdapter;
import com.vallarex.playback.EpgObj;
import com.vallarex.playback.WeekAdapter;
import com.vallarex.playback.WeekListRunner;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.DefaultCompositeSequenceableLoaderFactory;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.DefaultHlsDataSourceFactory;
import com.google.android.exoplayer2.source.hls.HlsExtractorFactory;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistParser;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.HostUtil;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.renbevia.BaseActivity;
import com.utils.AppMain;

import app.lang.LanguageUtils;
import app.live.ActManager;
import app.live.catalog.PlaybackEpgManager;
import app.event.callback.EpgCallback;
import app.event.callback.ItemCallback;
import app.widget.SpaceDecoration;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

/**
 * 点击后请求当前回看节目 epg，并播放回看
 */
public class PlaybackAct extends BaseActivity
    implements View.OnFocusChangeListener, PlaybackPreparer {

    public static final String TAG = "TV_BACK";

    /**
     * One bandwidth meter shared by the adaptive track selection in setupPlayer and by the data
     * source factory built in onCreate, so both work from the same bandwidth estimate.
     */
    public static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    /**
     * Process-wide cookie store; onCreate installs it as the default CookieHandler only when a
     * different handler is set.
     */
    public static final CookieManager DEFAULT_COOKIE_MANAGER;
    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        // ACCEPT_ORIGINAL_SERVER accepts a cookie only when its domain matches the server that
        // sent it.
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * loadEpg reads this adapter's selected channel (getSelChal), while playback and replay read
     * its current channel (getCurChal).
     */
    public ChalAdapter chalAdapter;
    /**
     * Holds the programmes of one channel and date; onEpgLoaded replaces its data, and the UP key
     * checks its selected index.
     */
    public EpgAdapter epgAdapter;
    /**
     * 日期周
     */
    public WeekAdapter weekAdapter;
    /**
     * Horizontal date strip; the key handler moves focus into it and back, and reselects a date
     * after each move by posting to it.
     */
    public RecyclerView weekRootV;
    public ListView chalList = null;
    public ListView epgList = null;
    public PlayerView videoPlayer;
    public ProgressBar loading;
    public TextView tv_back_current_channel;
    public TextView tv_back_current_tv;
    public TextView tv_back_next_tv;
    /**
     * Message 23 joins selOrder and selTitle with three spaces and writes the result into
     * tv_back_current_channel.
     */
    public String selTitle = "";
    public String selOrder = "";
    public ImageView videoShadow;
    /**
     * 当前按下的EPG组件
     */
    public EpgAdapter.ViewHolder selHolder;
    /**
     * 当前选中的节目显示文本
     */
    public String selText;
    public int selDateIndex;
    /**
     * While true, onFocusChange ignores focus changes and onKeyDown handles only BACK, which
     * restores the small player.
     */
    public boolean fullScreen = false;
    /**
     * 需要重新播放
     */
    public boolean needRePlay;

    /**
     * Handles clicks on the player view only; any other view is ignored.
     */
    public static class ClickHandler implements View.OnClickListener {
        public PlaybackAct act;
        public ClickHandler(PlaybackAct act) {
            this.act = act;
        }
        @Override
        public void onClick(View v) {
            if (null == act) {
                return;
            }
            // Full screen starts only when the shadow view exists; the shadow is hidden first so
            // it does not cover the enlarged player.
            if (v == act.videoPlayer) {
                if (act.videoShadow != null) {
                    act.videoShadow.setVisibility(View.GONE);
                    act.fullScreenVideo();
                }
            }
        }
    }

    /**
     * 状态管理
     */
    public PlaybackEpgManager playBackHelper;
    /**
     * 获取的是否更新EPG
     */
    public boolean updateEpg;
    /**
     * The listener fields below are created in onCreate, and the ones registered with ActManager
     * and the EPG manager are removed in onStopCleanup and added back in onStart.
     */
    public ActListener mOnExActListener;
    public EpgCallbackImpl mOnEpgListener;
    public ItemCallbackImpl mOnAdapterItemListener;
    public ClickHandler mOnClickListener;
    public KeyHandler mOnKeyListener;
    /**
     * 等待提示框
     */
    public ProgressDialog pBar;
    public Dialog actDialog;

    /**
     * Static so that ActListener.onGetDataOver and playEpg can reach it without an activity
     * reference; each onCreate replaces it and onDestroyCleanup clears its queue and sets it to
     * null.
     */
    public static MainHandler myHandler;
    /**
     * Created in onCreate with the no-argument Handler constructor, so messages are handled on the
     * main thread's Looper, where touching views is allowed.
     */
    public static class MainHandler extends Handler {
        public PlaybackAct act;
        public MainHandler(PlaybackAct act) {
            this.act = act;
        }

        @Override
        public void handleMessage(Message msg) {
            if (null == act) {
                return;
            }
            // Message codes: 24 exits the process, 25 shows the loaded channel data, 23 hides the
            // spinner and shows the channel label.
            switch (msg.what) {
                // 关闭应用
                case 24:
                    PlaybackAct.exitApp(act);
                    break;
                // 数据获取完毕
                case 25:
                    // If the activity is not activated or the channel list is not ready yet,
                    // message 25 is dropped; nothing here sends it again.
                    if (ActManager.getInstance().isActivated() && act.playBackHelper.chalsReady.get()) {
                        if (act.actDialog != null) {
                            act.actDialog.dismiss();
                        }
                        // The start background and loading frame are hidden and the player is
                        // shown only once there is data to display.
                        act.findViewById(R.id.bg_start).setVisibility(View.GONE);
                        act.videoPlayer.setVisibility(View.VISIBLE);
                        act.findViewById(R.id.load_frame).setVisibility(View.GONE);
                        act.chalAdapter.setDatas(act.playBackHelper.chalsById);
                        act.chalAdapter.setCurChalIndex(0);
                        // ChalListTask and WeekListRunner are posted so they run after the lists
                        // have taken the new data and laid out.
                        act.chalList.post(new ChalListTask(act));
                        act.weekAdapter.setDatas(act.playBackHelper.chalDates);
                        act.weekRootV.post(new WeekListRunner(act));
                        // After message 25, the first programme list requested is for the channel
                        // at index 0 and date index 0.
                        act.loadEpg(0);
                    }
                    break;
                // 开始播放
                case 23:
                    act.loading.setVisibility(View.GONE);
                    act.tv_back_current_channel.setText(act.selOrder + "   " + act.selTitle);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static entry point for code outside the activity; it forwards to loadEpg.
     */
    public static void requestEpg(PlaybackAct act, int weekCurId) {
        act.loadEpg(weekCurId);
    }

    /**
     * Starts loading the programme list for the selected channel and the date at weekCurId,
     * cancelling any load still pending in the manager's epgFuture.
     */
    public final void loadEpg(int weekCurId) {
        if (chalAdapter == null || weekAdapter == null) {
            return;
        }

        // May be null when no channel is selected, in which case a null channel id is sent to the
        // task.
        Chal selectedChal = chalAdapter.getSelChal();
        ChalDate selectDate = weekAdapter.getSelDate(weekCurId);
        // No date at that index (for example, an empty strip) means no request.
        if (selectDate == null) {
            return;
        }
        // acter is set to null in onDestroyCleanup, so after destroy this method does nothing.
        if (acter != null) {
            String channelId = selectedChal == null ? null : selectedChal.getChannelId();
            String date = selectDate.getDate();
            // playBackHelper is set to null in onDestroyCleanup; reaching this point without it is
            // treated as an error.
            if (playBackHelper == null) {
                throw new NullPointerException();
            }
            MLog.d("c", "updateEpg " + channelId + " " + date);
            // 取消上一次未完成的EPG请求
            if (playBackHelper.epgFuture != null) {
                // cancel(true) may interrupt the old task, and clearing the field first keeps only
                // the new task in epgFuture.
                playBackHelper.epgFuture.cancel(true);
                playBackHelper.epgFuture = null;
            }
            // EpgLoadTask is an inner class of the helper, so it is created through that helper
            // instance.
            playBackHelper.epgFuture = ActManager.getInstance().submitTask(
                    playBackHelper.new EpgLoadTask(this, playBackHelper, channelId, date));
        }
    }

    /**
     * Given to the week adapter as its item listener; it keeps only a back-reference to the
     * activity.
     */
    public static class ItemCallbackImpl implements ItemCallback {
        public PlaybackAct act;
        public ItemCallbackImpl(PlaybackAct act) {
            this.act = act;
        }
    }

    /**
     * Receives ActManager events, which can arrive from any thread; the UI work in onAct is moved
     * to the main thread.
     */
    public static class ActListener extends OnSimpleActListener {
        public PlaybackAct act;
        public ActListener (PlaybackAct act) {
            this.act = act;
        }
        @Override
        public void onAct(final boolean isOk, final String msg) {
            if (null == act) {
                return;
            }
            // The body reads adapters and views, so it must run on the UI thread; when onCreate
            // calls onAct on the main thread it runs at once.
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null == act) {
                        return;
                    }
                    // On failure, msg is returned under INFO_KEY with RESULT_OK, and the screen
                    // closes through onBackPressed, which also runs the cleanup paths.
                    if (!isOk) {
                        Intent intent = new Intent();
                        intent.putExtra("INFO_KEY", msg);
                        act.setResult(Activity.RESULT_OK, intent);
                        act.onBackPressed();
                        return;
                    }
                    // Stores the token and replays the programme if a replay is pending, before
                    // any data reload is decided.
                    onTokenReady(act);
                    // The grouping enters when the helper exists and either the EPG or the channel
                    // adapter is empty, or whenever the week adapter is empty.
                    if ((act.playBackHelper != null)
                            && ((act.epgAdapter.getCount() <= 0)
                            || (act.chalAdapter.getCount() <= 0))
                            || (act.weekAdapter.getItemCount() <= 0)) {
                        // epgReady serves as the "request in flight" flag here: a new
                        // WeekScheduleTask is submitted only while it is false, and it is set true
                        // at once so that repeated onAct calls submit nothing more.
                        PlaybackEpgManager helper = act.playBackHelper;
                        // 频道列表未在加载时才重新请求
                        if (!helper.epgReady.get()) {
                            // chalsReady is cleared first so that message 25 ignores stale data
                            // until the new schedule is loaded.
                            helper.chalsReady.set(false);
                            helper.epgReady.set(true);
                            helper.chalFuture = ActManager.getInstance().submitTask(
                                    new PlaybackEpgManager.WeekScheduleTask(act, helper));
                        }
                    }
                }
            });
        }
        /**
         * Token refresh without data: only the token copy and any pending replay run.
         */
        @Override
        public void onToken() {
            PlaybackAct h = act;
            if (null == h) {
                return;
            }
            onTokenReady(h);
        }

        /**
         * May be called off the main thread; posting message 25 moves the adapter filling onto the
         * handler's main-thread Looper.
         */
        @Override
        public void onGetDataOver() {
            MLog.d(TAG, "onGetDataOver");
            if (act != null) {
                Utils.sendMsg(PlaybackAct.myHandler, 25);
            }
        }
    }

    /**
     * Copies the user id and token into the player's static catch-up fields, then replays the
     * current programme when needRePlay is set.
     */
    public static void onTokenReady(PlaybackAct act) {
        if (null == act) {
            throw new NullPointerException();
        }
        // The do/while(false) runs its body exactly once.
        do {
            UsrInfo usrInfo = UsrInfo.Ins();
            String tmpId = usrInfo.getUsrID();
            String tmpTOKEN = usrInfo.getToken();
            // Both values must be non-empty; otherwise the earlier catch-up values stay in place.
            if (!TextUtils.isEmpty(tmpId)
                    && !TextUtils.isEmpty(tmpTOKEN)) {
                Util.catchUpToken = tmpTOKEN;
                Util.catchUpUserId = tmpId;
            }
            // needRePlay is cleared before playing, so one onStart leads to at most one replay;
            // nothing plays if either adapter has no current item.
            if (act.needRePlay) {
                act.needRePlay = false;
                Chal chal = act.chalAdapter == null ? null : act.chalAdapter.getCurChal();
                EpgObj epg = act.epgAdapter == null ? null : act.epgAdapter.getCurEpg();
                if (chal != null && epg != null) {
                    act.playEpg(chal, epg);
                }
            }
        } while (false);
    }

    /**
     * Registered with the EPG manager in onCreate and onStart; onDestroyCleanup cuts its act
     * reference so a late result does nothing.
     */
    public static class EpgCallbackImpl implements EpgCallback {

        public PlaybackAct act;
        public EpgCallbackImpl(PlaybackAct act) {
            this.act = act;
        }

        @Override
        public void onEpgLoaded(final SparseArray<EpgObj> epgs) {
            if (act == null) {
                return;
            }
            // act is checked again inside the runnable because cleanup can set it to null between
            // the post and the run.
            act.runOnUiThread(() -> {
                if (act == null) {
                    return;
                }
                // A finished EPG load ends the spinner shown when the channel changed.
                act.loading.setVisibility(View.GONE);
                act.epgAdapter.setDatas(epgs);
            });
        }
    }

    /**
     * Moves focus between the channel list, the date strip, the programme list and the player on
     * D-pad presses; it always returns false, so the default key handling still runs after these
     * moves.
     */
    public static class KeyHandler implements View.OnKeyListener {
        public PlaybackAct act;
        public KeyHandler(PlaybackAct act) {
            this.act = act;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (null == act) {
                return false;
            }
            // Only key-down (and repeat) events act; key-up events are passed on untouched.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                return false;
            }
            switch (keyCode) {
                // UP leaves the programme list for the date strip only from its first row
                // (selected index 0).
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (v == act.epgList
                            && act.epgAdapter.getSelEpgIndex() == 0) {
                        act.weekAdapter.resumeCurDate();
                        LanguageUtils.setViewFocus(act.weekRootV, true, true);
                        act.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        if (act.weekRootV != null) {
                            // Reselecting the date is posted so it runs after the strip has taken
                            // focus.
                            act.weekRootV.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (act.weekAdapter != null) {
                                        act.weekAdapter.selkCurDate(act.weekAdapter.getWeekSelIndex());
                                    }
                                }
                            });
                        }
                    }
                    break;
                // DOWN from the player moves focus into the date strip and takes it off the
                // player.
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (v == act.videoPlayer) {
                        LanguageUtils.setViewFocus(act.videoPlayer, false, false);
                        LanguageUtils.setViewFocus(act.weekRootV, true, false);
                        act.weekRootV.post(new Runnable() {
                            @Override
                            public void run() {
                                if (act.weekAdapter != null) {
                                    act.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
                                    act.weekAdapter.selkCurDate(act.weekAdapter.getWeekSelIndex());
                                }
                            }
                        });
                    }
                    break;
                // LEFT from the programme list or the player marks the selected date, moves to the
                // channel list, then restores the list's selection to the selected channel after
                // focus moves.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if ((v == act.epgList || v == act.videoPlayer)
                            && act.chalList != null) {
                        act.weekAdapter.markCurDate(act.weekAdapter.getWeekSelIndex());
                        LanguageUtils.setViewFocus(act.chalList, true, true);

                        act.chalList.post(new Runnable() {
                            @Override
                            public void run() {
                                if (act.chalList != null && act.chalAdapter != null) {
                                    act.chalList.setSelection(act.chalAdapter.getSelChalIndex());
                                }
                            }
                        });
                        break;
                    }
                    break;
                // RIGHT from the channel list moves to the date strip and restores its current
                // date.
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (v == act.chalList) {
                        LanguageUtils.setViewFocus(act.chalList, false, false);
                        LanguageUtils.setViewFocus(act.weekRootV, true, true);
                        act.weekRootV.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        if (act.weekRootV != null) {
                            act.weekRootV.post(() -> {
                                if (act.weekAdapter != null) {
                                    act.weekAdapter.resumeCurDate();
                                    int pos = act.weekAdapter.getWeekCurIndex();
                                    // The current index is -1 after the channel-scroll listener
                                    // resets it, so for example -1 is clamped to 0 and the first
                                    // date is selected.
                                    pos = pos < 0 ? 0 : pos;
                                    act.weekAdapter.selkCurDate(pos);
                                }
                            });
                        }
                    }
                    break;
                default:
                    break;
            }

            return false;
        }
    }

    public String link = null;

    /**
     * Returns true as soon as any network reported by ConnectivityManager is CONNECTED, and false
     * when the service is missing or no network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        // An empty or null array gives false.
        NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
        if (networkInfo != null) {
            for (int i = 0; i < networkInfo.length; i++) {
                System.out.println("info--->>> " + networkInfo[i]);
                if (NetworkInfo.State.CONNECTED == networkInfo[i].getState()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tears down in dependency order: the handler first, so queued messages 23, 24 and 25 cannot
     * run on a dying activity, then the manager's tasks and data, then the listener
     * back-references, and finally the player.
     */
    @Override
    public void onDestroyCleanup() {
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler.act = null;
            myHandler = null;
        }
        // Both futures are cancelled with interruption before the lists they fill are cleared.
        if (playBackHelper != null) {
            if (playBackHelper.chalFuture != null) {
                playBackHelper.chalFuture.cancel(true);
                playBackHelper.chalFuture = null;
            }
            if (playBackHelper.epgFuture != null) {
                playBackHelper.epgFuture.cancel(true);
                playBackHelper.epgFuture = null;
            }
            if (playBackHelper.epgListeners != null) {
                playBackHelper.epgListeners.clear();
                playBackHelper.epgListeners = null;
            }
            if (playBackHelper.chalsById != null) {
                playBackHelper.chalsById.clear();
                playBackHelper.chalsById = null;
            }
            if (playBackHelper.chalDates != null) {
                playBackHelper.chalDates.clear();
                playBackHelper.chalDates = null;
            }
            if (playBackHelper.epgCache != null) {
                playBackHelper.epgCache.clear();
                playBackHelper.epgCache = null;
            }
            // The ready flags are set to null too, so any later use of this manager instance needs
            // a new one.
            playBackHelper.chalsReady = null;
            playBackHelper.epgReady = null;
            playBackHelper = null;
        }
        // Cutting act makes any late ActManager callback return at its null check.
        if (mOnExActListener != null) {
            mOnExActListener.act = null;
            mOnExActListener = null;
        }
        if (mOnEpgListener != null) {
            mOnEpgListener.act = null;
            mOnEpgListener = null;
        }
        // The play-when-ready state and the position are read before release, because savePosition
        // needs a live player.
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            savePosition();
            player.release();
            player = null;
            trackSelector = null;
            eventLogger = null;
        }

        // With acter null, loadEpg stops making requests.
        acter = null;
    }

    /**
     * Unregisters both listeners, which onStart registers again, and stops the player with a
     * reset, so playback has to be prepared again after a restart.
     */
    @Override
    public void onStopCleanup() {
        if (acter != null) {
            acter.delActListener(mOnExActListener);
        }
        if (playBackHelper != null) {
            playBackHelper.delOnEpgListener(mOnEpgListener);
        }
        // stop(true) also drops the media source, which is why onTokenReady replays the programme
        // after a restart.
        if (player != null) {
            player.player.stop(true);
        }
    }

    public int mPositionWhenPaused = -1;

    /**
     * Enlarges the player to fill its parent with no margins, turns on its controller, takes focus
     * away from both lists and gives it to the player and its children; onKeyDown's BACK branch
     * reverses this.
     */
    public void fullScreenVideo() {
        videoPlayer.setUseController(true);
        fullScreen = true;
        // The player is assumed to sit in a FrameLayout; the cast fails otherwise.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoPlayer.getLayoutParams();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.setMargins(0, 0, 0, 0);
        videoPlayer.setLayoutParams(lp);
        LanguageUtils.setViewFocus(chalList, false, false);
        LanguageUtils.setViewFocus(epgList, false, false);
        videoPlayer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        LanguageUtils.setViewFocus(videoPlayer, true, true);
    }

    /**
     * Calls runStopOnce and runDestroyOnce before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        runStopOnce();
        runDestroyOnce();
        super.onBackPressed();
    }

    // Internal methods
    public final void setupPlayer() {
        // Builds the player only when none exists, so the calls from onStart, onResume and
        // onPlayerError keep an existing player and its listeners.
        if (player == null) {
            // Create a player instance.
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            // Cleared so that the first onTracksChanged from the new player counts as a new track
            // group array.
            lastSeenTrackGroupArray = null;
            eventLogger = new EventLogger(trackSelector);
            boolean useExtension = AppMain.useExtensionRenderers();
            // AppMain.useExtensionRenderers() true passes 1 as the renderers factory's mode, false
            // passes 0.
            int beAwareOfMediaCodecError = useExtension ? 1 : 0;
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, null,
                    beAwareOfMediaCodecError);

            // The event logger is attached as player, metadata, audio debug and video debug
            // listener, so one logger sees all of these events.
            player = new SimpleExoPlayer(renderersFactory, trackSelector, new DefaultLoadControl());
            player.player.addListener(new PlayerListener());
            player.player.addListener(eventLogger);
            player.metadataOutputs.add(eventLogger);
            player.audioDebugListeners.add(eventLogger);
            player.videoDebugListeners.add(eventLogger);
            // Playback starts on its own once prepared unless shouldAutoPlay was saved as false in
            // onDestroyCleanup.
            player.player.setPlayWhenReady(shouldAutoPlay);
            videoPlayer.setPlayer(player);
            videoPlayer.setPlaybackPreparer(this);
        }
    }

    /**
     * Set by onPlayerError and cleared by playEpg after it prepares a new source.
     */
    public boolean inErrorState;

    /**
     * Inner class, so it reads and writes the activity's loading view, isPlaying and resume fields
     * directly.
     */
    public class PlayerListener extends Player.DefaultEventListener {

        // 3: 就绪, 2: 缓冲中
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // Any other state leaves the spinner as it was.
            if (playbackState == 3) {
                isPlaying = true;
                loading.setVisibility(View.GONE);
            }
            else if (playbackState == 2) {
                loading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            // Only while an error is unresolved is each position jump stored as the resume point.
            if (inErrorState) {
                savePosition();
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            // needReset becomes true only when a BehindLiveWindowException appears somewhere in a
            // source error's cause chain.
            inErrorState = true;
            boolean needReset = false;
            // 0: 数据源错误
            if (e.type == 0) {
                int type = e.type;
                Utils.checkState(type == 0);
                // For a source error the cause is cast to IOException.
                IOException cause = (IOException) e.getCause();

                // Walks the chain one cause at a time and stops at the first
                // BehindLiveWindowException or at the end of the chain.
                for (Throwable cause1 = cause; cause1 != null; cause1 = cause1 != null ? cause1.getCause() : null) {
                    if (cause1 instanceof BehindLiveWindowException) {
                        needReset = true;
                        break;
                    }
                }
            }

            // Behind the live window, the old position can no longer be loaded, so the resume
            // point is dropped and the current programme restarts; any other error only saves the
            // position.
            if (needReset) {
                // A window of -1 makes playEpg skip the seek and prepare with a position reset.
                resumeWindow = -1;
                resumePosition = -9223372036854775807L;
                PlaybackAct.this.setupPlayer();
                // setupPlayer keeps the existing player, so the current programme's source is set
                // again, from its default position.
                Chal chal = chalAdapter.getCurChal();
                EpgObj epg = epgAdapter.getCurEpg();
                if (chal != null && epg != null) {
                    playEpg(chal, epg);
                }
            }
            else {
                // The saved window and position are used by the next playEpg to seek back to where
                // the error happened.
                PlaybackAct.this.savePosition();
            }
        }

        /**
         * Compares by reference, so the block runs once for each new track group array object.
         */
        @Override
        @SuppressWarnings("ReferenceEquality")
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // The two renderer-support results are not used; only lastSeenTrackGroupArray is
            // updated.
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.currentMappedTrackInfo;
                if (mappedTrackInfo != null) {
                    mappedTrackInfo.getTrackTypeRendererSupport(2);
                    mappedTrackInfo.getTrackTypeRendererSupport(1);
                }
                lastSeenTrackGroupArray = trackGroups;
            }
        }
    }

    /**
     * Message 24's handler; System.exit(0) ends the whole process, not only this activity, and a
     * null act throws instead.
     */
    public static void exitApp(PlaybackAct act) {
        if (null == act) {
            throw new NullPointerException();
        }
        System.exit(0);
    }

    /**
     * Fields shared by the lifecycle methods and playEpg.
     */
    public ActManager acter;
    /**
     * Built in onCreate from the shared bandwidth meter and wrapped by playEpg for each HLS
     * source.
     */
    public DataSource.Factory mediaDataSourceFactory;
    public SimpleExoPlayer player;
    public DefaultTrackSelector trackSelector;
    public EventLogger eventLogger;
    /**
     * Set to true in onCreate and saved from the player in onDestroyCleanup; setupPlayer passes it
     * to setPlayWhenReady.
     */
    public boolean shouldAutoPlay;
    public TrackGroupArray lastSeenTrackGroupArray;
    public boolean isPlaying;
    /**
     * resumeWindow -1 means no resume point; playEpg checks only the window, so resumePosition
     * matters only when the window is set.
     */
    public int resumeWindow;
    public long resumePosition;

    /**
     * Records the player's window and position so the next playEpg can seek back; it needs a
     * non-null player.
     */
    public final void savePosition() {
        resumeWindow = player.getCurrentWindowIndex();
        // Negative positions are clamped, so a reported -5 is saved as 0.
        resumePosition = Math.max(0L, player.getCurrentPosition());
    }

    /**
     * Sets up everything the other methods rely on before any callback can arrive: the handler,
     * the EPG manager, the listeners, the views and adapters, and finally the first onAct call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        shouldAutoPlay = true;
        resumeWindow = -1;
        resumePosition = -9223372036854775807L;
        mediaDataSourceFactory = AppMain.buildDataSourceFactory(BANDWIDTH_METER);
        // The cookie handler is process-wide, so it is replaced only when another one is
        // installed.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        setContentView(R.layout.playback_main_act);
        getWindow().getDecorView().setBackgroundResource(R.drawable.video_details_bg);
        Utils.prepareDir(getCacheDir());
        Utils.prepareDir(getFilesDir());
        // The handler is created before any listener that could send message 25 is registered.
        myHandler = new MainHandler(this);
        playBackHelper = new PlaybackEpgManager();
        acter = ActManager.getInstance();
        mOnExActListener = new ActListener(this);
        mOnEpgListener = new EpgCallbackImpl(this);

        // Registered here for the first start; onStart registers both listeners again and
        // onStopCleanup removes them.
        acter.addActListener(mOnExActListener);
        playBackHelper.addOnEpgListener(mOnEpgListener);
        mOnClickListener = new ClickHandler(this);
        mOnKeyListener = new KeyHandler(this);
        weekRootV = findViewById(R.id.week_root_v);
        loading = findViewById(R.id.loading);
        videoShadow = findViewById(R.id.video_shadow);
        // The shadow starts hidden and later follows the player's focus in onFocusChange.
        videoShadow.setVisibility(View.GONE);
        videoPlayer = findViewById(R.id.tv_back_video);
        videoPlayer.setOnKeyListener(mOnKeyListener);
        videoPlayer.setOnFocusChangeListener(this);
        videoPlayer.setOnClickListener(mOnClickListener);
        // In the small layout the controller is off; fullScreenVideo turns it on.
        videoPlayer.setUseController(false);
        mOnAdapterItemListener = new ItemCallbackImpl(this);
        // Dates run left to right in one row.
        LinearLayoutManager ll = new LinearLayoutManager(PlaybackAct.this, LinearLayoutManager.HORIZONTAL, false);
        weekRootV.setLayoutManager(ll);
        weekRootV.addItemDecoration(new SpaceDecoration());
        weekRootV.setAdapter(weekAdapter = new WeekAdapter());
        weekAdapter.setOnAdapterItemListener(mOnAdapterItemListener);
        tv_back_current_channel = findViewById(R.id.tv_back_current_channel);
        tv_back_current_tv = findViewById(R.id.tv_back_current_tv);
        tv_back_next_tv = findViewById(R.id.tv_back_next_tv);
        chalList = findViewById(R.id.tv_back_list);
        // A click on a channel makes it the current channel and records the selected date as the
        // current date, without loading programmes or starting playback.
        chalList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Chal selChal = (Chal) chalAdapter.getItem(position);
                chalAdapter.getCurChal().toString();
                // Clicking the channel that is already current changes nothing.
                if (selChal != null && selChal != chalAdapter.getCurChal()) {
                    loading.setVisibility(View.VISIBLE);
                    chalAdapter.setCurChalIndex(position);
                    weekAdapter.resumeCurDate();
                    /*
                    适合点击查看回看列表
                     */
                    weekAdapter.setWeekCurIndex(weekAdapter.getWeekSelIndex());
                    // Marking the current date shows which date belongs to the channel now chosen.
                    weekAdapter.markCurDate(weekAdapter.getWeekCurIndex());
                }
            }
        });
        // Moving the selection over a channel resets the dates and loads its programmes: the
        // current date index becomes -1, the selected and marked date become 0, and the EPG
        // request uses date 0.
        chalList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Chal selChal = (Chal) chalAdapter.getItem(position);
                chalAdapter.getCurChal().toString();
                // Rows that are already current are skipped, so scrolling back onto the current
                // channel does not reload its programmes.
                if (selChal != null && selChal != chalAdapter.getCurChal()) {
                    loading.setVisibility(View.VISIBLE);
                    chalAdapter.setCurChalIndex(position);
                    weekAdapter.resumeCurDate();
                    /**
                     * 适合滚动查看回看列表
                     */
                    weekAdapter.setWeekCurIndex(-1);
                    weekAdapter.setWeekSelIndex(0);
                    weekAdapter.markCurDate(0);
                    loadEpg(0);
                }
                // The remembered programme row belongs to the old list, so it is dropped on every
                // channel selection.
                selHolder = null;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        chalList.setOnKeyListener(mOnKeyListener);

        epgList = findViewById(R.id.tv_back_videos);
        epgList.setOnKeyListener(mOnKeyListener);
        // The first click on a programme plays it and marks its row; clicking the current
        // programme again switches to full screen.
        epgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                EpgObj selEpg = (EpgObj) epgAdapter.getItem(position);
                // Rows with no programme object are ignored.
                if (null == selEpg) {
                    return;
                }
                epgAdapter.setCurEpgIndex(position);
                // When the clicked programme equals the adapter's current programme after
                // setCurEpgIndex, playback is not restarted; the player only goes full screen.
                if (selEpg.equals(epgAdapter.getCurEpg())) {
                    fullScreenVideo();
                }
                else {
                    // The spinner shows until the player reaches the ready state.
                    loading.setVisibility(View.VISIBLE);
                    epgAdapter.setCurEpg(selEpg);
                    // updateEpg is cleared at this point.
                    if (updateEpg) {
                        selHolder = null;
                        updateEpg = false;
                    }
                    // The holder the adapter recorded is taken and cleared in the adapter, so it
                    // is used once; with none, the clicked row is marked without restoring an
                    // earlier row.
                    selHolder = epgAdapter.getSelViewHolder();
                    epgAdapter.setSelViewHolder(null);
                    // The row's original title is kept in selText so that the "(再次点击全屏)" (click
                    // again for full screen) suffix can be removed later.
                    if (selHolder == null) {
                        selHolder = (EpgAdapter.ViewHolder)view.getTag();
                        selText = (String)selHolder.title.getText();
                        selHolder.title.setText(selText + "(再次点击全屏)");
                        selHolder.iv.setImageResource(R.drawable.onplay);
                    }
                    else {
                        MLog.d(TAG, "selText " + selText);
                        // The earlier row gets its plain icon and original title back before
                        // selText is overwritten with the new row's title.
                        selHolder.iv.setImageResource(R.drawable.huikan);
                        selHolder.title.setText(selText);

                        selHolder = (EpgAdapter.ViewHolder)view.getTag();
                        selHolder.iv.setImageResource(R.drawable.onplay);
                        selText = (String)selHolder.title.getText();
                        MLog.d(TAG, "selText " + selText);
                        selHolder.title.setText(selText + "(再次点击全屏)");
                    }
                    // The label uses the selected channel's name, which becomes the current
                    // channel on the next line.
                    tv_back_current_channel.setText(chalAdapter.getSelChal().getName());

                    // The selected channel and date become the current ones before playEpg reads
                    // getCurChal.
                    chalAdapter.setCurChalIndex(chalAdapter.getSelChalIndex());
                    weekAdapter.resumeCurDate();
                    weekAdapter.setWeekCurIndex(weekAdapter.getWeekSelIndex());
                    weekAdapter.markCurDate(weekAdapter.getWeekCurIndex());
                    playEpg(chalAdapter.getCurChal(), selEpg);

                    EpgObj cur = epgAdapter.getCurEpg();
                    // The next programme's title is written only when the adapter has one, so the
                    // last programme of a day leaves the old text.
                    EpgObj next = epgAdapter.next();
                    if (cur != null) {
                        tv_back_current_tv.setText(cur.getTitle());
                    }
                    if (next != null) {
                        tv_back_next_tv.setText(next.getTitle());
                    }
                }
            }
        });
        epgList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Keeps the focused row index that the UP key checks against 0.
                epgAdapter.setSelEpgIndex(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // 提示网络问题
        if (!isNetworkAvailable(AppMain.ctx())) {
            // A missing network only shows a warning; setup goes on.
            Toast mToast = Toast.makeText(this, R.string.netbad, Toast.LENGTH_LONG);
            mToast.setGravity(Gravity.CENTER, 0, 0);
            mToast.show();
        }
        // The adapters are built just before onAct runs, because onAct's UI work reads their
        // counts immediately when called on the main thread.
        chalAdapter = new ChalAdapter();
        epgAdapter = new EpgAdapter();
        // The programme adapter is linked to the channel adapter.
        epgAdapter.attachChalAdapter(chalAdapter);
        epgList.setAdapter(epgAdapter);
        chalList.setAdapter(chalAdapter);

        // Starts the token and data flow with the current activation state, so an inactive state
        // closes the screen through onAct's failure branch.
        mOnExActListener.onAct(ActManager.getInstance().isActivated(), "");
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        MLog.d(TAG, String.format("onFocusChange %s hasFocus %b", v, hasFocus));

        // In full screen the shadow stays as it is.
        if (fullScreen) {
            return;
        }

        // The shadow is visible exactly while the small player has focus.
        if (v == videoPlayer) {
            int show = (!hasFocus) ? View.GONE : View.VISIBLE;
            videoShadow.setVisibility(show);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In full screen every key returns false without calling super; BACK never reaches the
        // default handling, so it only leaves full screen instead of closing the activity.
        if (fullScreen) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                fullScreen = false;
                videoPlayer.setUseController(false);
                videoPlayer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoPlayer.getLayoutParams();
                // The small size and margins come from dimension resources, replacing the
                // MATCH_PARENT values set by fullScreenVideo.
                lp.height = (int) AppMain.res().getDimension(R.dimen.playback_play_view_h);
                lp.width = (int) AppMain.res().getDimension(R.dimen.playback_play_view_w);
                lp.setMargins((int) AppMain.res().getDimension(R.dimen.playback_play_view_marginLeft),
                        (int) AppMain.res().getDimension(R.dimen.playback_play_view_marginTop), 0, 0);
                videoPlayer.setLayoutParams(lp);
                // Focus is given back after the new layout has been applied.
                videoPlayer.post(new Runnable() {
                    @Override
                    public void run() {
                        LanguageUtils.setViewFocus(videoPlayer, true, true);
                    }
                });
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // execStoped from BaseActivity is copied into needRePlay before super.onStart, so the next
        // token callback replays the programme that onStopCleanup stopped.
        needRePlay = execStoped;
        super.onStart();
        // These registrations pair with the removals in onStopCleanup.
        acter.addActListener(mOnExActListener);
        playBackHelper.addOnEpgListener(mOnEpgListener);
        // When Util.SDK_INT is above 23 the player is built here. Otherwise onResume builds it, and
        // onResume also rebuilds it whenever player is null.
        if (Util.SDK_INT > 23) {
            setupPlayer();
        }
    }

    @Override
    public void onResume() {
        // Any position stored in mPositionWhenPaused is dropped here.
        if (mPositionWhenPaused>=0) {
            mPositionWhenPaused = -1;
        }
        if ((Util.SDK_INT <= 23 || player == null)) {
            setupPlayer();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // PlaybackPreparer implementation

    @Override
    public void preparePlayback() {

    }

    /**
     * Builds an HLS source for the channel's stream limited to the programme's play and end
     * timestamps, then prepares the player, resuming at the saved point when one exists; the
     * player must already be built by setupPlayer.
     */
    public final void playEpg(Chal chal, EpgObj epg) {
        String start = epg.getPlayTimestamp();
        String end = epg.getEndTimestamp();
        chal.toString();
        String url = chal.getUrl();
        // Any URL that does not begin with "http" (which also covers "https") is prefixed with the
        // current data host with no separator added, so "live/a.m3u8" becomes the host string
        // followed directly by "live/a.m3u8".
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            String tmp = String.format("%s%s", HostUtil.Ins().getCurDataHost(), url);
            url = tmp;
        }
        MLog.d(TAG, String.format("playEpg url=%s", url));
        // Events from the media source go to the static handler and the event logger.
        Uri uri = Uri.parse(url);
        Handler handler = PlaybackAct.myHandler;

        EventLogger logger = eventLogger;

        // 回看的起止时间交给播放列表解析器
        HlsPlaylistParser playlistParser = new HlsPlaylistParser();
        // The playlist parser receives the programme's bounds.
        playlistParser.startTimestamp = start;
        playlistParser.endTimestamp = end;
        HlsMediaSource mediaSource = new HlsMediaSource(uri, new DefaultHlsDataSourceFactory(mediaDataSourceFactory),
                HlsExtractorFactory.DEFAULT, new DefaultCompositeSequenceableLoaderFactory(),
                3, handler, logger, playlistParser, false, null);
        // For example, after a source error resumeWindow holds the saved window, so the player
        // seeks there and prepares without a position reset; after a behind-live-window error it
        // is -1 and playback starts from the default position.
        boolean haveResumePosition = resumeWindow != -1;
        if (haveResumePosition) {
            player.player.seekTo(resumeWindow, resumePosition);
        }
        // The second argument resets the position only when there is no resume point; player state
        // is never reset here.
        player.player.prepare(mediaSource, !haveResumePosition, false);
        // Cleared after the new source is set, so onPositionDiscontinuity saves nothing until
        // the next error.
        inErrorState = false;
    }

}
