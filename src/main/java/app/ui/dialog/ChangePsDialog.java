/*
 * Collects a new user id and ps in two text fields and reports them once the dialog stops. The
 * constructor inflates the layout, gives both fields a hint with a fixed text size, and wires the
 * click and focus handlers. Submit and cancel both only dismiss, so the result comes from onStop
 * however the dialog closes. There a blank field is replaced by a generated value sized from the
 * stored one, and the listener receives the pair before both fields are cleared.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.flashTV51.R;
import com.rendara.data.UsrInfo;
import com.rendara.utils.MLog;
import com.rendara.utils.Utils;

public class ChangePsDialog extends FocusFixDialog implements View.OnFocusChangeListener {

    /**
     * Receives the final id and ps from onStop; while it is null, the values are still computed
     * and then dropped.
     */
    public ChangeResultListener resultListener;
    public Context context;
    public EditText idInput;
    public EditText psInput;
    public Button submitButton;
    public Button cancelButton;
    public InputMethodManager inputMethod;

    public ChangePsDialog(Context context, int themeResId) {
        super(context, themeResId);
        Window dialogWindow = getWindow();
        // The keyboard stays hidden when the window opens and appears only through the toggle in
        // the field click handlers.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.change_ps_layout);
        this.context = context;
        idInput = findViewById(R.id.change_id_input);
        psInput = findViewById(R.id.change_ps_input);
        submitButton = findViewById(R.id.change_ps_submit);
        cancelButton = findViewById(R.id.change_ps_cancel);
        SpannableString s = new SpannableString(context.getResources().getString(R.string.input_usr_id_tips));
        int textHintSize = (int) context.getResources().getDimension(R.dimen.card_id_input_hint_textsize);
        // getDimension yields a float in pixels, which is truncated above; with the second
        // argument true, the span reads that number as dip.
        AbsoluteSizeSpan spanHint = new AbsoluteSizeSpan(textHintSize, true);
        s.setSpan(spanHint, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The span covers the whole hint text, and setHint gets an immutable SpannedString copy of
        // it.
        SpannedString ss = new SpannedString(s);
        idInput.setHint(ss);

        s = new SpannableString(context.getResources().getString(R.string.input_usr_ps_tips));
        s.setSpan(spanHint, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss = new SpannedString(s);
        psInput.setHint(ss);
        inputMethod = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        idInput.setOnFocusChangeListener(this);
        psInput.setOnFocusChangeListener(this);
        submitButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);
        // Each click on a field empties it and toggles the soft keyboard, so entry always starts
        // from a blank field.
        idInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                idInput.setText("");
                inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        psInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                psInput.setText("");
                inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        // Submit and cancel both just dismiss, so the listener cannot tell which one closed the
        // dialog; both lead to the same report in onStop.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // For a cancelable dialog this cancels and dismisses it, so back also ends in onStop and a
        // reported result.
        super.onBackPressed();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Either text field hides the keyboard on gaining and on losing focus alike, since
        // hasFocus is not checked there; the buttons switch their text between a focused and an
        // unfocused colour.
        switch (view.getId()) {
            case R.id.change_id_input:
                inputMethod.hideSoftInputFromWindow(psInput.getWindowToken(), 0);
                break;
            case R.id.change_ps_input:
                inputMethod.hideSoftInputFromWindow(psInput.getWindowToken(), 0);
                break;
            case R.id.change_ps_submit:
                if (hasFocus) {
                    submitButton.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    submitButton.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
            case R.id.change_ps_cancel:
                if (hasFocus) {
                    cancelButton.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    cancelButton.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
            default:

                break;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Trimming comes first, so a field holding only spaces counts as blank and gets a
        // generated value.
        String userId = idInput.getText().toString().trim();
        String userPs = psInput.getText().toString().trim();
        //输入为空时按原有长度生成随机数字
        if (TextUtils.isEmpty(userId)) {
            String oldId = UsrInfo.Ins().getUsrID();
            MLog.d("CardDialog", "userId=" + oldId);
            // Example: a stored id of seven characters gives genDiffNum(7); with no stored id the
            // length is 5.
            userId = Utils.genDiffNum(TextUtils.isEmpty(oldId) ? 5 : oldId.length());
        }
        if (TextUtils.isEmpty(userPs)) {
            String oldPs = UsrInfo.Ins().getUsrPS();
            // Only whether a stored ps exists is logged, never its value; with none stored, the
            // generated length is 8.
            MLog.d("CardDialog", "usrPs set=" + !TextUtils.isEmpty(oldPs));
            userPs = Utils.genDiffNum(TextUtils.isEmpty(oldPs) ? 8 : oldPs.length());
        }
        if (null != resultListener) {
            resultListener.onResult(userId, userPs);
        }
        // Clearing after the report makes the next showing of this same instance start with blank
        // fields.
        idInput.setText("");
        psInput.setText("");
    }

    public void setOnResultListener(ChangeResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Called from onStop with the trimmed input, or a generated value where the field was blank.
     */
    public interface ChangeResultListener {
        void onResult(String usrId, String usrPs);
    }
}
