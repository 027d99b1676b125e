/*
 * Draws and sends an arrow whose tail is the press point and whose tip is the latest point,
 * rendered as one filled polygon. begin fixes the tail in lastX/lastY and collapses bounds onto
 * it, addPoint moves bounds' right and bottom to the tip, and draw renders from bounds' left/top
 * to right/bottom. move sends the arrow through the shared MeetingController, while drawBetween
 * renders one from two scaled points.
 */
package app.draw;

import app.model.DrawShape;
import app.model.MeetingTypes;
import app.model.ScaledRect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

public class ArrowShape extends BaseShape {
    public ArrowShape(Context context, MeetingTypes.WindowSize lineSize, MeetingTypes.MarkerColor penColor, int layerIndex) {
        super(context, lineSize, penColor, layerIndex);
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setColor(getColorValue(penColor));
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStrokeWidth(getStrokeWidth(lineSize));
    }

    /**
     * Both points carry refWidth/refHeight, matching how drawBetween rescales ScaledRect points;
     * the tail is always lastX/lastY.
     */
    private void sendArrow(float endX, float endY) {
        DrawShape drawShape = new DrawShape();
        drawShape.setGraph(MeetingTypes.DrawTool.ARROW);
        drawShape.setColor(this.colorType);
        drawShape.setSize(this.sizeLevel);
        drawShape.setWidth(this.refWidth);
        drawShape.setHeight(this.refHeight);
        drawShape.setStartPoint(new ScaledRect((int) this.lastX, (int) this.lastY, this.refWidth, this.refHeight));
        drawShape.setEndPoint(new ScaledRect((int) endX, (int) endY, this.refWidth, this.refHeight));
        this.dataManager.sendPageMark(drawShape, this.layerIndex, true);
    }

    // Draws a filled arrow from the start point to the tip, with the head built around
    // the point that lies headLength before the tip.
    private void drawArrow(Canvas canvas, float startX, float startY, float endX, float endY) {
        MeetingTypes.WindowSize lineSize = this.sizeLevel;
        int headLength = 20;
        int headWidth = 5;
        // SMALL keeps a 20 by 5 head; MIDDLE gives 30 by 8, LARGE 40 by 11, and any other or null
        // size keeps the SMALL values.
        if (lineSize != MeetingTypes.WindowSize.SMALL) {
            if (lineSize == MeetingTypes.WindowSize.MIDDLE) {
                headWidth = 8;
                headLength = 30;
            } else if (lineSize == MeetingTypes.WindowSize.LARGE) {
                headWidth = 11;
                headLength = 40;
            }
        }
        float dx = endX - startX;
        float dy = endY - startY;
        // length must be nonzero, since dx and dy are divided by it to place the head base.
        double length = Math.sqrt(dx * dx + dy * dy);
        float baseX = (float) (endX - (dx * headLength) / length);
        float baseY = (float) (endY - (headLength * dy) / length);
        float baseDx = baseX - startX;
        float baseDy = baseY - startY;
        double baseLength = Math.sqrt(baseDx * baseDx + baseDy * baseDy);
        Path path = new Path();
        path.moveTo(startX, startY);
        // Offsets run perpendicular to the base direction. SMALL from (0,0) to (100,0): base
        // (80,0), inner (0,5), outer (0,10), so the path visits (80,-5), (80,-10), (100,0),
        // (80,10), (80,5) and closes.
        double innerOffsetX = (headWidth * baseDy) / baseLength;
        double innerOffsetY = (headWidth * baseDx) / baseLength;
        path.lineTo((float) (baseX + innerOffsetX), (float) (baseY - innerOffsetY));
        float outerWidth = headWidth * 2;
        double outerOffsetX = (baseDy * outerWidth) / baseLength;
        double outerOffsetY = (outerWidth * baseDx) / baseLength;
        path.lineTo((float) (baseX + outerOffsetX), (float) (baseY - outerOffsetY));
        path.lineTo(endX, endY);
        path.lineTo((float) (baseX - outerOffsetX), (float) (outerOffsetY + baseY));
        path.lineTo((float) (baseX - innerOffsetX), (float) (baseY + innerOffsetY));
        path.close();
        canvas.drawPath(path, this.paint);
    }

    @Override
    public void begin(float x, float y, int width, int height) {
        this.refWidth = width;
        this.refHeight = height;
        this.bounds.right += getStrokeWidth(this.sizeLevel);
        this.bounds.bottom += getStrokeWidth(this.sizeLevel);
        // The tail stays here for the whole gesture, since neither move nor addPoint changes lastX
        // or lastY.
        this.lastX = x;
        this.lastY = y;
        // Collapses bounds onto the press point so the tip starts at the tail.
        this.bounds.left = (int) x;
        this.bounds.top = (int) y;
        Rect rect = this.bounds;
        rect.right = rect.left;
        this.bounds.bottom = this.bounds.top;
    }

    @Override
    public void move(float x, float y, Canvas canvas) {
        float distanceX = Math.abs(x - this.lastX);
        float distanceY = Math.abs(y - this.lastY);
        // A point exactly on the tail is not sent; any other point, however close, is.
        if (distanceX == 0.0f && distanceY == 0.0f) {
            return;
        }
        sendArrow(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        // bounds is used unordered, with left/top as tail and right/bottom as tip, so an arrow
        // pointing up or left keeps its direction.
        Rect rect = this.bounds;
        drawArrow(canvas, rect.left, rect.top, rect.right, rect.bottom);
    }

    @Override
    public void drawBetween(Canvas canvas, ScaledRect start, ScaledRect end) {
        if (start == null || end == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        drawArrow(canvas, start.scaleX(width), start.scaleY(height), end.scaleX(width), end.scaleY(height));
    }

    @Override
    public boolean isPending() {
        return false;
    }

    @Override
    public boolean addPoint(float x, float y, boolean force) {
        float distanceX = Math.abs(x - this.lastX);
        float distanceY = Math.abs(y - this.lastY);
        // Rejects the point only when unforced and under 1 pixel from the tail on both axes: tail
        // (10,10) refuses (10.5,10.4) but accepts (11,10).
        if (!force && !(distanceX >= 1.0f) && !(distanceY >= 1.0f)) {
            return false;
        }
        Rect rect = new Rect(this.bounds.left, this.bounds.top, this.bounds.right + getStrokeWidth(this.sizeLevel), this.bounds.bottom + getStrokeWidth(this.sizeLevel));
        this.bounds.right = (int) x;
        this.bounds.bottom = (int) y;
        rect.union(this.bounds.right, this.bounds.bottom);
        return true;
    }

    /**
     * drawArrow builds a new Path on each call, so there is no retained path to clear.
     */
    @Override
    public void reset() {
    }
}
