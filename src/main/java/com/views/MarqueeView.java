/*
 * Animates by redrawing itself each frame: onDraw paints the text at offsetX, then, while
 * scrolling is set, shifts offsetX and schedules the next frame.
 */
package com.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One line of text scrolling right to left, restarting from the right edge once it has left the
 * view. setTextSpeed is the step in pixels per frame.
 */
public class MarqueeView extends View {

    public String content = "";
    public Paint paint;
    public float speed = 1f;
    public float offsetX;
    public boolean scrolling;

    public MarqueeView(Context context) {
        this(context, null);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(24);
    }

    public void setContent(String content) {
        this.content = null == content ? "" : content;
        // Restarts from the right edge. If called before layout, getWidth is 0 and the text starts
        // at the left edge instead.
        offsetX = getWidth();
        startScroll();
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setTextSize(float px) {
        paint.setTextSize(px);
        invalidate();
    }

    public void setTextSpeed(float speed) {
        this.speed = speed;
    }

    public void startScroll() {
        scrolling = true;
        invalidate();
    }

    public void stopScroll() {
        // The current frame finishes without posting another, so the text stays where it is until
        // startScroll.
        scrolling = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the text vertically: with height 40, top -22 and bottom 6, the baseline is (40 -
        // 6 + 22) / 2 = 28.
        float y = (getHeight() - fm.bottom - fm.top) / 2;
        canvas.drawText(content, offsetX, y, paint);
        if (!scrolling) {
            return;
        }
        offsetX -= speed;
        // Wraps only once the whole text has left the view: 100 px of text resets when offsetX
        // drops below -100.
        if (offsetX < -paint.measureText(content)) {
            offsetX = getWidth();
        }
        postInvalidateOnAnimation();
    }
}
