package app.vod.core.decoration;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gap between the items of a horizontal list (the episode page strip).
 */
public class ListSpaceDecoration extends RecyclerView.ItemDecoration {
    public int space;

    public ListSpaceDecoration(Context context) {
        space = (int) (10 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // No gap before the first item.
        outRect.left = parent.getChildAdapterPosition(view) == 0 ? 0 : space;
    }
}
