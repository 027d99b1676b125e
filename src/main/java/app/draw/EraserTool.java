/*
 * Erases rectangular areas of a shared page drawing. begin anchors the pointer, and each move that
 * changes position erases the rectangle between the previous point and the current one. That
 * rectangle is sent as an ERASER page mark and is also cleared on the local canvas through
 * drawBetween. bounds follows the same anchor and pointer so that draw can show the area as a
 * dashed one-pixel outline.
 */
package app.draw;

import app.conference.MeetingController;
import app.model.DrawShape;
import app.model.MeetingTypes.DrawTool;
import app.model.MeetingTypes.MarkerColor;
import app.model.MeetingTypes.WindowSize;
import app.model.ScaledRect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * 橡皮擦
 */
public class EraserTool extends BaseShape {
    private static final int DEFAULT_WIDTH = 1;// 默认笔宽
    /**
     * Fill paint whose DST_OUT mode removes destination pixels under the shape instead of adding
     * colour, which is what lets drawBetween erase.
     */
    private final Paint eraserPaint;// 画笔

    public EraserTool(Context context, int layerIndex) {
        super(context, WindowSize.SMALL, MarkerColor.BLACK, layerIndex);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(DEFAULT_WIDTH);

        float[] intervals = new float[] { 1, 1, 1, 1 };
        float phase = 1;
        DashPathEffect dashPathEffect = new DashPathEffect(intervals, phase);
        paint.setPathEffect(dashPathEffect);

        eraserPaint = new Paint();
        eraserPaint.setStyle(Paint.Style.FILL);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // DataManager
        dataManager = MeetingController.getInstance();
    }

    /**
     * Moves only the far corner of bounds to the pointer, leaving the anchor set by begin or move
     * in place, and always returns false.
     */
    @Override
    public boolean addPoint(float x, float y, boolean forced) {
        Rect dirty = new Rect(bounds.left, bounds.top, bounds.right + 1, bounds.bottom + 1);
        bounds.right = (int) x;
        bounds.bottom = (int) y;
        dirty.union(bounds.right, bounds.bottom);
        return false;
    }

    private void erase(float x, float y, Canvas canvas) {
        DrawShape ds = new DrawShape();
        ds.setGraph(DrawTool.ERASER);
        ds.setColor(colorType);
        ds.setSize(sizeLevel);
        ds.setWidth(refWidth);
        ds.setHeight(refHeight);

        // lastX and lastY still hold the previous point here, so the segment runs from that point
        // to the new one; the four returned values are used as start x, start y, end x and end y.
        int[] p = orderBounds((int) lastX, (int) lastY, (int) x, (int) y);
        ScaledRect start = new ScaledRect(p[0], p[1], refWidth, refHeight);
        ds.setStartPoint(start);
        ScaledRect end = new ScaledRect(p[2], p[3], refWidth, refHeight);
        ds.setEndPoint(end);
        dataManager.sendPageMark(ds, layerIndex, true);

        // Erasing locally with the same ScaledRect values that were sent keeps this canvas
        // matching the canvases that replay the mark.
        drawBetween(canvas, start, end);
    }

    @Override
    public void begin(float x, float y, int width, int height) {
        refWidth = width;
        refHeight = height;
        bounds.right += 1;
        bounds.bottom += 1;
        lastX = x;
        lastY = y;
        bounds.left = bounds.right = (int) lastX;
        bounds.top = bounds.bottom = (int) lastY;
    }

    @Override
    public void move(float x, float y, Canvas canvas) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        // A zero-length segment would send and erase nothing useful, so it is dropped.
        if (dx == 0 && dy == 0) {
            return;
        }
        erase(x, y, canvas);
        bounds.right += 1;
        bounds.bottom += 1;
        // The current point becomes the start of the next segment, so a drag through (0,0), (5,3)
        // and (9,8) erases (0,0)-(5,3) and then (5,3)-(9,8).
        lastX = x;
        lastY = y;

        bounds.left = bounds.right = (int) lastX;
        bounds.top = bounds.bottom = (int) lastY;
    }

    @Override
    public void draw(Canvas canvas) {
        int[] p = orderBounds(bounds.left, bounds.top, bounds.right, bounds.bottom);
        canvas.drawRect(new Rect(p[0], p[1], p[2], p[3]), paint);
    }

    @Override
    public void drawBetween(Canvas canvas, ScaledRect start, ScaledRect end) {
        if (start == null || end == null) {
            return;
        }
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();

        // Each corner is rescaled from its stored reference size to this canvas, so a mark made on
        // one screen size erases the matching area on another.
        int sx = start.scaleX(canvasWidth);
        int sy = start.scaleY(canvasHeight);
        int ex = end.scaleX(canvasWidth);
        int ey = end.scaleY(canvasHeight);
        // A straight drag gives an empty rectangle; it is widened to one pixel so the segment is
        // erased here and on every canvas that replays it.
        if (ex == sx) {
            ex++;
        }
        if (ey == sy) {
            ey++;
        }
        canvas.drawRect(sx, sy, ex, ey, eraserPaint);
    }

    @Override
    public boolean isPending() {
        return false;
    }

    @Override
    public void reset() {
    }
}
