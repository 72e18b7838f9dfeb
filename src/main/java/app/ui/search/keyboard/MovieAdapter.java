/*
 * Fills a movie grid through ItemsAdapter, draws each tile with MovieTiles, and records the grid's
 * column count from the RecyclerView once, when constructed.
 */
package app.ui.search.keyboard;

import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.models.vod.datas.VODMovie;

/**
 * Movie grid of the fav/history screen.
 */
public class MovieAdapter extends ItemsAdapter<VODMovie> {

    /**
     * Reports focus entering or leaving this grid; the adapter only holds it in focusListener.
     */
    public interface FocusListener {
        void onFocusChanged(MovieAdapter adapter, boolean focused);
    }

    public int spanCount;
    public FocusListener focusListener;

    public MovieAdapter(RecyclerView rv) {
        super(rv, R.layout.vod_movie_item);
        spanCount = spanOf(rv);
    }

    @Override
    public void bindItem(Holder holder, VODMovie item) {
        MovieTiles.bind(holder, item);
    }
}
