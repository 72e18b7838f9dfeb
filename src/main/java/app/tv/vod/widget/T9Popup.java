/*
 * Shows a focusable popup of five letter views for a T9 key in the host fragment. A click looks up
 * the letter's index in the pinyin full-keyboard array, then in the zhuyin one, passes letter and
 * index to the host and dismisses the popup. The host fragment must implement KeyHost, since the
 * click casts it.
 */
package app.tv.vod.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.flashTV51.R;

import java.util.Arrays;

/**
 * Letter popup of a T9 key: up to five letters around the pressed key. Choosing a letter types it
 * through the host's onKeyPressed with the letter's index in the full keyboards (the full arrays
 * are index-parallel), then closes the popup.
 */
public class T9Popup {

    /** The search screen that receives the chosen letter. */
    public interface KeyHost {
        void onKeyPressed(View keyView, String key, int index);
    }

    public static class ItemClickListener implements View.OnClickListener {
        public T9Popup owner;

        public ItemClickListener(T9Popup owner) {
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            // Does nothing once the owner or its host is gone.
            if (owner == null || owner.host == null) {
                return;
            }
            String key = ((TextView) v).getText().toString();
            // Empty letter views, on keys with fewer than five letters, do nothing.
            if (key.isEmpty()) {
                return;
            }
            String[] pinyin = v.getResources().getStringArray(R.array.pinyin_key_full);
            int index = Arrays.asList(pinyin).indexOf(key);
            // Falls back to the zhuyin array; a letter found in neither is passed on with index
            // -1.
            if (index < 0) {
                index = Arrays.asList(v.getResources().getStringArray(R.array.zhuyin_key_full)).indexOf(key);
            }
            // Read before the host call, so the dismiss acts on the window that was showing when
            // clicked.
            PopupWindow window = owner.popup;
            ((KeyHost) owner.host).onKeyPressed(v, key, index);
            if (window != null) {
                window.dismiss();
            }
        }
    }

    public Fragment host;
    public PopupWindow popup;
    public View contentView;
    public View bgView;
    public TextView[] keyViews;
    public ItemClickListener callback;
    public int offsetX;
    public int offsetY;

    public T9Popup(Fragment host) {
        this.host = host;
        // Inflated with no parent because the PopupWindow holds the view.
        contentView = LayoutInflater.from(host.getContext()).inflate(R.layout.vod_t9_popup, null);
        bgView = contentView.findViewById(R.id.t9_bg_v);
        callback = new ItemClickListener(this);
        int[] ids = {R.id.t9_key_0, R.id.t9_key_1, R.id.t9_key_2, R.id.t9_key_3, R.id.t9_key_4};
        keyViews = new TextView[ids.length];
        for (int i = 0; i < ids.length; i++) {
            keyViews[i] = contentView.findViewById(ids[i]);
            keyViews[i].setOnClickListener(callback);
        }
        float density = host.getResources().getDisplayMetrics().density;
        offsetX = (int) (60 * density);
        offsetY = (int) (60 * density);
        // The last argument makes the popup focusable, so D-pad keys reach the letter views.
        popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }
}
