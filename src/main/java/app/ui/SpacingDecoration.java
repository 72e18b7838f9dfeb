/*
 * Adds a 4dp top gap above every row but the first, so rows are separated without space above the
 * list.
 */
package app.ui;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical gap between the rows of a popup list.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    public int spacing;

    public SpacingDecoration(Context context) {
        spacing = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The first row gives 0 and a view being removed gives NO_POSITION (-1); neither gets the
        // gap.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = spacing;
        }
    }
}
