package app.ui.search.keyboard;

/**
 * Posted after a list's data changes: makes the given position current once the list has laid out.
 */
public class SelectPositionRunnable implements Runnable {
    public FocusListAdapter<?> adapter;
    public int position;

    public SelectPositionRunnable(FocusListAdapter<?> adapter, int position) {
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
