/*
 * Draws outlined rectangles on a shared page. begin records the press point, addPoint drags the
 * far corner of bounds for the preview that draw renders, and move sends a RECTANGLE page mark
 * from the press point to the current point. drawBetween takes a mark's two ScaledRect corners,
 * rescales them to the canvas and strokes the box with the paint configured at construction.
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
 * 画矩形
 */
public class RectangleTool extends BaseShape {

    public RectangleTool(Context context, WindowSize size, MarkerColor color, int layerIndex) {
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
     * The preview corner follows the pointer only after it has moved at least one pixel on either
     * axis from the press point, or when forced; only then does this return true.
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
        ds.setGraph(DrawTool.RECTANGLE);
        ds.setColor(colorType);
        ds.setSize(sizeLevel);
        ds.setWidth(refWidth);
        ds.setHeight(refHeight);

        // The anchor stays at the press point for the whole drag, so repeated moves send growing
        // rectangles that all share that corner.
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
     * Identical coordinates are ignored; any other position sends a mark without drawing on the
     * given canvas.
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
        // A preview no larger than one pixel on both axes is not drawn; a drag from (5,5) to (6,5)
        // gives width 1 and height 0, so it is skipped.
        if (width > 1 || height > 1) {
            canvas.drawRect(new Rect(p[0], p[1], p[2], p[3]), paint);
        }
    }

    @Override
    public void drawBetween(Canvas canvas, ScaledRect start, ScaledRect end) {
        if (start == null || end == null) {
            return;
        }
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        // Scaling by this canvas's own size lets a rectangle recorded at another resolution land
        // in the proportionally same place.
        int sx = start.scaleX(canvasWidth);
        int sy = start.scaleY(canvasHeight);
        int ex = end.scaleX(canvasWidth);
        int ey = end.scaleY(canvasHeight);

        int[] p = orderBounds(sx, sy, ex, ey);
        canvas.drawRect(new RectF(p[0], p[1], p[2], p[3]), paint);
    }

    @Override
    public boolean isPending() {
        return false;
    }

    @Override
    public void reset() {
    }
}
