package app.ui.search.keyboard;

import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.models.vod.datas.VODKind;

import java.util.List;

/**
 * Vertical list of child kinds on the VOD browse screens.
 */
public class RightKindAdapter extends FocusListAdapter<VODKind> {
    public List<VODKind> datas;
    public int currentPosition;

    public RightKindAdapter(RecyclerView rv) {
        super(rv, R.layout.vod_kind_item);
    }

    @Override
    public List<VODKind> data() {
        return datas;
    }

    @Override
    public void setList(List<VODKind> list) {
        datas = list;
    }

    @Override
    public int current() {
        return currentPosition;
    }

    @Override
    public void setCurrent(int position) {
        currentPosition = position;
    }

    @Override
    public void bindItem(Holder holder, VODKind item) {
        holder.titleView.setText(item.getName());
    }
}
