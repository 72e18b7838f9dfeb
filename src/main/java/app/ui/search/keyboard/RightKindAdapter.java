package app.ui.search.keyboard;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical list of child kinds on the VOD browse screens: the parent kinds' list, in the right
 * column.
 */
public class RightKindAdapter extends LeftKindAdapter {

    public RightKindAdapter(RecyclerView rv) {
        super(rv);
    }
}
