/*
 * Collects a card number and a card ps and reports them with a flag saying whether submit was
 * chosen. The constructor inflates the layout, sizes both hints, and wires each field and button
 * twice, through a touch listener and a click listener. Touch handlers act at once and set
 * inputTouched, so the click ending the same gesture does nothing more; clicks without a touch act
 * through the click listeners. Submit and cancel set confirmed and dismiss. onStop then passes the
 * trimmed fields and confirmed to the listener and clears both fields.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.android.flashTV51.R;

public class RegisterCardDialog extends FocusFixDialog implements View.OnFocusChangeListener {

    public Context context;
    public EditText idInput;
    public EditText psInput;
    public Button submitButton;
    public Button cancelButton;
    public InputMethodManager inputMethod;

    /**
     * inputTouched marks that a touch already handled the gesture, so the click that follows does
     * not repeat the action. That click, or a focus change, resets it.
     */
    public boolean inputTouched = false;
    /**
     * The third argument of onResult: it starts false, only submit sets it true, and cancel or
     * back set it false again.
     */
    public boolean confirmed = false;
    public CardResultListener resultListener;

    public RegisterCardDialog(Context context, int themeResId) {
        super(context, themeResId);
        Window dialogWindow = getWindow();
        // The keyboard stays hidden on open and appears only through the toggles below.
        dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.register_card_layout);
        this.context = context;
        idInput = findViewById(R.id.card_id_input);
        psInput = findViewById(R.id.card_ps_input);
        submitButton = findViewById(R.id.card_input_submit);
        cancelButton = findViewById(R.id.card_input_cancel);
        SpannableString s = new SpannableString(context.getResources().getString(R.string.input_card_num_tips));
        int textHintSize = (int) context.getResources().getDimension(R.dimen.card_id_input_hint_textsize);
        // The span reads the truncated pixel dimension as dip and is shared by both hints.
        AbsoluteSizeSpan spanHint = new AbsoluteSizeSpan(textHintSize, true);
        s.setSpan(spanHint, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannedString ss = new SpannedString(s);
        idInput.setHint(ss);

        s = new SpannableString(context.getResources().getString(R.string.input_card_ps_tips));
        s.setSpan(spanHint, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss = new SpannedString(s);
        psInput.setHint(ss);
        inputMethod = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        idInput.setOnFocusChangeListener(this);
        psInput.setOnFocusChangeListener(this);
        submitButton.setOnFocusChangeListener(this);
        cancelButton.setOnFocusChangeListener(this);
        idInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (inputTouched) {
                    return false;
                }
                inputTouched = true;
                idInput.setText("");
                inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        psInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (inputTouched) {
                    return false;
                }
                inputTouched = true;
                psInput.setText("");
                inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        idInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click ending a touch gesture was already handled in onTouch, so only clicks
                // with no touch before them clear and toggle here; the flag then resets for the
                // next gesture.
                if (!inputTouched) {
                    idInput.setText("");
                    inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                inputTouched = false;
            }
        });
        psInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!inputTouched) {
                    psInput.setText("");
                    inputMethod.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
                inputTouched = false;
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a touch, onTouch has already dismissed, so the click is skipped.
                if (!inputTouched) {
                    confirmed = true;
                    dismiss();
                }
            }
        });
        submitButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on the first motion event, the down, without waiting for the finger to
                // lift.
                inputTouched = true;
                confirmed = true;
                dismiss();
                return false;
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with submit, a click that follows a touch is skipped.
                if (!inputTouched) {
                    confirmed = false;
                    dismiss();
                }
            }
        });
        cancelButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Sets confirmed to false before dismissing, so onStop reports a cancel.
                inputTouched = true;
                confirmed = false;
                dismiss();
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Cleared before super, so the stop that follows reports false even if an earlier submit
        // had set it.
        confirmed = false;
        super.onBackPressed();
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // A tap that moves the focus gets no click to reset inputTouched, so a focus change does.
        inputTouched = false;
        switch (view.getId()) {
            case R.id.card_id_input:
                // Runs on gaining and on losing focus alike; both fields share one window, so
                // psInput's token serves either.
                inputMethod.hideSoftInputFromWindow(psInput.getWindowToken(), 0);
                break;
            case R.id.card_ps_input:
                inputMethod.hideSoftInputFromWindow(psInput.getWindowToken(), 0);
                break;
            case R.id.card_input_submit:
                // Each button shows a focused text colour while it holds focus and an unfocused
                // one otherwise.
                if (hasFocus) {
                    submitButton.setTextColor(Color.parseColor("#fef4a4"));
                } else {
                    submitButton.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
            case R.id.card_input_cancel:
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
        // The fields are reported whatever confirmed holds; blank or space-only fields arrive as
        // empty strings, with no generated value.
        String cardId = idInput.getText().toString().trim();
        String cardPs = psInput.getText().toString().trim();
        if (null != resultListener) {
            resultListener.onResult(cardId, cardPs, confirmed);
        }
        // Clearing after the report makes the next showing of this instance start blank.
        idInput.setText("");
        psInput.setText("");
    }

    public void setOnResultListener(CardResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * confirm carries the value of confirmed at the moment the dialog stopped.
     */
    public interface CardResultListener {
        void onResult(String cardId, String password, boolean confirm);
    }
}
