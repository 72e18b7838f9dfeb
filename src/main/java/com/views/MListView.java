package com.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView that tells its adapters when it is being flung (isScrollingNow), so they can skip
 * binding rows; when the scroll stops the visible rows are bound again. A scroll listener set
 * from outside still gets every event.
 */
public class MListView extends ListView {
    public boolean isScrollingNow;
    public OnScrollListener outerListener;

    public MListView(Context context) {
        super(context);
        init();
    }

    public MListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                boolean was = isScrollingNow;
                isScrollingNow = scrollState == SCROLL_STATE_FLING;
                if (was && !isScrollingNow) {
                    invalidateViews();
                }
                if (outerListener != null) {
                    outerListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (outerListener != null) {
                    outerListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        outerListener = l;
    }
}
