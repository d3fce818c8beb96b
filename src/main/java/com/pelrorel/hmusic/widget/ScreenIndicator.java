/*
 * Draws a centered row of dots, a white filled one at index current and gray outlined ones for the
 * rest. setCount and setCurrent change that state and invalidate the view so onDraw repaints it,
 * and reset empties the row.
 */
package com.pelrorel.hmusic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per screen of an EveScrollScreen; the current screen's dot is filled.
 */
public class ScreenIndicator extends View {
    private int count = 0;
    private int current = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScreenIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void reset() {
        count = 0;
        current = 0;
        invalidate();
    }

    public final void setCount(int n) {
        count = n;
        invalidate();
    }

    public final void setCurrent(int index) {
        current = index;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each dot's radius is a quarter of the view height, so a dot spans half the height. The
        // step between centres is two diameters, leaving one diameter of gap; a height of 16 gives
        // radius 4 and step 16.
        float radius = getHeight() / 4f;
        float step = radius * 4;
        // The first centre is placed so the span from the first to the last centre, step times
        // (count - 1), is centred. For 3 dots, width 100 and step 16, x = (100 - 32) / 2 = 34.
        // With count 0 the loop draws nothing.
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : Color.GRAY);
            paint.setStyle(i == current ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
