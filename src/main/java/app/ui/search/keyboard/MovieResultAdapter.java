/*
 * Backs the search result grid with FocusListAdapter, keeping the list in movies and the current
 * index in selectedIndex for the base's data and current hooks. selectPosition goes through the
 * base's focusItem, and setActive sets keepSelection before refreshing how the selection is shown.
 */
package app.ui.search.keyboard;

import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.models.vod.datas.VODMovie;

import java.util.List;

/**
 * Grid of search results; columns is the grid's column count.
 */
public class MovieResultAdapter extends FocusListAdapter<VODMovie> {
    public List<VODMovie> movies;
    public int selectedIndex;

    public MovieResultAdapter(RecyclerView rv) {
        super(rv, R.layout.vod_movie_item);
        // columns has no initializer, so the count read here from the RecyclerView is kept.
        columns = spanOf(rv);
    }

    @Override
    public List<VODMovie> data() {
        return movies;
    }

    @Override
    public void setList(List<VODMovie> list) {
        movies = list;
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

    public interface SelectListener {
        void onActiveChanged(MovieResultAdapter adapter, boolean active);
    }

    public int columns;
    public SelectListener selectListener;

    /**
     * Selecting and focusing are the same step here, because this only calls focusItem.
     */
    public void selectPosition(int position) {
        focusItem(position);
    }

    public void setActive(boolean active) {
        keepSelection = active;
        refreshSelection();
    }
}
