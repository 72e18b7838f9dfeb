package com.coorchice.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the SuperTextView library view, written from this app's calls only: a TextView
 * that can show one drawable (setDrawable) while its show state is on. The show state is also
 * reported as the view's activated state so a selector background can mark it.
 */
public class SuperTextView extends TextView {

    public boolean showState;
    public int drawableRes;

    public SuperTextView(Context context) {
        super(context);
    }

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SuperTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SuperTextView setShowState(boolean showState) {
        this.showState = showState;
        setActivated(showState);
        update();
        return this;
    }

    public SuperTextView setDrawable(int drawableRes) {
        this.drawableRes = drawableRes;
        update();
        return this;
    }

    public boolean isShowState() {
        return showState;
    }

    void update() {
        if (showState && drawableRes != 0) {
            setText("");
            setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
}
