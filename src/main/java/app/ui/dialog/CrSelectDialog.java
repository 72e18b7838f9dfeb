/*
 * Offers two selectable panels and passes the chosen view to the hosting MainActivity. The
 * constructor only stores the context, cast to MainActivity; the views are looked up in onCreate.
 * Each panel root and its image button share one click listener that calls jumpToOthPage with the
 * clicked view and then dismisses. A focus listener shows a panel's logo only while its root holds
 * focus. Both listeners reach the dialog through a field that onStop clears, after which they
 * ignore events.
 */
package app.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.flashTV51.R;
import com.rendara.utils.MLog;
import com.renbevia.MainActivity;

public class CrSelectDialog extends FocusFixDialog {

    public static final String TAG = CrSelectDialog.class.getSimpleName();

    public MainActivity activity;
    public FrameLayout rootOne;
    public FrameLayout rootTwo;
    public ImageView logoOne;
    public ImageView logoTwo;
    public ImageButton imgOne;
    public ImageButton imgTwo;
    public SelectClickListener clickListener;
    public SelectFocusListener focusListener;

    public CrSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Any context that is not a MainActivity fails this cast with a ClassCastException.
        activity = (MainActivity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cr_sel_dialog_layout);
        rootOne = findViewById(R.id.cr_sel_root_v);
        rootTwo = findViewById(R.id.cr_sel_root_v1);
        logoOne = findViewById(R.id.cr_sel_logo_v);
        logoTwo = findViewById(R.id.cr_sel_logo_v1);
        imgOne = findViewById(R.id.cr_sel_img_v);
        imgTwo = findViewById(R.id.cr_sel_img_v1);
        // The static nested listeners hold the dialog in a plain field rather than through an
        // inner-class reference, which lets onStop cut the link.
        clickListener = new SelectClickListener(this);
        focusListener = new SelectFocusListener(this);
        rootOne.setOnClickListener(clickListener);
        rootTwo.setOnClickListener(clickListener);
        imgOne.setOnClickListener(clickListener);
        imgTwo.setOnClickListener(clickListener);
        rootOne.setOnFocusChangeListener(focusListener);
        rootTwo.setOnFocusChangeListener(focusListener);
        // Only logs each focus move within the tree; it changes no state.
        rootOne.getViewTreeObserver().addOnGlobalFocusChangeListener(new ViewTreeObserver.OnGlobalFocusChangeListener() {
            @Override
            public void onGlobalFocusChanged(View oldFocus, View newFocus) {
                MLog.d(TAG, String.format("onGlobalFocusChanged oldFocus=%s\nnewFocus=%s", oldFocus, newFocus));
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != clickListener) {
            // The views keep these listener objects after this, but with dialog null their
            // handlers return without acting.
            clickListener.dialog = null;
            clickListener = null;
        }
        if (null != focusListener) {
            focusListener.dialog = null;
            focusListener = null;
        }
    }

    public static class SelectClickListener implements View.OnClickListener {

        public CrSelectDialog dialog;

        public SelectClickListener(CrSelectDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            if (null != dialog && null != dialog.activity) {
                // Whichever of the four views was clicked is passed on unchanged, and navigation
                // happens before the dismiss.
                dialog.activity.jumpToOthPage(v);
                dialog.dismiss();
            }
        }
    }

    public static class SelectFocusListener implements View.OnFocusChangeListener {

        public CrSelectDialog dialog;

        public SelectFocusListener(CrSelectDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (null == dialog || null == dialog.activity) {
                return;
            }

            MLog.d(TAG, "onFocusChange " + view + " "  + hasFocus);
            // GONE rather than INVISIBLE, so a hidden logo takes no layout space.
            int visibility = hasFocus ? View.VISIBLE : View.GONE;

            // Only the two roots carry this listener, so focus on an image button never changes a
            // logo.
            switch (view.getId()) {
                case R.id.cr_sel_root_v:
                    dialog.logoOne.setVisibility(visibility);
                    break;
                case R.id.cr_sel_root_v1:
                    dialog.logoTwo.setVisibility(visibility);
                    break;
            }
        }
    }
}
