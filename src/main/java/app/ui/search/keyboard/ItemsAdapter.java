package app.ui.search.keyboard;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Common part of the fav/history lists (KindAdapter2, StringAdapter, MovieAdapter): the items,
 * the selected index, the owner context and the focus calls those screens make.
 */
public abstract class ItemsAdapter<T> extends FocusListAdapter<T> {
    public List<T> items;
    public int selectedIndex;
    public Context owner;

    public ItemsAdapter(RecyclerView rv, int layoutId) {
        super(rv, layoutId);
        owner = rv.getContext();
    }

    @Override
    public List<T> data() {
        return items;
    }

    @Override
    public void setList(List<T> list) {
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
