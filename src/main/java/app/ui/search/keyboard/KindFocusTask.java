package app.ui.search.keyboard;

/**
 * Posted after the fav/history kinds are set: selects the given kind.
 */
public class KindFocusTask extends SelectPositionRunnable {

    public KindFocusTask(KindAdapter2 adapter, int position) {
        super(adapter, position);
    }
}
