package app.ui.search.keyboard;

/**
 * Posted after the fav/history kinds are set: selects the given kind.
 */
public class KindFocusTask implements Runnable {
    public KindAdapter2 adapter;
    public int position;

    public KindFocusTask(KindAdapter2 adapter, int position) {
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
