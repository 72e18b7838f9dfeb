/*
 * A RecyclerView adapter for an on-screen search keyboard. Each cell shows keys[position]: "del"
 * and "empty" become backspace and clear icons, and any other string is drawn as text. The callers
 * set itemCount, keys and fullLayout directly. One shared click, key and focus listener per
 * adapter is attached at bind time; each turns the event's view into an adapter position and fans
 * it out to every registered ItemEventListener. selectPosition moves focus to a key, scrolling
 * first when that key has no laid-out holder.
 */
package app.ui.search.keyboard;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.flashTV51.R;
import com.coorchice.library.SuperTextView;

import app.listener.ItemEventListener;
import app.lang.LanguageUtils;

import java.util.ArrayList;
import java.util.List;

public class KeyAdapter extends RecyclerView.Adapter {
    /**
     * The holder adds nothing to its item view; onBindViewHolder casts that view to SuperTextView.
     */
    public static class KeyViewHolder extends RecyclerView.ViewHolder {
        public KeyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Keeps a back-reference to the adapter; setting it to null makes onClick do nothing.
     */
    public static class ClickListener implements View.OnClickListener {
        public KeyAdapter adapter;

        public ClickListener(KeyAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            if (adapter == null)
                return;

            try {
                // getChildAdapterPosition gives RecyclerView.NO_POSITION when the view has no
                // adapter position, and that value is passed on to the listeners unchanged.
                int pos = adapter.recyclerView.getChildAdapterPosition(v);
                // This loop is bounded by listenerCount, which addRvItemListener and
                // delRvItemListener keep equal to rvListeners.size(). If any listener throws, the
                // exception is swallowed and the remaining listeners are skipped.
                int size = adapter.listenerCount;
                for (int i=0; i<size; ++i) {
                    adapter.rvListeners.get(i).onItemClick(v, pos);
                }
            } catch (Exception ex) {
            }
        }
    }

    public static class KeyListener implements View.OnKeyListener {
        public KeyAdapter adapter;
        public KeyListener(KeyAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Key-up events are dropped, so listeners see each press only on its down event.
            // Returning false leaves the event unconsumed, so the view's default key handling
            // still runs.
            if (event.getAction() == KeyEvent.ACTION_UP)
                return false;

            if (adapter != null) {
                try {
                    int pos = adapter.recyclerView.getChildAdapterPosition(view);
                    // Dispatches the same way as ClickListener: one exception ends the loop for
                    // the remaining listeners.
                    int size = adapter.listenerCount;
                    for (int i=0; i<size; ++i) {
                        adapter.rvListeners.get(i).onItemKey(view, pos, event, keyCode);
                    }
                } catch (Exception ignored) {
                }
            }
            return false;
        }
    }

