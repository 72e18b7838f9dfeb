package app.util;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Touch helper for a RecyclerView: a tap on an item fires onItemTap, a long press fires
 * onItemLongClick, a vertical fling fires onFlingUp (the finger pulls the content down, towards what
 * is above) or onFlingDown (the finger pushes it up, towards what follows). The owner adds it to
 * the list; subclasses override the callbacks they need, and release detaches it from the list.
 */
public class GestureListener implements RecyclerView.OnItemTouchListener {

    public RecyclerView recyclerView;
    public GestureDetector detector;

    public GestureListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        detector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = childAt(e);
                if (child != null) {
                    onItemTap(child);
                    return true;
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = childAt(e);
                if (child != null) {
                    onItemLongClick(child);
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityY) <= Math.abs(velocityX)) {
                    return false;
                }
                if (velocityY > 0) {
                    onFlingUp();
                } else {
                    onFlingDown();
                }
                return true;
            }
        });
    }

    View childAt(MotionEvent e) {
        return recyclerView == null ? null : recyclerView.findChildViewUnder(e.getX(), e.getY());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return detector != null && detector.onTouchEvent(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public void onItemTap(View itemView) {
    }

    public void onItemLongClick(View itemView) {
    }

    public void onFlingUp() {
    }

    public void onFlingDown() {
    }

    public void release() {
        if (recyclerView != null) {
            recyclerView.removeOnItemTouchListener(this);
        }
        recyclerView = null;
        detector = null;
    }
}
