package app.ui.search.keyboard;

/**
 * Posted after new movies arrive: scrolls to the given position and focuses it where the grid allows.
 */
public class MovieScrollTask extends SelectPositionRunnable {

    public MovieScrollTask(FocusListAdapter<?> adapter, int position) {
        super(adapter, position);
    }
}
