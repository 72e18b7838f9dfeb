/*
 * Drives the main VOD screen: it picks the first fragment, shows a start image until activation is
 * known, and reacts to activation results and network availability. MainHandler maps numeric
 * message codes to UI steps, and ActListener receives activation outcomes from ActManager and
 * replays them on the UI thread. Both hold a plain activity reference that onExecDestroy clears,
 * and each returns early once it is null. An activation failure, or Back on the last recorded
 * fragment, stops the activity and tears down EventBus, the handler and the listener, then
 * finishes unless the activity is flagged as restarted.
 */
package com.models.crvod.newvod;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.flashTV51.R;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.crvod.base.BaseActivity;
import com.views.MGlideModule;

import app.live.ActManager;
import app.ui.dialog.ChangePsDialog;
import app.vod.core.fragment.EntryFragment;
import app.search.PasswordFragment;
import app.search.VodMainFragment;
import app.vod.browse.VodTaskManager;
import app.event.EventBus;

import java.util.List;

public class MainActivity extends BaseActivity {

    public static class MainHandler extends Handler {
        public MainActivity activity;

        public MainHandler(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // hide the start image
                case 49:
                    // The view is hidden on the UI thread and the field is cleared, so a repeated
                    // 49 finds null and does nothing.
                    if(activity.startV != null)
                        activity.runOnUiThread(() -> {
                            activity.startV.setVisibility(View.GONE);
                            activity.startV = null;
                        });
                    break;
                // show the start image until the activation state is known
                case 50:
                    // Once ActManager reports activation the start image is dropped; otherwise it
                    // is looked up, given the start_bg background and shown.
                    if(activity.exActer.isActivated()) {
                        if(activity.startV != null) {
                            activity.startV.setVisibility(View.GONE);
                            activity.startV = null;
                        }
                    } else {
                        activity.startV = activity.findViewById(R.id.start_v);
                        activity.startV.setBackgroundResource(R.drawable.start_bg);
                        activity.startV.setVisibility(View.VISIBLE);
                    }
                    break;
                case 48:
                    // Queues the start-image check, swaps in VodMainFragment without a back-stack
                    // entry, then replays the current network state through onNetState.
                    Utils.sendMsg(this, 50);
                    activity.changeFragment(new VodMainFragment(), false);
                    activity.onNetState(Utils.isNetAvailable(activity));
                    break;
                // ask for user id and password
                case 26: {
                    // The dialog is pinned to the top centre and pushed down by
                    // CardDialog_yOffset; it cannot be cancelled, so the user must enter an id and
                    // password.
                    ChangePsDialog dialog = new ChangePsDialog(activity, R.style.DialogMenu);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    lp.y = (int) activity.getResources().getDimension(R.dimen.CardDialog_yOffset);
                    window.setAttributes(lp);

                    dialog.setCancelable(false);
                    // The entered id and password are stored in the UsrInfo singleton before
                    // initialization runs again with them.
                    dialog.setOnResultListener((id, passwd) -> {
                        MLog.d(TAG, "id = "+id);
                        UsrInfo info = UsrInfo.Ins();
                        info.setUsrID(id);
                        info.setUsrPS(passwd);
                        activity.exActer.startInitTask(activity, true);
                    });
                    dialog.show();
                } break;
                case 47:
                    activity.changeFragment(new PasswordFragment(), false);
                    break;
                default:
            }
        }
    }

    public AppAdapter appAdapter;
    public MainHandler mHandler;
    public ActListener mOnActListener;
    public static final String TAG = "CRVOD/Main";
    public ImageView startV;
    public View contentV;
    public UsrInfo usrInfo;
    public ActManager exActer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cr_vod_activity_main);
        MLog.d(TAG, "onCreate " + this);

        mHandler = new MainHandler(this);
        handler = mHandler;
        // Must be set before the changeFragment calls below, which replace into this container.
        containerViewId = R.id.main_fragment_container;

        usrInfo = UsrInfo.Ins();
        appAdapter = AppAdapter.getInstance();
        contentV = findViewById(android.R.id.content);
        View v = contentV;
        // Clears the background of the content view and of every ancestor up to the root.
        while (v != null) {
            v.setBackgroundResource(0);
            v = (View) v.getParent();
        }

        // A restored activity goes straight to VodMainFragment; a fresh start opens
        // PasswordFragment when the stored flag named by cr_vod_relief_flag is true, and
        // EntryFragment otherwise.
        if (savedInstanceState != null) {
            super.changeFragment(new VodMainFragment());
        } else {
            String flagName = getString(R.string.cr_vod_relief_flag);
            if(appAdapter.getB(flagName)) {
                super.changeFragment(new PasswordFragment());
            } else {
                super.changeFragment(new EntryFragment());
            }
        }

        exActer = ActManager.getInstance();
        mOnActListener = new ActListener(this);
        // Registered here and again in onStart, because onExecStop removes it on every stop.
        exActer.addActListener(mOnActListener);
    }

    public static class ActListener extends OnSimpleActListener {
        public MainActivity activity;

        public ActListener(MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onAct(boolean succ, String info) {
            MLog.d(TAG, "onAct " + succ);
            if (activity == null) {
                return;
            }
            // Work is posted to the UI thread because the fragment manager, setResult and the
            // handler are touched below.
            activity.runOnUiThread(() -> {
                // onExecDestroy may have released the activity before this runs.
                if (activity == null) {
                    return;
                }
                if (succ) {
                    // Message 49 hides the start image.
                    Utils.sendMsg(activity.mHandler, 49);
                } else {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    // Pops down to one back-stack entry; with four entries, i runs 4, 3 and 2, so
                    // three pops.
                    for (int i = fm.getBackStackEntryCount(); i > 1; i--) {
                        fm.popBackStack();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("INFO_KEY", info);
                    // Returns the failure info under INFO_KEY to whatever started this activity.
                    activity.setResult(Activity.RESULT_OK, intent);
                    MainActivity.stopMainActivity(activity);
                    // Stops first (receiver and listener removed), then tears down, which also
                    // finishes unless the restart flag is set.
                    activity.execDestroy();
                }
            });
        }

        @Override
        public void onToken() {
            if (activity == null) {
                return;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        MGlideModule.setActive(true);
        MLog.d(TAG, "onStart");
        exActer.addActListener(mOnActListener);
    }

    @Override
    public void onNetState(boolean state) {
        MLog.d(TAG, "onNetState " + state);
        if (state) {
            EventBus eventBus = EventBus.getInstance();
            Fragment fragment = null;
            // The last entry recorded by changeFragment is taken as the top fragment; with count 0
            // it stays null.
            int size = eventBus.count;
            if (size != 0) fragment = eventBus.fragments.get(size-1);

            MLog.d(TAG, "onNetState fragment " + fragment);
            if(fragment == null || fragment instanceof VodMainFragment) {
                // With no fragment or VodMainFragment on top, the current activation state is
                // replayed: true hides the start image, false ends the activity.
                mOnActListener.onAct(exActer.isActivated(), "");
            }
        }
    }

    @Override
    public void onExecStop() {
        MLog.d(TAG, "execExStop");
        exActer.delActListener(mOnActListener);
    }

    @Override
    public void onExecDestroy() {
        MLog.d(TAG, "execExDestroy");
        EventBus eventBus = EventBus.getInstance();

        if (eventBus.fragments != null) {
            FragmentManager fm = getSupportFragmentManager();
            // Pops once per recorded fragment, so a count of 3 gives three pops.
            while (eventBus.count-- > 0) {
                fm.popBackStack();
            }
            eventBus.fragments.clear();
            eventBus.fragments = null;
        }
        // Drops the EventBus singleton after its list is cleared.
        EventBus.instance = null;
        if (mHandler != null) {
            mHandler.activity = null;
            // Removes pending messages, so queued codes such as 48 or 49 never run against a
            // torn-down activity.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (exActer != null) {
            exActer.delActListener(mOnActListener);
        }

        if (mOnActListener != null) {
            mOnActListener.activity = null;
            mOnActListener = null;
        }

        // Only when the activity is not restarting are the VodTaskManager cached and pending lists
        // emptied and the activity finished.
        if (!isActRestarted()) {
            VodTaskManager recordManager = VodTaskManager.getInstance();
            List<?> records = recordManager.cachedItems;
            if (records != null) {
                records.clear();
                recordManager.cachedItems = null;
            }
            List<?> items = recordManager.pendingItems;
            if (items != null) {
                items.clear();
                recordManager.pendingItems = null;
            }

            finish();
        }
    }

    public static void stopMainActivity(MainActivity mainActivity) {
        // Runs only the stop half: the receiver is unregistered and the activation listener
        // removed.
        mainActivity.execStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With exactly one recorded fragment, Back tears down and finishes the activity;
                // the key is still passed to the default handling.
                if (EventBus.getInstance().count == 1) {
                    exitApp();
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        MLog.d(TAG, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        MLog.d(TAG, "onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        MLog.d(TAG, "onSaveInstanceState");
        String actReStartName = getString(R.string.act_restart);
        // Stores the restart flag under the key named by the act_restart resource; onCreate only
        // checks whether the saved bundle is non-null.
        outState.putBoolean(actReStartName, isActRestarted());
    }
}
