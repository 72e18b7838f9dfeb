package app.ui.search.keyboard;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;

import java.util.List;

/**
 * Strip of episode pages ("1-40", "41-80", ...) above the episode grid. currentPage is the page
 * of the playing episode, the marked cell; selectedIndex is the page whose episodes the grid
 * shows (-1 none yet).
 */
public class PageAdapter extends TextCellAdapter {
    public List<String> pageTitles;
    public int currentPage = RecyclerView.NO_POSITION;
    public int selectedIndex = RecyclerView.NO_POSITION;
    public Holder focusHolder;

    public PageAdapter(Context context) {
        super(context, R.layout.vod_detail_page_item);
    }

    @Override
    public String titleAt(int position) {
        return pageTitles == null || position >= pageTitles.size() ? "" : pageTitles.get(position);
    }

    @Override
    public boolean isMarked(int position) {
        return position == currentPage;
    }

    @Override
    public void onCellFocused(Holder holder) {
        focusHolder = holder;
    }

    /**
     * New page titles; missing titles give an empty strip.
     */
    public void setTitles(List<String> titles) {
        focusHolder = null;
        currentHolder = null;
        pageTitles = titles;
        itemCount = titles == null ? 0 : titles.size();
        notifyDataSetChanged();
    }

    /**
     * Marks the page of the playing episode.
     */
    public void setCurrentPage(int page) {
        currentPage = page;
        markCell(page);
    }

    public void highlightPage(int page) {
        selectedIndex = page;
    }

    /**
     * Gives focus to page item page.
     */
    public void scrollToPage(int page) {
        focusCell(page, () -> { });
    }
}
