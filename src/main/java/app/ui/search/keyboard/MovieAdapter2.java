/*
 * Backs a movie grid with FocusListAdapter. The list lives in datas and the current position in
 * selectedPosition, and the base reaches both through data, setList, current and setCurrent. Tiles
 * are drawn by MovieTiles.
 */
package app.ui.search.keyboard;

import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.models.vod.datas.VODMovie;

import java.util.List;

/**
 * Movie grid of the browse and hot screens; spanCount is the grid's column count.
 */
public class MovieAdapter2 extends FocusListAdapter<VODMovie> {
    public List<VODMovie> datas;
    public int selectedPosition;

    public MovieAdapter2(RecyclerView rv) {
        super(rv, R.layout.vod_movie_item);
        // spanCount is declared further down but has no initializer, so the value assigned here is
        // not overwritten by field initialization.
        spanCount = spanOf(rv);
    }

    @Override
    public List<VODMovie> data() {
        return datas;
    }

    @Override
    public void setList(List<VODMovie> list) {
        datas = list;
    }

    @Override
    public int current() {
        return selectedPosition;
    }

    @Override
    public void setCurrent(int position) {
        selectedPosition = position;
    }

    @Override
    public void bindItem(Holder holder, VODMovie item) {
        MovieTiles.bind(holder, item);
    }

    public int spanCount;

    /**
     * The base's keepSelection flag is stored before refreshSelection runs, so the refresh already
     * sees the new value.
     */
    public void setKeepSelection(boolean keep) {
        keepSelection = keep;
        refreshSelection();
    }
}
