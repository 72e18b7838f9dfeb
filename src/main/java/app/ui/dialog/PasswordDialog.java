/*
 * Takes a code typed into four boxes and reports success to the hosting TalteNiaAct. One
 * PasswordTextWatcher is shared by all boxes: each non-empty change counts a filled box, appends
 * its text to a buffer and moves focus on. At the fourth entry, a match calls handlePs(true) and
 * dismisses, while a mismatch schedules the reset described below. Back finishes the activity, and
 * onStop drops the views and the buffer.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.flashTV51.R;
import com.renbevia.taltenia.TalteNiaAct;

import java.lang.ref.WeakReference;

/**
 * 密码输入对话框
 */
public class PasswordDialog extends FocusFixDialog {

    public static final String TAG = PasswordDialog.class.getSimpleName();
    /**
     * Compared with the joined box contents; the field is public and mutable, so a caller may
     * replace it before entry.
     */
    public String password = "1818";
    public EditText[] inputs;
    public TextView errorTips;
    public PasswordTextWatcher watcher;
    /**
     * Holds the entered text in box order; filledCount counts filled boxes and doubles as the
     * index of the next box to focus.
     */
    public StringBuilder input;
    public TalteNiaAct activity;
    public int filledCount;

    /**
     * The context must be a TalteNiaAct, or the cast fails here.
     */
    public PasswordDialog(Context context, int themeResId) {
        super(context, themeResId);
        activity = (TalteNiaAct) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.taltenia_ps_layout);
        watcher = new PasswordTextWatcher(this);
        inputs = new EditText[4];
        inputs[0] = findViewById(R.id.ps_one);
        inputs[1] = findViewById(R.id.ps_two);
        inputs[2] = findViewById(R.id.ps_three);
        inputs[3] = findViewById(R.id.ps_four);
        inputs[0].addTextChangedListener(watcher);
        inputs[1].addTextChangedListener(watcher);
        inputs[2].addTextChangedListener(watcher);
        inputs[3].addTextChangedListener(watcher);
        errorTips = findViewById(R.id.ps_tips_err);
        input = new StringBuilder();
        filledCount = 0;
        // Posted to the view's queue, so the focus request runs after onCreate returns.
        errorTips.post(() ->{
            View child = inputs[0];
            child.setFocusable(true);
            child.setFocusableInTouchMode(true);
            child.requestFocus();
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back also calls the activity's onBackPressed and finishes it, and the key then still
        // goes to Dialog as usual.
        if (KeyEvent.KEYCODE_BACK == keyCode ) {
            if (null != activity) {
                activity.onBackPressed();
                activity.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStop() {
        super.onStop();
        input.setLength(0);
        // The delayed reset checks input for null, so a reset still pending when the dialog stops
        // does nothing.
        input = null;
        inputs[0] = null;
        inputs[1] = null;
        inputs[2] = null;
        inputs[3] = null;
        inputs = null;
        watcher = null;
        errorTips = null;
    }

    public static class PasswordTextWatcher implements TextWatcher {

        public WeakReference<PasswordDialog> dialogRef;

        public PasswordTextWatcher(PasswordDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String msg = "onTextChanged " + s;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing a box, as the reset does, triggers this with empty text and returns here,
            // so resets are not counted as entries.
            if (TextUtils.isEmpty(s)) {
                return;
            }
            final PasswordDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }
            // A new entry hides the error left by the previous failed attempt.
            if (dialog.errorTips.isShown()) {
                dialog.errorTips.setVisibility(View.INVISIBLE);
            }
            dialog.filledCount++;
            // Example: boxes filled with 1, 2, 3 and 4 in turn leave input as "1234" when
            // filledCount reaches 4.
            dialog.input.append(s);
            if (dialog.filledCount == 4) {
                if (dialog.input.toString().equals(dialog.password)) {
                    if (null != dialog.activity) {
                        // The host is told of success before the dialog closes.
                        dialog.activity.handlePs(true);
                    }
                    dialog.dismiss();
                } else {
                    // The wrong entry stays on screen for 500 ms. After that everything resets,
                    // the error shows and the first box takes focus again, unless the dialog
                    // stopped meanwhile and onStop cleared the fields.
                    dialog.errorTips.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (dialog.input == null) {
                                return;
                            }
                            dialog.input.setLength(0);
                            dialog.filledCount = 0;
                            dialog.errorTips.setVisibility(View.VISIBLE);
                            dialog.inputs[0].setText("");
                            dialog.inputs[1].setText("");
                            dialog.inputs[2].setText("");
                            dialog.inputs[3].setText("");
                            View child = dialog.inputs[0];
                            child.setFocusable(true);
                            child.setFocusableInTouchMode(true);
                            child.requestFocus();
                        }
                    }, 500);
                }
            } else {
                // filledCount is the index of the next empty box: after the first entry it is 1,
                // so inputs[1] takes focus.
                View child = dialog.inputs[dialog.filledCount];
                child.setFocusable(true);
                child.setFocusableInTouchMode(true);
                child.requestFocus();
            }
        }
    }
}
