package app.ui.search.keyboard;

/**
 * Posted after new movies arrive: scrolls to the given position and focuses it where the grid allows.
 */
public class MovieScrollTask implements Runnable {
    public FocusListAdapter<?> adapter;
    public int position;

    public MovieScrollTask(FocusListAdapter<?> adapter, int position) {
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
