/*
 * Draws count dots centred across the view, filling the one at index current dark and the rest
 * light; nothing is drawn while count is 0 or less, and each setter redraws at once.
 */
package com.branevia.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a pager: one per page, the current one filled dark and the others light.
 */
public class IndicatorView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count;
    private int current;

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorCount(int count) {
        this.count = count;
        invalidate();
    }

    public void setCurrentIndicator(int current) {
        this.current = current;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0) {
            return;
        }
        // Radius is 4 dp, or half the height if that is smaller.
        float radius = Math.min(getHeight() / 2f, getResources().getDisplayMetrics().density * 4);
        // Centre-to-centre spacing of two diameters leaves a gap of one diameter between dots.
        float step = radius * 4;
        // Centres the row: width 200, radius 8 and 3 dots give step 32 and first centre (200 - 64)
        // / 2 = 68, then 100 and 132.
        float start = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            // A current value outside 0..count-1 leaves every dot light.
            paint.setColor(i == current ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(start + i * step, getHeight() / 2f, radius, paint);
        }
    }
}