    public static class FocusListener implements View.OnFocusChangeListener {
        public KeyAdapter adapter;
        public FocusListener(KeyAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (adapter == null)
                return;

            // Only gaining focus is reported; losing focus is ignored.
            if (hasFocus) {
                try {
                    int pos = adapter.recyclerView.getChildAdapterPosition(v);
                    int size = adapter.listenerCount;
                    for (int i=0; i<size; ++i) {
                        adapter.rvListeners.get(i).onItemSelected(v, pos);
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    public RecyclerView recyclerView;
    public LayoutInflater inflater;
    /**
     * getItemCount reports this value and selectPosition uses it as its upper bound, so it must
     * not exceed keys.length or binding will index past the array.
     */
    public int itemCount;
    /**
     * Changes only once a holder for the position has been found and focused.
     */
    public int selectedPosition;
    public KeyViewHolder selectedHolder;
    public boolean fullLayout;
    public ClickListener clickListener;
    public KeyListener keyListener;
    public FocusListener focusListener;
    public String[] keys;
    public List<ItemEventListener> rvListeners;
    /**
     * Mirrors rvListeners.size(); the dispatch loops iterate up to this count.
     */
    public int listenerCount;

    public KeyAdapter(RecyclerView rv) {
        recyclerView = rv;
        inflater = LayoutInflater.from(rv.getContext());

        if (clickListener != null) {
            clickListener.adapter = null;
            clickListener = null;
        }
        if (keyListener != null) {
            keyListener.adapter = null;
            keyListener = null;
        }
        if (focusListener != null) {
            focusListener.adapter = null;
            focusListener = null;
        }

        // All item views share these three instances; each event looks up the position from its
        // own view.
        clickListener = new ClickListener(this);
        keyListener = new KeyListener(this);
        focusListener = new FocusListener(this);
        rvListeners = new ArrayList<ItemEventListener>();
    }

    /**
     * Positions outside 0 to itemCount-1 are ignored. When the holder is not laid out, the lookup
     * is retried in a Runnable posted after scrollToPosition. If it is still missing then, nothing
     * happens and selectedPosition keeps its old value.
     */
    public void selectPosition(int position) {
        if ((position < 0) || (position >= itemCount))
            return;

        // 1、先去 RecyclerView 查询该位置 ViewHolder 是否已经存在了
        selectedHolder = (KeyViewHolder)recyclerView.findViewHolderForAdapterPosition(position);
        if (selectedHolder == null) {
            // 2、不存在重新布局再去查询ViewHolder
            recyclerView.scrollToPosition(position);
            // 3、重新FindViewHolder
            final int pos = position;
            recyclerView.post(new Runnable() {
                public void run() {
                    selectedHolder = (KeyViewHolder)recyclerView.findViewHolderForAdapterPosition(pos);
                    if (selectedHolder != null) {
                        selectedPosition = pos;
                        LanguageUtils.setViewFocus(selectedHolder.itemView, true, true);
                    }
                }
            });
        }
        else {
            selectedPosition = position;
            LanguageUtils.setViewFocus(selectedHolder.itemView, true, true);
        }
    }

    public void addRvItemListener(ItemEventListener listener) {
        if (listener == null)
            return;

        if (rvListeners == null)
            return;

        // indexOf compares with equals, so a listener already present is not added again and
        // receives each event only once.
        int pos = rvListeners.indexOf(listener);
        if (pos < 0) {
            rvListeners.add(listener);
            listenerCount++;
        }
    }

    public void delRvItemListener(ItemEventListener listener) {
        if (listener == null)
            return;

        if (rvListeners == null)
            return;

        int pos = rvListeners.indexOf(listener);
        if (pos >= 0) {
            rvListeners.remove(listener);
            listenerCount--;
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the layout resource id itself, so onCreateViewHolder can inflate it
        // directly. All items share one type at a time.
        return fullLayout ? R.layout.vod_search_key_full_item : R.layout.vod_search_key_t9_item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        KeyViewHolder keyViewHolder = (KeyViewHolder)holder;

        String key = keys[position];
        SuperTextView sttItem = (SuperTextView)keyViewHolder.itemView;
        // The sentinel strings turn on the drawable state with an icon. Any other key turns it off
        // and shows its text, so a recycled cell never keeps an old icon.
        if (key.equals("del")) {
            sttItem.setShowState(true);
            sttItem.setDrawable(R.drawable.search_backspace);
        }
        else if (key.equals("empty")) {
            sttItem.setShowState(true);
            sttItem.setDrawable(R.drawable.search_clear);
        }
        else {
            sttItem.setShowState(false);
            sttItem.setText(key);
        }

        // Listeners are set again on every bind, so recycled views always point at this adapter's
        // shared instances.
        keyViewHolder.itemView.setOnClickListener(clickListener);
        keyViewHolder.itemView.setOnFocusChangeListener(focusListener);
        keyViewHolder.itemView.setOnKeyListener(keyListener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the layout id chosen by getItemViewType.
        return new KeyAdapter.KeyViewHolder(inflater.inflate(viewType, parent, false));
    }
}
