package app.ui.search.keyboard;

import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;

/**
 * Vertical list of plain text entries (the fav/history actions).
 */
public class StringAdapter extends ItemsAdapter<String> {

    public StringAdapter(RecyclerView rv) {
        super(rv, R.layout.vod_kind_item);
    }

    @Override
    public void bindItem(Holder holder, String item) {
        holder.titleView.setText(item);
    }
}
