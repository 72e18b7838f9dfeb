package app.ui.search.keyboard;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;

import app.listener.ItemEventListener;

import java.util.List;

/**
 * Common part of the list and grid adapters of the VOD screens: one focusable view per item, the
 * item's click, focus gain and key-down reported to itemListener, and a current position shown as
 * the selected state. Subclasses name the data list and the current position under their own
 * fields, reached through data(), current() and setCurrent().
 */
public abstract class FocusListAdapter<T> extends RecyclerView.Adapter<FocusListAdapter.Holder> {

    public static class Holder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView imageView;

        public Holder(View itemView) {
            super(itemView);
            View title = itemView.findViewById(R.id.item_title_v);
            titleView = title instanceof TextView ? (TextView) title
                    : itemView instanceof TextView ? (TextView) itemView : null;
            imageView = itemView.findViewById(R.id.item_img_v);
        }
    }

    public RecyclerView recyclerView;
    public ItemEventListener itemListener;
    public int itemCount;
    public int layoutId;
    /** While true the current position keeps its selected look when focus leaves the list. */
    public boolean keepSelection = true;

    public FocusListAdapter(RecyclerView rv, int layoutId) {
        this.recyclerView = rv;
        this.layoutId = layoutId;
    }

    public abstract List<T> data();

    public abstract int current();

    public abstract void setCurrent(int position);

    public abstract void bindItem(Holder holder, T item);

    public static int spanOf(RecyclerView rv) {
        RecyclerView.LayoutManager manager = rv.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    public void addRvItemListener(ItemEventListener listener) {
        itemListener = listener;
    }

    public T getItem(int position) {
        List<T> list = data();
        return list == null || position < 0 || position >= list.size() ? null : list.get(position);
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /** Replaces the list and moves the current position to {@code position}. */
    public void setDatas(List<T> list, int position) {
        setList(list);
        itemCount = list == null ? 0 : list.size();
        notifyDataSetChanged();
        if (recyclerView != null && itemCount > 0) {
            recyclerView.post(() -> focusItem(position));
        }
    }

    public abstract void setList(List<T> list);

    /** Makes {@code position} current, scrolls to it and gives it focus where its list allows. */
    public void focusItem(final int position) {
        if (recyclerView == null || position < 0 || position >= getItemCount()) {
            return;
        }
        setCurrent(position);
        refreshSelection();
        RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.requestFocus();
            return;
        }
        recyclerView.scrollToPosition(position);
        recyclerView.post(() -> {
            RecyclerView.ViewHolder later = recyclerView == null ? null
                    : recyclerView.findViewHolderForAdapterPosition(position);
            if (later != null) {
                later.itemView.requestFocus();
            }
        });
    }

    /** Focus back on the current position. */
    public void restoreItemFocus() {
        focusItem(current());
    }

    /**
     * The current item stops looking focused; it keeps the selected look only with keepSelection.
     * Focus itself stays until the caller moves it (a cleared focus would go to the first
     * focusable view and select that item).
     */
    public void clearItemFocus() {
        refreshSelection();
    }

    public void refreshSelection() {
        if (recyclerView == null) {
            return;
        }
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View child = recyclerView.getChildAt(i);
            int position = recyclerView.getChildAdapterPosition(child);
            child.setSelected(keepSelection && position == current());
        }
    }

    public void release() {
        itemListener = null;
        recyclerView = null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        final Holder holder = new Holder(itemView);
        itemView.setOnClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (itemListener != null && position != RecyclerView.NO_POSITION) {
                itemListener.onItemClick(v, position);
            }
        });
        itemView.setOnLongClickListener(v -> {
            int position = holder.getAdapterPosition();
            if (itemListener != null && position != RecyclerView.NO_POSITION) {
                itemListener.onItemLongClick(v, position);
            }
            return itemListener != null;
        });
        itemView.setOnFocusChangeListener((v, hasFocus) -> {
            int position = holder.getAdapterPosition();
            if (hasFocus && itemListener != null && position != RecyclerView.NO_POSITION) {
                itemListener.onItemSelected(v, position);
            }
        });
        itemView.setOnKeyListener((v, keyCode, event) -> {
            int position = holder.getAdapterPosition();
            if (event.getAction() == KeyEvent.ACTION_DOWN && itemListener != null
                    && position != RecyclerView.NO_POSITION) {
                itemListener.onItemKey(v, position, event, keyCode);
            }
            return false;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        T item = getItem(position);
        if (item != null) {
            bindItem(holder, item);
        }
        holder.itemView.setSelected(keepSelection && position == current());
    }
}
