/*
 * Shows VODKind entries as text rows through the shared ItemsAdapter base, and each row's title is
 * the kind's name.
 */
package app.ui.search.keyboard;

import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.models.vod.datas.VODKind;

/**
 * Vertical list of the fav/history kinds.
 */
public class KindAdapter2 extends ItemsAdapter<VODKind> {

    public KindAdapter2(RecyclerView rv) {
        super(rv, R.layout.vod_kind_item);
    }

    @Override
    public void bindItem(Holder holder, VODKind item) {
        holder.titleView.setText(item.getName());
    }

    /**
     * Returns whatever getItem gives for the base's selectedIndex, with no range check of its own.
     */
    public VODKind getSelectedKind() {
        return getItem(selectedIndex);
    }
}
