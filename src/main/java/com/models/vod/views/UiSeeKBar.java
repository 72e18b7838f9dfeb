/*
 * Draws a seek bar as an 8-pixel gray track along the bottom padding edge, a blue fill up to
 * progress, and a white label centred over curProgress and kept inside the track. Each setter
 * stores its value, clamping the two percentages to 0..100, and calls invalidate so onDraw
 * repaints from the fields.
 */
package com.models.vod.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Seek bar of the detail player: a track filled to progress (percent) and the position text
 * drawn above the point curProgress (percent).
 */
public class UiSeeKBar extends View {
    public int progress;
    public int curProgress;
    public String numText = "";
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UiSeeKBar(Context context) {
        this(context, null);
    }

    public UiSeeKBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The text size is 20 density-independent pixels, so on a screen with density 2.0 it is 40
        // px.
        paint.setTextSize(20 * context.getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        // Clamping keeps the fill inside the track: 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setCurProgress(int curProgress) {
        this.curProgress = Math.max(0, Math.min(100, curProgress));
        invalidate();
    }

    public void setNumText(String text) {
        // A null text becomes "", so measureText and drawText in onDraw always get a string.
        numText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        float left = getPaddingLeft();
        float barTop = getHeight() - getPaddingBottom() - 8;
        paint.setColor(Color.GRAY);
        canvas.drawRect(left, barTop, left + w, barTop + 8, paint);
        paint.setColor(Color.rgb(0x20, 0x90, 0xff));
        canvas.drawRect(left, barTop, left + w * progress / 100f, barTop + 8, paint);
        paint.setColor(Color.WHITE);
        float textW = paint.measureText(numText);
        // Example: left 0, w 400, curProgress 100, textW 60 gives x = 370; the clamp below lowers
        // it to 340 so the text ends at the track's right edge.
        float x = left + w * curProgress / 100f - textW / 2;
        x = Math.max(left, Math.min(left + w - textW, x));
        // The baseline sits 8 px above the track, so the text is drawn over the bar.
        canvas.drawText(numText, x, barTop - 8, paint);
    }
}
