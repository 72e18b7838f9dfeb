package app.ui.search.keyboard;

/**
 * Posted after the action list is set: selects the given entry.
 */
public class ListFocusTask extends SelectPositionRunnable {

    public ListFocusTask(StringAdapter adapter, int position) {
        super(adapter, position);
    }
}
