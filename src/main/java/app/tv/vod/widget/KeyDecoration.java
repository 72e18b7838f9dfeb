package app.tv.vod.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing around the search keys: tight on the full keyboard, wider on the T9 pad (fullKey false).
 */
public class KeyDecoration extends RecyclerView.ItemDecoration {

    public boolean fullKey = true;
    public int fullSpace;
    public int t9Space;

    public KeyDecoration(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        fullSpace = (int) (2 * density);
        t9Space = (int) (6 * density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int space = fullKey ? fullSpace : t9Space;
        outRect.set(space, space, space, space);
    }
}
