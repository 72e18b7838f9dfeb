package app.ui.search.keyboard;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.models.vod.datas.VODKind;

import java.util.List;

/**
 * Vertical list of the fav/history kinds.
 */
public class KindAdapter2 extends FocusListAdapter<VODKind> {
    public List<VODKind> items;
    public int selectedIndex;

    public KindAdapter2(RecyclerView rv) {
        super(rv, R.layout.vod_kind_item);
        owner = rv.getContext();
    }

    @Override
    public List<VODKind> data() {
        return items;
    }

    @Override
    public void setList(List<VODKind> list) {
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
    public void bindItem(Holder holder, VODKind item) {
        holder.titleView.setText(item.getName());
    }

    public Context owner;

    public VODKind getSelectedKind() {
        return getItem(selectedIndex);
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
