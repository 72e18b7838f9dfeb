/*
 * Shows a popup list of languages and applies the one clicked. The constructor inflates the list,
 * attaches an ItemAdapter with an item listener, loads the tags from a string array resource and
 * wraps it all in a focusable PopupWindow of fixed width. A click maps its position to a tag,
 * applies and stores it, tears the window down through onDismiss and recreates the activity.
 * onDismiss is also the popup's dismiss listener and drops the links among the window, adapter,
 * listener and activity.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.renbevia.BaseDnsCtrlActivity;
import com.utils.AppMain;

import app.ui.search.keyboard.ItemAdapter;
import app.listener.ItemEventListener;
import app.lang.LanguageUtils;
import app.data.store.prefs.PrefsHelper;
import app.ui.SpacingDecoration;

public class LanguageWindow {

    public BaseDnsCtrlActivity activity;
    public RecyclerView recyclerView;
    public ItemAdapter adapter;
    public LanguageItemListener itemListener;
    public String[] languageTags;
    public PopupWindow popupWindow;

    public LanguageWindow(BaseDnsCtrlActivity activity, Handler handler) {
        if (null == activity) {
            new IllegalArgumentException("activity params not null for LangWindow Object");
        }
        this.activity = activity;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.resolution_menu_layout,
                null);
        recyclerView = contentView.findViewById(R.id.resolution_rv);
        recyclerView.addItemDecoration(new SpacingDecoration(activity));
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        adapter = new ItemAdapter(this.activity);
        recyclerView.setAdapter(adapter);
        // Stored and registered in one step, so onDismiss can later cut the listener's link back
        // to this window.
        adapter.addRvItemListener(itemListener = new LanguageItemListener(this));
        Resources res = this.activity.getResources();
        // onItemClick indexes this array by adapter position, so its order has to match the order
        // of the listed items.
        languageTags = res.getStringArray(R.array.lang_tag);
        int w = (int) res.getDimension(R.dimen.main_language_window_width);
        popupWindow = new PopupWindow(contentView, w,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Closing the popup any other way also runs onDismiss.
        popupWindow.setOnDismissListener(this::onDismiss);
    }

    public void onDismiss() {
        // When called from onItemClick, this dismiss fires the dismiss listener and so re-enters
        // onDismiss; the null checks on adapter and itemListener keep the cleanup from running
        // twice.
        popupWindow.dismiss();
        activity = null;
        popupWindow = null;
        languageTags = null;
        if (null != adapter) {
            adapter.clearListeners();
            adapter.owner = null;
            adapter.context = null;
            if (null != adapter.listeners) {
                adapter.listeners.clear();
                adapter.listeners = null;
            }
            adapter = null;
        }
        if (null != itemListener) {
            itemListener.owner = null;
            itemListener = null;
        }
    }

    public static class LanguageItemListener implements ItemEventListener {

        public LanguageWindow owner;

        public LanguageItemListener(LanguageWindow owner) {
            this.owner = owner;
        }

        @Override
        public void onItemSelected(View itemView, int position) {

        }

        @Override
        public void onItemClick(View itemView, int position) {
            // owner is null once the window has been torn down, and the click is then ignored.
            if (null == owner) {
                return;
            }
            String tag = owner.languageTags[position];
            // The match is case-sensitive: any tag containing "CN" turns translation off, and
            // every other tag, "sys" included, turns it on.
            if (tag.contains("CN")) {
                AppMain.setTranslateOpen(false);
            } else {
                AppMain.setTranslateOpen(true);
            }
            Context context = itemView.getContext();
            // "sys" reaches setLanguage as an empty string, while the preference below stores the
            // raw tag, "sys" included.
            LanguageUtils.setLanguage(context, tag.equals("sys") ? "" : tag);
            PrefsHelper.getInstance("", Context.MODE_PRIVATE).preferences.edit().putString("LANGUAGE", tag).apply();
            // The activity is read before onDismiss nulls owner.activity, then marked restarted
            // and recreated.
            BaseDnsCtrlActivity temp = owner.activity;
            owner.onDismiss();
            if (null != temp) {
                temp.setActRestarted(true);
                temp.recreate();
            }
        }

        @Override
        public void onItemLongClick(View itemView, int position) {

        }

        @Override
        public void onItemKey(View itemView, int position, KeyEvent event, int keyCode) {

        }

        @Override
        public void release() {
            // With owner cleared, later clicks on this listener return at once.
            owner = null;
        }
    }
}
