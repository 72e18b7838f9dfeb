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
 * Episode grid of the detail page. It shows one page of episodes, startIndex..endIndex-1 of the
 * movie's play URLs, as numbers from startIndex + 1. Positions given to the listeners are
 * relative to the page; playIndex is the absolute index of the playing episode (-1 none), drawn
 * in PLAY_COLOR.
 */
public class JujiAdapter extends RecyclerView.Adapter<JujiAdapter.JujiHolder> {
    public static final int PLAY_COLOR = Color.YELLOW;

    public static class JujiHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public JujiHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title_v);
        }
    }

    public static class ItemListener implements View.OnClickListener, View.OnKeyListener,
        View.OnFocusChangeListener {
        public JujiAdapter adapter;

        public ItemListener(JujiAdapter adapter) {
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
            // Key-down and repeats only; never consumed, so D-pad focus moves as usual.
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
            adapter.focusedHolder = (JujiHolder) adapter.host.getChildViewHolder(v);
            int pos = adapter.host.getChildAdapterPosition(v);
            for (ItemEventListener l : new ArrayList<>(adapter.listeners))
                l.onItemSelected(v, pos);
        }
    }

    public Context context;
    public LayoutInflater inflater;
    public RecyclerView host;
    public JujiHolder currentHolder;
    public JujiHolder focusedHolder;
    public int startIndex;
    public int endIndex;
    public int itemCount;
    public int selectedIndex;
    public int playIndex = RecyclerView.NO_POSITION;
    public List<ItemEventListener> listeners = new ArrayList<>();
    public ItemListener itemListener = new ItemListener(this);

    public JujiAdapter(Context context) {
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
     * Clears the playing mark.
     */
    public void resetSelection() {
        if (currentHolder != null)
            currentHolder.titleView.setTextColor(Color.WHITE);
        currentHolder = null;
        playIndex = RecyclerView.NO_POSITION;
    }

    /**
     * Marks the episode with absolute index pos as playing; a bound cell is coloured now, others
     * when they are bound.
     */
    public void selectItem(int pos) {
        playIndex = pos;
        if (host == null || pos < startIndex || pos >= endIndex)
            return;
        JujiHolder holder = (JujiHolder) host.findViewHolderForAdapterPosition(pos - startIndex);
        if (holder != null) {
            holder.titleView.setTextColor(PLAY_COLOR);
            currentHolder = holder;
        }
    }

    /**
     * Gives focus to the cell at page position pos, scrolling to it first when it is not laid
     * out.
     */
    public void focusItem(int pos) {
        if (host == null || pos < 0 || pos >= itemCount)
            return;
        JujiHolder holder = (JujiHolder) host.findViewHolderForAdapterPosition(pos);
        if (holder != null) {
            selectedIndex = pos;
            LanguageUtils.setViewFocus(holder.itemView, true, true);
        } else {
            host.scrollToPosition(pos);
            host.post(() -> {
                if (host == null)
                    return;
                JujiHolder h = (JujiHolder) host.findViewHolderForAdapterPosition(pos);
                if (h != null) {
                    selectedIndex = pos;
                    LanguageUtils.setViewFocus(h.itemView, true, true);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public JujiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new JujiHolder(inflater.inflate(R.layout.vod_detail_juji_item, parent, false));
    }

    @Override
    public void onBindViewHolder(JujiHolder holder, int position) {
        int index = startIndex + position;
        holder.titleView.setText(String.valueOf(index + 1));
        if (index == playIndex) {
            holder.titleView.setTextColor(PLAY_COLOR);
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
