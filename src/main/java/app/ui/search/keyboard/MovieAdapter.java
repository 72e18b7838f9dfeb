package app.ui.search.keyboard;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.models.vod.datas.VODMovie;

import java.util.List;

/**
 * Movie grid of the fav/history screen.
 */
public class MovieAdapter extends FocusListAdapter<VODMovie> {
    public List<VODMovie> items;
    public int selectedIndex;

    public MovieAdapter(RecyclerView rv) {
        super(rv, R.layout.vod_movie_item);
        spanCount = spanOf(rv);
        owner = rv.getContext();
    }

    @Override
    public List<VODMovie> data() {
        return items;
    }

    @Override
    public void setList(List<VODMovie> list) {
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
    public void bindItem(Holder holder, VODMovie item) {
        MovieTiles.bind(holder, item);
    }

    public interface FocusListener {
        void onFocusChanged(MovieAdapter adapter, boolean focused);
    }

    public int spanCount;
    public Context owner;
    public FocusListener focusListener;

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
