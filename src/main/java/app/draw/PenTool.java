/*
 * Draws a wide, blurred stroke and shares it as a list of points. begin starts a subpath and the
 * point list, and addPoint extends the path with smoothed curves while recording each point
 * against the reference size. move appends one more point and sends the list as a FLUORESCENCE
 * page mark, then clears it. drawPoints rebuilds the path from received points by replaying them
 * through begin and addPoint, scaled to the target canvas.
 */
package app.draw;

import app.model.DrawShape;
import app.model.MeetingTypes.DrawTool;
import app.model.MeetingTypes.MarkerColor;
import app.model.MeetingTypes.WindowSize;
import app.model.ScaledRect;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * 画笔
 */
public class PenTool extends BaseShape {
    private Path path;// 路径
    /**
     * Set by addPoint once a segment has been added to the path, and reported by isPending.
     */
    private boolean dirty = false;
    private List<ScaledRect> points;

    public PenTool(Context context, WindowSize size, MarkerColor color, int layerIndex) {
        super(context, size, color, layerIndex);
        path = new Path();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(getColorValue(color));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Width and blur radius are both ten times the size's stroke width, which gives a broad
        // line with soft edges.
        paint.setStrokeWidth(getStrokeWidth(size) * 10);
        paint.setMaskFilter(new BlurMaskFilter(getStrokeWidth(size) * 10, BlurMaskFilter.Blur.NORMAL));

        points = new ArrayList<ScaledRect>();
    }

    @Override
    public boolean addPoint(float x, float y, boolean forced) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);

        if (forced || dx >= 1 || dy >= 1) {
            // Using the previous point as the control point and the midpoint as the end smooths
            // the curve through the samples; with last (0,0) and new (10,4), this adds
            // quadTo(0,0,5,2).
            float controlX = lastX;
            float controlY = lastY;
            float xEnd = (x + lastX) / 2;
            float yEnd = (y + lastY) / 2;
            path.quadTo(controlX, controlY, xEnd, yEnd);

            dirty = true;
            lastX = x;
            lastY = y;

            // Points are stored against the reference size from begin so that a receiver can
            // rescale them.
            ScaledRect point = new ScaledRect((int) x, (int) y, refWidth, refHeight);
            points.add(point);
            return true;
        } else {
            return false;
        }
    }

    /** Sends the stroke's points as a page mark when there are more than two, then clears them. */
    private void clearPoints() {
        try {
            // Lists of fewer than three points are cleared without being sent; begin followed
            // directly by move gives only two, so at least one addPoint must come between them.
            if (points.size() > 2) {
                DrawShape ds = new DrawShape();
                ds.setGraph(DrawTool.FLUORESCENCE);
                ds.setColor(colorType);
                ds.setSize(sizeLevel);
                ds.setWidth(refWidth);
                ds.setHeight(refHeight);
                ds.setPoints(points);
                dataManager.sendPageMark(ds, layerIndex, true);
            }
            points.clear();
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the caller's gesture handling keeps
            // running.
            e.printStackTrace();
        }
    }

    @Override
    public void begin(float x, float y, int width, int height) {
        // Starts a new subpath without clearing earlier ones; only reset empties the path.
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
        refWidth = width;
        refHeight = height;
        ScaledRect point = new ScaledRect((int) x, (int) y, refWidth, refHeight);
        points.add(point);
    }

    @Override
    public void move(float x, float y, Canvas canvas) {
        ScaledRect point = new ScaledRect((int) x, (int) y, refWidth, refHeight);
        points.add(point);
        clearPoints();
    }

    @Override
    public boolean isPending() {
        return dirty;
    }

    @Override
    public void reset() {
        path.reset();
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void drawPoints(Canvas canvas, List<ScaledRect> points) {
        if (points == null || points.isEmpty()) {
            return;
        }
        final int canvasWidth = canvas.getWidth();
        final int canvasHeight = canvas.getHeight();
        for (int j = 0; j < points.size(); j++) {
            draw(canvas);
            ScaledRect pos = points.get(j);
            int ex = pos.scaleX(canvasWidth);
            int ey = pos.scaleY(canvasHeight);
            // Passing the canvas size as the reference makes the replayed points relative to this
            // canvas, and forced addPoint calls keep every point even when points are less than a
            // pixel apart.
            if (j == 0) { // touch down
                begin(ex, ey, canvasWidth, canvasHeight);
            } else { // touch move
                addPoint(ex, ey, true);
            }
        }
    }
}
