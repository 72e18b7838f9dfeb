/*
 * Builds a focusable PopupWindow whose list holds one entry, the vod_filter text. A click on an
 * entry dismisses the menu, then runs callback, which creates a new FilterPopup for the fragment
 * and shows it centred on the fragment's view. Only the window is built here; showing it is left
 * to whoever holds popupWindow.
 */
package app.vod.common;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;

import app.listener.ItemEventListener;
import app.ui.search.keyboard.StringAdapter;

import java.util.ArrayList;

/**
 * Menu popup of a VOD browse screen's grid (shown on a tap): its one entry opens the FilterPopup.
 */
public class FilterView {

    /**
     * The position is not checked, because the menu has one entry. The menu is dismissed before
     * callback runs, so it is gone before the filter dialog appears.
     */
    public static class MenuItemListener implements ItemEventListener {
        public FilterView owner;

        public MenuItemListener(FilterView owner) {
            this.owner = owner;
        }

        @Override
        public void onItemClick(View itemView, int position) {
            if (owner == null) {
                return;
            }
            owner.popupWindow.dismiss();
            if (owner.callback != null) {
                owner.callback.run();
            }
        }
    }

    public Fragment fragment;
    public PopupWindow popupWindow;
    public StringAdapter menuAdapter;
    public MenuItemListener itemListener;
    public Runnable callback;

    public FilterView(Fragment fragment) {
        this.fragment = fragment;
        View contentView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.vod_menu_popup,
                new FrameLayout(fragment.getContext()), false);
        RecyclerView menuList = contentView.findViewById(R.id.menu_list_rv);
        menuList.setLayoutManager(new LinearLayoutManager(menuList.getContext(), LinearLayoutManager.VERTICAL, false));
        menuAdapter = new StringAdapter(menuList);
        menuList.setAdapter(menuAdapter);
        ArrayList<String> entries = new ArrayList<>();
        entries.add(fragment.getString(R.string.vod_filter));
        menuAdapter.setDatas(entries, 0);
        menuAdapter.addRvItemListener(itemListener = new MenuItemListener(this));
        // fragment is checked when the callback runs, so once fragment is null a click only
        // dismisses the menu.
        callback = () -> {
            if (this.fragment == null) {
                return;
            }
            // Each click builds a new FilterPopup, and each FilterPopup submits a fresh data task
            // when it is constructed.
            FilterPopup popup = new FilterPopup(this.fragment);
            popup.dialog.showAtLocation(this.fragment.getView(), Gravity.CENTER, 0, 0);
        };
        // The root's layout params exist because it was inflated with a FrameLayout parent; true
        // makes the window focusable for key input.
        ViewGroup.LayoutParams size = contentView.getLayoutParams();
        popupWindow = new PopupWindow(contentView, size.width, size.height, true);
    }
}
