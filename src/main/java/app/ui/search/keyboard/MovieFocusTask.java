package app.ui.search.keyboard;

/**
 * Posted after a fav/history page arrives: selects the remembered index again (an index the new
 * page does not reach is ignored).
 */
public class MovieFocusTask implements Runnable {
    public MovieAdapter adapter;

    public MovieFocusTask(MovieAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        if (adapter != null) {
            adapter.selectPosition(adapter.selectedIndex);
        }
    }
}
