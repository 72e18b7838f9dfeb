/*
 * Gives each grid cell left and right insets that together make even gaps between the columns, and
 * a top inset on every row after the first.
 */
package app.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the cells of a grid with the given number of columns.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    public int spanCount;
    public int spacing;

    public GridSpacingDecoration(Context context, int spanCount) {
        this.spanCount = spanCount;
        // Eight density-independent pixels converted to whole pixels; at density 3 this is 24.
        this.spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position < 0) {
            return;
        }
        int column = position % spanCount;
        // The left and right insets of neighbouring cells add up to spacing. For spanCount 3 and
        // spacing 24, columns 0, 1 and 2 get left 0, 8, 16 and right 16, 8, 0.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        outRect.top = position < spanCount ? 0 : spacing;
    }
}
