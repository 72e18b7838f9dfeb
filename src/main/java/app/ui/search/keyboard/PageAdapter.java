package app.ui.search.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;

import app.lang.LanguageUtils;
import app.listener.ItemEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Strip of episode pages ("1-40", "41-80", ...) above the episode grid. currentPage is the page
 * of the playing episode, drawn in PAGE_COLOR; selectedIndex is the page whose episodes the grid
 * shows (-1 none yet).
 */
public class PageAdapter extends RecyclerView.Adapter<PageAdapter.PageHolder> {
    public static final int PAGE_COLOR = Color.YELLOW;

    public static class PageHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public PageHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title_v);
        }
    }

    public static class ItemListener implements View.OnClickListener, View.OnKeyListener,
        View.OnFocusChangeListener {
        public PageAdapter adapter;

        public ItemListener(PageAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            if (adapter == null || adapter.host == null || adapter.listeners == null)
                return;
            int pos = adapter.host.getChildAdapterPosition(v);
            for (ItemEventListener l : new ArrayList<>(adapter.listeners))
                l.onItemClick(v, pos);
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_UP || adapter == null || adapter.host == null
                || adapter.listeners == null)
                return false;
            int pos = adapter.host.getChildAdapterPosition(v);
            for (ItemEventListener l : new ArrayList<>(adapter.listeners))
                l.onItemKey(v, pos, event, keyCode);
            return false;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus || adapter == null || adapter.host == null || adapter.listeners == null)
                return;
            adapter.focusHolder = (PageHolder) adapter.host.getChildViewHolder(v);
            int pos = adapter.host.getChildAdapterPosition(v);
            for (ItemEventListener l : new ArrayList<>(adapter.listeners))
                l.onItemSelected(v, pos);
        }
    }

    public Context context;
    public LayoutInflater inflater;
    public RecyclerView host;
    public List<String> pageTitles;
    public int itemCount;
    public int currentPage = RecyclerView.NO_POSITION;
    public int selectedIndex = RecyclerView.NO_POSITION;
    public PageHolder currentHolder;
    public PageHolder focusHolder;
    public List<ItemEventListener> listeners = new ArrayList<>();
    public ItemListener itemListener = new ItemListener(this);

    public PageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        host = recyclerView;
    }

    public void addRvItemListener(ItemEventListener listener) {
        if (listener != null && listeners != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void delVodKindListener(ItemEventListener listener) {
        if (listeners != null)
            listeners.remove(listener);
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
     * Marks the page of the playing episode; a bound item is coloured now, others when bound.
     */
    public void setCurrentPage(int page) {
        currentPage = page;
        if (host == null)
            return;
        PageHolder holder = (PageHolder) host.findViewHolderForAdapterPosition(page);
        if (holder != null) {
            holder.titleView.setTextColor(PAGE_COLOR);
            currentHolder = holder;
        }
    }

    public void highlightPage(int page) {
        selectedIndex = page;
    }

    /**
     * Gives focus to page item page, scrolling to it first when it is not laid out.
     */
    public void scrollToPage(int page) {
        if (host == null || page < 0 || page >= itemCount)
            return;
        PageHolder holder = (PageHolder) host.findViewHolderForAdapterPosition(page);
        if (holder != null) {
            LanguageUtils.setViewFocus(holder.itemView, true, true);
        } else {
            host.scrollToPosition(page);
            host.post(() -> {
                if (host == null)
                    return;
                PageHolder h = (PageHolder) host.findViewHolderForAdapterPosition(page);
                if (h != null)
                    LanguageUtils.setViewFocus(h.itemView, true, true);
            });
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PageHolder(inflater.inflate(R.layout.vod_detail_page_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        holder.titleView.setText(pageTitles == null || position >= pageTitles.size() ? "" : pageTitles.get(position));
        if (position == currentPage) {
            holder.titleView.setTextColor(PAGE_COLOR);
            currentHolder = holder;
        } else {
            holder.titleView.setTextColor(Color.WHITE);
            if (currentHolder == holder)
                currentHolder = null;
        }
        holder.itemView.setOnClickListener(itemListener);
        holder.itemView.setOnKeyListener(itemListener);
        holder.itemView.setOnFocusChangeListener(itemListener);
    }
}
