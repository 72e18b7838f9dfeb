package app.ui.search.keyboard;

/**
 * Posted after a new page of episodes is loaded: scrolls the grid to the selected cell, marks the
 * playing episode (absolute index, -1 none) and, when asked, gives the selected cell focus.
 */
public class JujiScrollTask implements Runnable {
    public JujiAdapter adapter;
    public boolean requestFocus;
    public int playPos;

    public JujiScrollTask(JujiAdapter adapter, boolean requestFocus, int playPos) {
        this.adapter = adapter;
        this.requestFocus = requestFocus;
        this.playPos = playPos;
    }

    @Override
    public void run() {
        JujiAdapter a = adapter;
        adapter = null;
        if (a == null || a.host == null)
            return;
        if (a.selectedIndex >= 0 && a.selectedIndex < a.itemCount)
            a.host.scrollToPosition(a.selectedIndex);
        if (playPos >= 0)
            a.selectItem(playPos);
        if (requestFocus)
            a.focusItem(a.selectedIndex);
    }
}
