package app.ui.search.keyboard;

/**
 * Posted after the action list is set: selects the given entry.
 */
public class ListFocusTask implements Runnable {
    public StringAdapter adapter;
    public int position;

    public ListFocusTask(StringAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void run() {
        if (adapter != null) {
            adapter.focusItem(position);
        }
    }
}
