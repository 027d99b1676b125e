/*
 * Draws outlined ovals on a shared page. begin fixes the press point, addPoint stretches bounds
 * toward the pointer for the preview that draw renders, and move sends an OVAL page mark spanning
 * the press point and the current point. drawBetween renders a mark's ScaledRect corners rescaled
 * to the target canvas, using the colour and stroke width chosen at construction.
 */
package app.draw;

import app.model.DrawShape;
import app.model.MeetingTypes.DrawTool;
import app.model.MeetingTypes.MarkerColor;
import app.model.MeetingTypes.WindowSize;
import app.model.ScaledRect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 椭圆
 */
public class OvalTool extends BaseShape {

    public OvalTool(Context context, WindowSize size, MarkerColor color, int layerIndex) {
        super(context, size, color, layerIndex);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(getColorValue(color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(getStrokeWidth(size));
    }

    /**
     * Only a forced call or a change of at least one pixel on either axis moves the preview corner
     * and returns true; with a press at (10,10), a point at (10.5,10.4) returns false.
     */
    @Override
    public boolean addPoint(float x, float y, boolean forced) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        if (forced || dx >= 1 || dy >= 1) {
            Rect dirty = new Rect(bounds.left, bounds.top, bounds.right + getStrokeWidth(sizeLevel), bounds.bottom + getStrokeWidth(sizeLevel));
            bounds.right = (int) x;
            bounds.bottom = (int) y;
            dirty.union(bounds.right, bounds.bottom);
            return true;
        } else {
            return false;
        }
    }

    private void commit(float x, float y) {
        DrawShape ds = new DrawShape();
        ds.setGraph(DrawTool.OVAL);
        ds.setColor(colorType);
        ds.setSize(sizeLevel);
        ds.setWidth(refWidth);
        ds.setHeight(refHeight);

        // lastX and lastY are set only in begin, so each call sends an oval spanning the press
        // point and the current point, not just the latest step.
        int[] p = orderBounds((int) lastX, (int) lastY, (int) x, (int) y);
        ds.setStartPoint(new ScaledRect(p[0], p[1], refWidth, refHeight));
        ds.setEndPoint(new ScaledRect(p[2], p[3], refWidth, refHeight));
        dataManager.sendPageMark(ds, layerIndex, true);
    }

    @Override
    public void begin(float x, float y, int width, int height) {
        refWidth = width;
        refHeight = height;
        bounds.right += getStrokeWidth(sizeLevel);
        bounds.bottom += getStrokeWidth(sizeLevel);
        lastX = x;
        lastY = y;
        bounds.left = bounds.right = (int) lastX;
        bounds.top = bounds.bottom = (int) lastY;
    }

    /**
     * Sends the mark only; nothing is drawn on the canvas passed in.
     */
    @Override
    public void move(float x, float y, Canvas canvas) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        if (dx == 0 && dy == 0) {
            return;
        }
        commit(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        int[] p = orderBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        int width = p[2] - p[0];
        int height = p[3] - p[1];
        // A box one pixel or less on both sides is skipped; bounds (10,10)-(11,11) gives width 1
        // and height 1, so nothing is drawn.
        if (width > 1 || height > 1) {
            canvas.drawOval(new RectF(p[0], p[1], p[2], p[3]), paint);
        }

    }

    @Override
    public void drawBetween(Canvas canvas, ScaledRect start, ScaledRect end) {
        if (start == null || end == null) {
            return;
        }
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        int sx = start.scaleX(canvasWidth);
        int sy = start.scaleY(canvasHeight);
        int ex = end.scaleX(canvasWidth);
        int ey = end.scaleY(canvasHeight);

        // The scaled corners go through orderBounds again before drawing, just as commit does
        // before sending.
        int[] p = orderBounds(sx, sy, ex, ey);
        canvas.drawOval(new RectF(p[0], p[1], p[2], p[3]), paint);
    }

    @Override
    public boolean isPending() {
        return false;
    }

    @Override
    public void reset() {
    }
}
