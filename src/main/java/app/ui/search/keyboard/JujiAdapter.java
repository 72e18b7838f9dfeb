package app.ui.search.keyboard;

import android.content.Context;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;

/**
 * Episode grid of the detail page. It shows one page of episodes, startIndex..endIndex-1 of the
 * movie's play URLs, as numbers from startIndex + 1. Positions given to the listeners are
 * relative to the page; playIndex is the absolute index of the playing episode (-1 none), the
 * marked cell.
 */
public class JujiAdapter extends TextCellAdapter {
    public Holder focusedHolder;
    public int startIndex;
    public int endIndex;
    public int selectedIndex;
    public int playIndex = RecyclerView.NO_POSITION;

    public JujiAdapter(Context context) {
        super(context, R.layout.vod_detail_juji_item);
    }

    @Override
    public String titleAt(int position) {
        return String.valueOf(startIndex + position + 1);
    }

    @Override
    public boolean isMarked(int position) {
        return startIndex + position == playIndex;
    }

    @Override
    public void onCellFocused(Holder holder) {
        focusedHolder = holder;
    }

    /**
     * Clears the playing mark.
     */
    public void resetSelection() {
        if (currentHolder != null)
            currentHolder.titleView.setTextColor(Color.WHITE);
        currentHolder = null;
        playIndex = RecyclerView.NO_POSITION;
    }

    /**
     * Marks the episode with absolute index pos as playing.
     */
    public void selectItem(int pos) {
        playIndex = pos;
        if (pos >= startIndex && pos < endIndex)
            markCell(pos - startIndex);
    }

    /**
     * Gives focus to the cell at page position pos and makes it the selected one.
     */
    public void focusItem(int pos) {
        focusCell(pos, () -> selectedIndex = pos);
    }
}
