package app.ui.search.keyboard;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;

import java.util.List;

/**
 * Vertical list of plain text entries (the fav/history actions).
 */
public class StringAdapter extends FocusListAdapter<String> {
    public List<String> items;
    public int selectedIndex;
    public Context owner;

    public StringAdapter(RecyclerView rv) {
        super(rv, R.layout.vod_kind_item);
        owner = rv.getContext();
    }

    @Override
    public List<String> data() {
        return items;
    }

    @Override
    public void setList(List<String> list) {
        items = list;
    }

    @Override
    public int current() {
        return selectedIndex;
    }

    @Override
    public void setCurrent(int position) {
        selectedIndex = position;
    }

    @Override
    public void bindItem(Holder holder, String item) {
        holder.titleView.setText(item);
    }

    public void selectPosition(int position) {
        focusItem(position);
    }

    public void activate() {
        restoreItemFocus();
    }

    public void deactivate() {
        clearItemFocus();
    }

    public void setActive(boolean active) {
        keepSelection = active;
        refreshSelection();
    }
}
