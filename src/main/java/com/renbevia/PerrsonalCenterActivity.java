/*
 * Shows the user's ID, MAC and remaining days, and routes card payment through ActManager.
 * onCreate fills the views from UsrInfo, creates a CenterHandler, initialises ActManager and
 * registers a CenterActListener. Listener callbacks and button clicks never touch views directly.
 * They pack their data into Messages, and the handler's handleMessage opens the card dialog, shows
 * toasts and processes payment results. The handler, listener and click listener each keep a plain
 * field pointing at the activity. onDestroyCleanup clears the listener's field so later callbacks
 * return early.
 */
package com.renbevia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.flashTV51.R;
import com.rendara.data.UsrInfo;
import com.rendara.listeners.OnSimpleActListener;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.utils.AppMain;

import app.live.ActManager;
import app.ui.dialog.RegisterCardDialog;

import java.io.File;

public class PerrsonalCenterActivity extends com.renbevia.BaseActivity {
    public static final String TAG = "PerrsonalCenterActivity";
    public Button pay_btn;
    public CenterHandler mHandler;
    public CenterActListener mOnActListener;
    public ActManager exActer;
    public AlertDialog payDialog;
    public TextView usrIdV;
    public TextView expireV;
    public TextView usrMACV;

    public String keyStr = "YOUR_KEY";
    public String confStr = "conf";
    public String comIdStr = "9999";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.perrsonal_center_layout);
        this.usrIdV = (TextView)this.findViewById(R.id.perrsonal_cen_usrIdV);
        this.expireV = (TextView)this.findViewById(R.id.perrsonal_cen_expireV);
        this.usrMACV = (TextView)this.findViewById(R.id.perrsonal_cen_usrMACV);
        this.pay_btn = (Button)this.findViewById(R.id.pay_btn);

        UsrInfo usrInfo = UsrInfo.Ins();
        String usrID = usrInfo.getUsrID();
        this.usrIdV.setText((new StringBuilder("用户编号：")).append(usrID).toString());
        String usrMAC = usrInfo.getUsrMAC();
        this.usrMACV.setText(new StringBuilder("MAC：").append(usrMAC).toString());
        String expire = usrInfo.getExpire();
        // An empty or non-numeric expiry becomes 0. isDigitsOnly checks the format but not the
        // size, so a digit string beyond int range still makes Integer.valueOf throw.
        if(TextUtils.isEmpty(expire) || !TextUtils.isDigitsOnly(expire))
            expire = "0";

        int expireD = Integer.valueOf(expire).intValue();
        // Values above 370 show a fixed label instead of a count. For example, "400" shows the
        // label, while "45" shows 45 followed by the day suffix.
        if(expireD > 370)
            this.expireV.setText("剩余天数：" + " 永 久");
        else
            this.expireV.setText("剩余天数：" + expire + "天");

        ClickListener listener = new ClickListener(this);
        this.pay_btn.setOnClickListener(listener);

        // Built with the no-argument Handler constructor on the thread running onCreate, so
        // messages are handled on that thread's Looper.
        mHandler = new CenterHandler(this);
        Utils.sendMsgArg1(mHandler, 1, 8);

        exActer = ActManager.getInstance();
        // Debug mode is switched on before init, and the listener is added after init returns.
        exActer.setDebugMode(true);

        exActer.init(AppMain.ctx(), "http://api.vod.example/api/YOUR_APP_ID", comIdStr,
                keyStr, confStr, "com.android.flashTV51.fileprovider",
                "live", true, 16166161);
        mOnActListener = new CenterActListener(this);
        exActer.addActListener(mOnActListener);
    }

    public class ClickListener implements View.OnClickListener {

        public PerrsonalCenterActivity activity;

        public ClickListener(PerrsonalCenterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            if(this.activity == null) {
                return;
            }

            int id = view.getId();
            // Only pay_btn uses this listener. A click queues SHOW_REGISTER so the dialog is built
            // inside handleMessage.
            if(id == R.id.pay_btn) {
                Utils.sendMsg(this.activity.mHandler,
                        CenterHandler.SHOW_REGISTER);
            }
        }
    }

    @Override
    public void onStopCleanup() {
        // Detaches the listener from the ActManager singleton while stopped. The listener object
        // itself lives on until onDestroyCleanup.
        if(exActer != null) {
            exActer.delActListener(mOnActListener);
        }
    }

    @Override
    public void onDestroyCleanup() {
        // Clearing the back reference makes each CenterActListener callback return at its null
        // check if ActManager still delivers to it.
        if(mOnActListener != null) {
            mOnActListener.activity = null;
            mOnActListener = null;
        }
    }

    /**
     * Static, so it reaches the activity only through its own field, which can be cleared. Each
     * callback turns its arguments into a Message for activity.mHandler: a Bundle for update,
     * payment and info events, and the raw string for activation errors.
     */
    public static class CenterActListener extends OnSimpleActListener {

        public PerrsonalCenterActivity activity;

        public CenterActListener(PerrsonalCenterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onUpdate(File apkFile, String verinfo) {
            if(this.activity == null) {
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("FILE_KEY", apkFile);
            bundle.putString("INFO_KEY", verinfo);
            Utils.sendMsg(this.activity.mHandler, bundle,
                    CenterHandler.NOTIFY_APK_UPDATE);
        }

        @Override
        public void onPay(boolean isSuc, String msg) {
            if(this.activity == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("pay_val", isSuc);
            bundle.putString("pay_msg", msg);
            Utils.sendMsg(this.activity.mHandler, bundle,
                    CenterHandler.PAY_RESULT);
        }

        @Override
        public void onAct(boolean isSuc, String msg) {
            // Logged before the null check, so activation results are recorded even after the
            // activity is gone.
            MLog.d(TAG, "onAct " + isSuc + " " + msg);
            if(this.activity == null) {
                return;
            }
            Utils.sendMsg(this.activity.mHandler, msg,
                    CenterHandler.SHOW_ACT_ERR);
        }

        @Override
        public void onInfo(String title, long infoCode) {
            if(this.activity == null) {
                return;
            }

            // An empty title or a zero code means close, and no Bundle is built. For example,
            // onInfo("", 5) and onInfo("x", 0) both send CLOSE_INFO.
            if(TextUtils.isEmpty(title) || infoCode == 0L) {
                Utils.sendMsg(this.activity.mHandler,
                        CenterHandler.CLOSE_INFO);
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("INFO_KEY", title);
            bundle.putLong("NUM_KEY", infoCode);
            Utils.sendMsg(this.activity.mHandler, bundle,
                    CenterHandler.SHOW_CUSTOM_INFO);
        }
    }

    /**
     * Static handler that keeps the activity in a field. PAY_RESULT expects pay_val and pay_msg in
     * the Message data.
     */
    public static class CenterHandler extends Handler {

        public static final int SHOW_REGISTER = 1;
        public static final int PAY_RESULT = 2;
        public static final int SHOW_ACT_ERR = 3;
        public static final int NOTIFY_APK_UPDATE = 4;
        public static final int SHOW_PERRSONAL_CENTER = 5;
        public static final int CLOSE_INFO = 6;
        public static final int SHOW_CUSTOM_INFO = 7;
        public PerrsonalCenterActivity activity;

        public CenterHandler(PerrsonalCenterActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if(this.activity == null)
                return;

            int what = msg.what;
            switch(what) {
                case SHOW_REGISTER :
                    // A new dialog is built each time. It is anchored top-centre with a y offset
                    // from CardDialog_yOffset, is non-cancelable so Back cannot close it, and
                    // reports through mResultListener.
                    RegisterCardDialog dialog =
                            new RegisterCardDialog(this.activity,
                                    R.style.DialogMenu);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams attrs = window.getAttributes();
                    window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    int yOffset = (int) AppMain.res()
                            .getDimension(R.dimen.CardDialog_yOffset);
                    attrs.y = yOffset;
                    window.setAttributes(attrs);
                    dialog.setCancelable(false);
                    dialog.setOnResultListener(mResultListener);
                    dialog.show();
                    break;
                case SHOW_PERRSONAL_CENTER :
                    // msg.obj must be a String. PAY_RESULT uses this code to show its success
                    // toast as a separate message.
                    AppMain.showToast((String) msg.obj);
                    break;
                case PAY_RESULT :
                    Bundle data = msg.getData();
                    // pay_val defaults to false, so a Message without that key takes the failure
                    // branch.
                    boolean isSuc = data.getBoolean("pay_val", false);
                    if(isSuc) {
                        // Cleared after dismissing, so a later success does not dismiss the same
                        // dialog again.
                        if(this.activity.payDialog != null) {
                            this.activity.payDialog.dismiss();
                            this.activity.payDialog = null;
                        }
                        String toastText = AppMain.res().
                                        getString(R.string.pay_success);
                        Utils.sendMsg(this, toastText, SHOW_PERRSONAL_CENTER);

                        // After a successful payment the init task restarts if ActManager is not
                        // yet activated. The ID line is then rewritten with usr_info_fmt, using 0
                        // for an empty expiry, and the rewrite is skipped when the ID is empty.
                        if(!ActManager.getInstance().isActivated()) {
                            this.activity.exActer.startInitTask(this.activity, false);
                        }

                        UsrInfo ins = UsrInfo.Ins();
                        String usrID = ins.getUsrID();
                        String usrExpire = ins.getExpire();
                        if(!TextUtils.isEmpty(usrID)) {
                            this.activity.usrIdV.setText(
                                    this.activity.getString(
                                            R.string.usr_info_fmt,
                                            usrID,
                                            TextUtils.isEmpty(usrExpire) ? "0" : usrExpire
                                    )
                            );
                        }
                    } else {
                        String toastText = data.getString("pay_msg");
                        // The failure dialog cannot be cancelled, so the user must pick a button.
                        // One queues SHOW_REGISTER for another card attempt. The other closes the
                        // dialog and restarts the init task if still not activated.
                        new AlertDialog.Builder(this.activity).setMessage(String
                                        .format("%s\n%s",
                                                AppMain.res().
                                                        getString(R.string.card_pay_err),
                                                toastText))
                                        .setCancelable(false)
                                        .setNegativeButton(R.string.again_input,
                                                new DialogInterface
                                                        .OnClickListener() {
                                                    public void
                                                    onClick(DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                        Utils.sendMsg(CenterHandler.this,
                                                                CenterHandler.SHOW_REGISTER);
                                                    }
                                                }
                                        )
                                        .setPositiveButton(R.string.exit, new
                                                DialogInterface
                                                        .OnClickListener() {
                                                    public void onClick
                                                            (DialogInterface dialog,
                                                             int which) {
                                                        dialog.dismiss();
                                                        if(!ActManager.getInstance().isActivated()) {
                                                            CenterHandler.this.activity.
                                                                    exActer.startInitTask(
                                                                    CenterHandler.this.activity,
                                                                    false);
                                                        }
                                                    }
                                                }
                                        )
                                        .create()
                                        .show();
                    }
            }
        }

        /**
         * Field initialiser run when the handler is constructed. It reads activity only when a
         * result arrives, after the constructor has set it.
         */
        private RegisterCardDialog.CardResultListener mResultListener = new RegisterCardDialog.CardResultListener() {
            public void onResult(String cardID, String cardPsw, boolean isKeyEntter) {
                if(isKeyEntter) {
                    String toastText = AppMain.res().
                            getString(R.string.paying);
                    AppMain.showToast(toastText);
                }

                // With a missing card ID or password, payment starts only while ActManager is not
                // activated; with both present it always starts. isKeyEntter only adds the paying
                // toast.
                if(TextUtils.isEmpty(cardID) || TextUtils.isEmpty
                        (cardPsw)) {
                    if(!ActManager.getInstance().isActivated()) {
                        CenterHandler.this.activity.exActer.startPay(
                                CenterHandler.this.activity,
                                cardID,
                                cardPsw);
                    }
                } else {
                    CenterHandler.this.activity.
                            exActer.startPay(
                            CenterHandler.this.activity,
                            cardID,
                            cardPsw);
                }
            }
        };
    }
}
