/*
 * Runs a RecyclerView adapter whose size is the plain itemCount field, with each cell's text and
 * marking taken from titleAt and isMarked. One shared ItemListener is set on every bound cell. It
 * finds the cell's adapter position through host and forwards the event to a copy of listeners.
 * host is set only in onAttachedToRecyclerView, so marking, focusing and event relay all do
 * nothing before the adapter is attached. markCell and onBindViewHolder both maintain
 * currentHolder, the holder last drawn as marked.
 */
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
 * Common part of the detail page's episode grid (JujiAdapter) and page strip (PageAdapter): one
 * text cell per item, the cells' click, key-down and focus gain relayed to the listeners, and
 * the marked cell (currentHolder) drawn in MARK_COLOR.
 */
public abstract class TextCellAdapter extends RecyclerView.Adapter<TextCellAdapter.Holder> {
    public static final int MARK_COLOR = Color.YELLOW;

    /**
     * onBindViewHolder calls setText on titleView, so every layout passed as layoutId needs a view
     * with id item_title_v.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public Holder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title_v);
        }
    }

    /**
     * A single instance serves all cells, so it finds each cell's position by asking host about
     * the view instead of storing a position per holder.
     */
    public static class ItemListener implements View.OnClickListener, View.OnKeyListener,
        View.OnFocusChangeListener {
        public TextCellAdapter adapter;

        public ItemListener(TextCellAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            if (adapter == null || adapter.host == null || adapter.listeners == null)
                return;
            // For a view that is being removed, getChildAdapterPosition can give
            // RecyclerView.NO_POSITION (-1), and that value is passed to the listeners unchanged.
            int pos = adapter.host.getChildAdapterPosition(v);
            // The loop runs over a copy, so a listener can add or remove listeners during its
            // callback without a ConcurrentModificationException.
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
            // Only focus gain is relayed; losing focus does nothing.
            if (!hasFocus || adapter == null || adapter.host == null || adapter.listeners == null)
                return;
            // onCellFocused runs before the listeners, so a subclass's record of the focused
            // holder is already updated when they are called.
            adapter.onCellFocused((Holder) adapter.host.getChildViewHolder(v));
            int pos = adapter.host.getChildAdapterPosition(v);
            for (ItemEventListener l : new ArrayList<>(adapter.listeners))
                l.onItemSelected(v, pos);
        }
    }

    public Context context;
    public LayoutInflater inflater;
    public RecyclerView host;
    public Holder currentHolder;
    public int itemCount;
    public int layoutId;
    /**
     * addRvItemListener keeps this free of null entries and duplicates.
     */
    public List<ItemEventListener> listeners = new ArrayList<>();
    /**
     * This is created during field initialization, before the constructor body runs; it only
     * stores the reference to this adapter.
     */
    public ItemListener itemListener = new ItemListener(this);

    public TextCellAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        inflater = LayoutInflater.from(context);
    }

    /** The text of the cell at position. */
    public abstract String titleAt(int position);

    /** Whether the cell at position is the marked one. */
    public abstract boolean isMarked(int position);

    public abstract void onCellFocused(Holder holder);

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        host = recyclerView;
    }

    public void addRvItemListener(ItemEventListener listener) {
        if (listener != null && listeners != null && !listeners.contains(listener))
            listeners.add(listener);
    }

    public void delRvItemListener(ItemEventListener listener) {
        if (listeners != null)
            listeners.remove(listener);
    }

    /**
     * Marks the cell at position when it is bound; others are marked when they are bound.
     */
    public void markCell(int position) {
        // findViewHolderForAdapterPosition returns null for a cell that is not laid out. In that
        // case nothing changes here, and the cell is coloured later by onBindViewHolder through
        // isMarked, so isMarked must already report the new position (PageAdapter sets currentPage
        // before calling this).
        Holder holder = host == null ? null : (Holder) host.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            // The holder marked before this one is not recoloured here; it turns white only when
            // it is bound again.
            holder.titleView.setTextColor(MARK_COLOR);
            currentHolder = holder;
        }
    }

    /**
     * Gives focus to the cell at pos, scrolling to it first when it is not laid out; onFocus
     * runs when the cell takes it.
     */
    public void focusCell(int pos, Runnable onFocus) {
        // An unattached adapter, or a position outside 0..itemCount-1 (such as -1), is ignored,
        // and onFocus does not run.
        if (host == null || pos < 0 || pos >= itemCount)
            return;
        Holder holder = (Holder) host.findViewHolderForAdapterPosition(pos);
        // A cell that is laid out gets focus at once, and onFocus runs just before.
        if (holder != null) {
            onFocus.run();
            LanguageUtils.setViewFocus(holder.itemView, true, true);
        } else {
            // scrollToPosition only asks for a new layout, so the holder is looked up again in a
            // posted Runnable. If that lookup still finds no holder, both onFocus and the focus
            // change are skipped.
            host.scrollToPosition(pos);
            host.post(() -> {
                if (host == null)
                    return;
                Holder h = (Holder) host.findViewHolderForAdapterPosition(pos);
                if (h != null) {
                    onFocus.run();
                    LanguageUtils.setViewFocus(h.itemView, true, true);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count never comes from the data, so subclasses must set itemCount and notify the
        // adapter themselves, as PageAdapter.setTitles does.
        return itemCount;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Holders are recycled, so both branches set a colour. Without the white reset, a reused
        // cell that was marked would keep MARK_COLOR at another position.
        holder.titleView.setText(titleAt(position));
        if (isMarked(position)) {
            holder.titleView.setTextColor(MARK_COLOR);
            currentHolder = holder;
        } else {
            holder.titleView.setTextColor(Color.WHITE);
            // currentHolder is cleared only when this recycled holder was the marked one and now
            // shows an unmarked position.
            if (currentHolder == holder)
                currentHolder = null;
        }
        // Listeners are set on every bind; because the same itemListener is used each time, a
        // rebind just sets it again.
        holder.itemView.setOnClickListener(itemListener);
        holder.itemView.setOnKeyListener(itemListener);
        holder.itemView.setOnFocusChangeListener(itemListener);
    }
}
