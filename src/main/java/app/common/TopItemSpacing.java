/*
 * Adds a fixed left gap of 16 dp before every item except the first, so the row's items sit evenly
 * apart with no gap at the start.
 */
package app.common;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal gap between the items of the home kind row.
 */
public class TopItemSpacing extends RecyclerView.ItemDecoration {

    public int spacing;

    public TopItemSpacing(Context context) {
        // 16 dp is turned into pixels by the screen density and then truncated; at density 1.5
        // this gives 24 px.
        spacing = (int) (16 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Position 0 gets no offset, and so does a view whose adapter position is -1 (no
        // position).
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.left = spacing;
        }
    }
}
