/*
 * Implements freehand drawing: a local Path renders the stroke smoothly while scaled points are
 * collected and sent as a CURVE DrawShape. begin starts the path and list at the press point,
 * addPoint extends both, and move adds one more point and sends. drawPoints replays a received
 * point list through begin and addPoint.
 */
package app.draw;

import app.model.DrawShape;
import app.model.MeetingTypes;
import app.model.ScaledRect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class CurveShape extends BaseShape {
    /**
     * Becomes true at the first accepted addPoint and is what isPending reports; reset leaves it
     * unchanged.
     */
    private boolean bDrawing = false;
    private final Path path;
    private final List<ScaledRect> points;

    public CurveShape(Context context, MeetingTypes.WindowSize lineSize, MeetingTypes.MarkerColor penColor, int layerIndex) {
        super(context, lineSize, penColor, layerIndex);
        this.path = new Path();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setColor(getColorValue(penColor));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(getStrokeWidth(lineSize));
        this.points = new ArrayList<>();
    }

    private void sendCurve() {
        try {
            // Fewer than three points go unsent: begin plus move gives two, but begin, one
            // addPoint and move give three.
            if (this.points.size() > 2) {
                DrawShape drawShape = new DrawShape();
                drawShape.setGraph(MeetingTypes.DrawTool.CURVE);
                drawShape.setColor(this.colorType);
                drawShape.setSize(this.sizeLevel);
                drawShape.setWidth(this.refWidth);
                drawShape.setHeight(this.refHeight);
                drawShape.setPoints(this.points);
                this.dataManager.sendPageMark(drawShape, this.layerIndex, true);
            }
            // Cleared whether or not it was sent, so each send carries only points added since the
            // last; an exception before this leaves the list intact.
            this.points.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void begin(float x, float y, int width, int height) {
        // The path is not reset here, so a second begin starts a new subpath on the same Path.
        this.path.moveTo(x, y);
        this.lastX = x;
        this.lastY = y;
        this.refWidth = width;
        this.refHeight = height;
        this.points.add(new ScaledRect((int) x, (int) y, width, height));
    }

    @Override
    public void move(float x, float y, Canvas canvas) {
        this.points.add(new ScaledRect((int) x, (int) y, this.refWidth, this.refHeight));
        sendCurve();
    }

    @Override
    public void draw(Canvas canvas) {
        if (canvas != null) {
            canvas.drawPath(this.path, this.paint);
        }
    }

    @Override
    public void drawPoints(Canvas canvas, List<ScaledRect> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Points are rescaled to this canvas, then fed through begin and addPoint, which also
        // append to the path, points list and lastX/lastY.
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        for (int i = 0; i < list.size(); i++) {
            ScaledRect scaledRect = list.get(i);
            float x = scaledRect.scaleX(width);
            float y = scaledRect.scaleY(height);
            if (i == 0) {
                begin(x, y, width, height);
            } else {
                // Forced so that sub-pixel steps still become segments.
                addPoint(x, y, true);
            }
        }
        draw(canvas);
    }

    @Override
    public boolean isPending() {
        return this.bDrawing;
    }

    @Override
    public boolean addPoint(float x, float y, boolean force) {
        float distanceX = Math.abs(x - this.lastX);
        float distanceY = Math.abs(y - this.lastY);
        if (force || distanceX >= 1.0f || distanceY >= 1.0f) {
            Path path = this.path;
            float previousX = this.lastX;
            float previousY = this.lastY;
            // Each segment bends through the previous point and ends midway to the new one: from
            // (0,0) to (10,4) it is quadTo(0,0,5,2).
            path.quadTo(previousX, previousY, (x + previousX) / 2.0f, (y + previousY) / 2.0f);
            this.bDrawing = true;
            this.lastX = x;
            this.lastY = y;
            this.points.add(new ScaledRect((int) x, (int) y, this.refWidth, this.refHeight));
            return true;
        }
        return false;
    }

    @Override
    public void reset() {
        this.path.reset();
    }
}
