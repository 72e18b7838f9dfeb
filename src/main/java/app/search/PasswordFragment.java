/*
 * Gates entry behind a password stored through AppAdapter. When one is stored the view shows a
 * single input that is compared with it; otherwise it shows new and confirm fields whose matching
 * value is saved. Both successes send message 48 through Utils.sendMsg to the hosting
 * BaseActivity's handler, cancel calls exitApp, and validation errors are written to tipsView. The
 * click listener holds the fragment, and execExDestroy clears that reference.
 */
package app.search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.flashTV51.R;
import com.rendara.utils.AppAdapter;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;
import com.models.crvod.base.BaseActivity;

import app.ui.base.LogFragment;
import app.event.EventBus;

public class PasswordFragment extends LogFragment {
    public LinearLayout newPasswordRoot;
    public LinearLayout confirmPasswordRoot;
    public LinearLayout inputPasswordRoot;
    public EditText newPasswordEdit;
    public EditText confirmPasswordEdit;
    public EditText inputPasswordEdit;
    public Button okButton;
    public Button cancelButton;
    /**
     * Created once and attached to both buttons; execExDestroy clears its fragment reference.
     */
    public PasswordClickListener clickListener;
    /**
     * Read from AppAdapter on every onCreateView; a non-empty value selects input mode.
     */
    public String savedPassword;
    public TextView titleView;
    public TextView tipsView;
    public View rootView;

    /**
     * Handles OK and Cancel by view id; once its fragment is null every click is ignored.
     */
    public static class PasswordClickListener implements View.OnClickListener {
        public PasswordFragment fragment;

        public PasswordClickListener(PasswordFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            if (fragment == null)
                return;
            switch (view.getId()) {
                case R.id.password_ok_v: {
                    // Input mode is detected from the input row being shown, which onCreateView
                    // makes visible only when a password was stored.
                    if (fragment.inputPasswordRoot.isShown()) {
                        String psByte = fragment.inputPasswordEdit.getText().toString();
                        // An empty entry shows the not-empty tip and never reaches the comparison.
                        if (TextUtils.isEmpty(psByte)) {
                            fragment.tipsView.setText(fragment.getString(R.string.cr_vod_password_not_is_empty));
                            return;
                        }
                        // A match sends message 48 to the host's handler; a wrong entry only shows
                        // the retry tip and leaves the field as typed.
                        if (psByte.equals(fragment.savedPassword)) {
                            // The host must be a BaseActivity for this cast; a null handler means
                            // no message is sent.
                            Handler handler = ((BaseActivity) fragment.getActivity()).getHandler();
                            if (handler != null)
                                Utils.sendMsg(handler, 48, 0L);
                        } else {
                            fragment.tipsView.setText(fragment.getString(R.string.cr_vod_input_error_please_again));
                        }
                        return;
                    }

                    String newPs = fragment.newPasswordEdit.getText().toString();
                    String confirmPs = fragment.confirmPasswordEdit.getText().toString();
                    boolean hasNewPs = !TextUtils.isEmpty(newPs);
                    boolean hasConfirmPs = !TextUtils.isEmpty(confirmPs);
                    // Checks run in order and the first failure wins: empty new, empty confirm,
                    // then mismatch. For example new "12" with confirm "13" passes both empty
                    // checks and shows the twice-error tip.
                    if (!hasNewPs) {
                        fragment.tipsView.setText(fragment.getString(R.string.cr_vod_password_not_is_empty));
                        return;
                    }

                    if (!hasConfirmPs) {
                        fragment.tipsView.setText(fragment.getString(R.string.cr_vod_please_input_confirm_password));
                        return;
                    }

                    if (!newPs.equals(confirmPs)) {
                        fragment.tipsView.setText(fragment.getString(R.string.cr_vod_password_error_twice));
                        return;
                    }

                    // The new password is saved under a key from a string resource before message
                    // 48 is sent, so the next onCreateView finds it and opens in input mode.
                    AppAdapter.getInstance().saveStr(fragment.getString(R.string.cr_vod_password_key), newPs);
                    Handler handler = ((BaseActivity) fragment.getActivity()).getHandler();
                    if (handler != null)
                        Utils.sendMsg(handler, 48, 0L);
                    break;
                }
                // Cancel exits the app rather than only closing this screen.
                case R.id.password_cancel_v: {
                    ((BaseActivity) fragment.getActivity()).exitApp();
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
        // Read on each call, so a password saved through the OK button is picked up when the view
        // is built again.
        savedPassword = AppAdapter.getInstance().getStr(getString(R.string.cr_vod_password_key));
        boolean hasPassword = !TextUtils.isEmpty(savedPassword);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cr_vod_password_fragment, container, false);
        }
        if (titleView == null)
            titleView = rootView.findViewById(R.id.password_title_v);
        if (tipsView == null)
            tipsView = rootView.findViewById(R.id.password_tips_v);
        if (newPasswordEdit == null)
            newPasswordEdit = rootView.findViewById(R.id.new_password_edit_v);
        if (confirmPasswordEdit == null)
            confirmPasswordEdit = rootView.findViewById(R.id.confirm_password_edit_v);
        if (inputPasswordEdit == null)
            inputPasswordEdit = rootView.findViewById(R.id.input_password_edit_v);
        if (okButton == null)
            okButton = rootView.findViewById(R.id.password_ok_v);
        if (cancelButton == null)
            cancelButton = rootView.findViewById(R.id.password_cancel_v);
        if (newPasswordRoot == null)
            newPasswordRoot = rootView.findViewById(R.id.new_password_root_v);
        if (confirmPasswordRoot == null)
            confirmPasswordRoot = rootView.findViewById(R.id.confirm_password_root_v);
        if (inputPasswordRoot == null)
            inputPasswordRoot = rootView.findViewById(R.id.input_password_root_v);
        // The mode chosen here decides which branch OK takes, since the listener tests whether the
        // input row is shown.
        if (hasPassword) {
            titleView.setText(getString(R.string.cr_vod_please_input_password));
            newPasswordRoot.setVisibility(View.GONE);
            confirmPasswordRoot.setVisibility(View.GONE);
            inputPasswordRoot.setVisibility(View.VISIBLE);
            inputPasswordEdit.requestFocus();
        } else {
            titleView.setText(getString(R.string.set_ps));
            newPasswordRoot.setVisibility(View.VISIBLE);
            confirmPasswordRoot.setVisibility(View.VISIBLE);
            inputPasswordRoot.setVisibility(View.GONE);
            newPasswordEdit.requestFocus();
        }
        if (clickListener == null)
            clickListener = new PasswordClickListener(this);
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MLog.d(LogFragment.TAG, "onActivityCreated");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void execExStop() {
        super.execExStop();
    }

    @Override
    public void execExDestroy() {
        super.execExDestroy();
        EventBus.getInstance().unregister(this);
        // Clearing the listener's fragment makes any later click return at its null check.
        if (clickListener != null) {
            clickListener.fragment = null;
            clickListener = null;
        }
    }

}
