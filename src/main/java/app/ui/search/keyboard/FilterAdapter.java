/*
 * Serves the year rows computed on demand: data() gives null and setList keeps nothing, so the
 * rows come only from yearCount, currentYear and startIndex.
 */
package app.ui.search.keyboard;

import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;

import java.util.List;

/**
 * Year list of the filter popup: position 0 is "all", then yearCount - 1 years counting down from
 * currentYear (shifted by startIndex). selected is the chosen position.
 */
public class FilterAdapter extends FocusListAdapter<String> {
    public int selected;
    public int currentYear;
    public int yearCount;
    public int startIndex;

    public FilterAdapter(RecyclerView rv) {
        super(rv, R.layout.vod_kind_item);
    }

    @Override
    public int getItemCount() {
        // Overridden because setDatas would set itemCount from a list this adapter does not hold.
        return yearCount;
    }

    @Override
    public List<String> data() {
        return null;
    }

    @Override
    public void setList(List<String> list) {
    }

    @Override
    public String getItem(int position) {
        if (position < 0 || position >= yearCount) {
            return null;
        }
        // With currentYear 50 and startIndex 0, position 1 shows 50 and position 2 shows 49;
        // startIndex 2 makes position 1 show 48.
        return position == 0 ? recyclerView.getContext().getString(R.string.all)
                : String.valueOf(currentYear - startIndex - position + 1);
    }

    @Override
    public int current() {
        return selected;
    }

    @Override
    public void setCurrent(int position) {
        selected = position;
    }

    @Override
    public void bindItem(Holder holder, String item) {
        holder.titleView.setText(item);
    }
}
