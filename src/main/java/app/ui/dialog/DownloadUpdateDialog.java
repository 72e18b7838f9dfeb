/*
 * Shows a non-cancelable prompt to install a downloaded APK or leave. The install button hands
 * apkFile and a fileprovider authority to Utils.installAPKF; cancel calls onBackPressed on a
 * MainActivity host and then dismisses. The shared click listener holds the dialog weakly, and
 * onStop unregisters it and clears the view and context fields.
 */
package app.ui.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.flashTV51.R;
import com.rendara.utils.Utils;
import com.renbevia.MainActivity;
import com.utils.AppMain;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 软件更新对话框
 */
public class DownloadUpdateDialog extends FocusFixDialog {

    /**
     * Not assigned in this class; the caller sets it before install is pressed, since the click
     * handler reads it only at that point.
     */
    public File apkFile;
    public Context context;
    public DownloadClickListener clickListener;

    public TextView tipsView;
    public Button installButton;
    public Button cancelButton;

    public DownloadUpdateDialog(Context context, int themeResId, String tips) {
        super(context, themeResId);
        setContentView(R.layout.download_update_view);
        this.context = context;
        // Back and outside touches do not close the dialog; only the two buttons do.
        this.setCancelable(false);
        clickListener = new DownloadClickListener(this);
        // With null or empty tips, tipsView stays null and the layout's own text is shown.
        if (!TextUtils.isEmpty(tips)) {
            tipsView = (TextView) findViewById(R.id.download_update_tips);
            tipsView.setText(tips);
        }
        installButton = (Button) findViewById(R.id.download_update_install);
        cancelButton = (Button) findViewById(R.id.download_update_cancel);
        installButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        clickListener = null;
        // After this, the buttons no longer react to clicks.
        installButton.setOnClickListener(null);
        cancelButton.setOnClickListener(null);
        cancelButton = null;
        installButton = null;
        tipsView = null;
        context = null;
    }

    public static class DownloadClickListener implements View.OnClickListener {

        /**
         * Weak, so the listener does not keep the dialog alive; onClick does nothing once the
         * dialog has been collected.
         */
        public final WeakReference<DownloadUpdateDialog> dialogRef;

        public DownloadClickListener(DownloadUpdateDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void onClick(View v) {
            final DownloadUpdateDialog dialog = dialogRef.get();
            if (null == dialog) {
                return;
            }
            switch (v.getId()) {
                case R.id.download_update_install:
                    // Uses the application context, so installation does not depend on the
                    // dialog's context field, which onStop clears.
                    Utils.installAPKF(AppMain.ctx(), "com.android.flashTV51.fileprovider",
                            dialog.apkFile);
                    break;
                case R.id.download_update_cancel:
                    // Only a MainActivity host gets onBackPressed; any other context goes straight
                    // to dismiss.
                    Context tmp = dialog.context;
                    if (null != tmp && tmp instanceof MainActivity) {
                        MainActivity act = (MainActivity) tmp;
                        act.onBackPressed();
                    }
                    dialog.dismiss();
                    break;
            }
        }
    }
}
