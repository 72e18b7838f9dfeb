package app.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gap between the day buttons of the horizontal week strip.
 */
public class SpaceDecoration extends RecyclerView.ItemDecoration {
    public int space;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (space == 0) {
            space = (int) (6 * parent.getResources().getDisplayMetrics().density);
        }
        // No gap before the first day.
        outRect.left = parent.getChildAdapterPosition(view) == 0 ? 0 : space;
    }
}
