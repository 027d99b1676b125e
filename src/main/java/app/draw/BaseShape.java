/*
 * Base for drawing tools: holds the pen, size, layer, paint, bounds, reference canvas size and
 * last point that subclasses share, and supplies no-op defaults for the Shape methods. It also
 * maps pen colors to paint colors, line sizes to stroke widths, and two corners to an ordered
 * rectangle.
 */
package app.draw;

import app.conference.MeetingController;
import app.constants.SystemUtils;
import app.model.MeetingTypes;
import app.model.ScaledRect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.List;

public class BaseShape implements Shape {
    /**
     * Tool-specific extent; ArrowShape keeps its tail in left/top and its tip in right/bottom.
     */
    public Rect bounds;
    public MeetingTypes.MarkerColor colorType;
    public Context context;
    /**
     * Fetched from MeetingController.getInstance() at construction; subclasses send finished
     * shapes through its sendPageMark.
     */
    public MeetingController dataManager;
    public int layerIndex;
    /**
     * Last recorded input point; subclasses measure their one-pixel movement threshold from it.
     */
    public float lastX;
    public float lastY;
    public Paint paint;
    /**
     * Canvas size given to begin, paired with the points subclasses record.
     */
    public int refHeight;
    public int refWidth;
    public MeetingTypes.WindowSize sizeLevel;

    @Override
    public void begin(float x, float y, int width, int height) {
    }

    @Override
    public void drawBetween(Canvas canvas, ScaledRect start, ScaledRect end) {
    }

    @Override
    public void drawPoints(Canvas canvas, List<ScaledRect> points) {
    }

    @Override
    public void move(float x, float y, Canvas canvas) {
    }

    public BaseShape(Context context, MeetingTypes.WindowSize lineSize, MeetingTypes.MarkerColor penColor, int layerIndex) {
        this.context = context;
        this.sizeLevel = lineSize;
        this.colorType = penColor;
        this.layerIndex = layerIndex;
        this.paint = new Paint();
        // Starts as an empty rectangle at the origin; ArrowShape places it in begin.
        this.bounds = new Rect(0, 0, 0, 0);
        this.dataManager = MeetingController.getInstance();
    }

    /**
     * Maps pen colors to ARGB ints. Unknown colors fall back to the RED value.
     */
    public int getColorValue(MeetingTypes.MarkerColor penColor) {
        // Comparisons use ==, so a null pen also reaches the fallback value instead of throwing.
        if (penColor == MeetingTypes.MarkerColor.WHITE) {
            return Color.WHITE;
        }
        if (penColor == MeetingTypes.MarkerColor.BLACK) {
            return Color.BLACK;
        }
        if (penColor == MeetingTypes.MarkerColor.RED) {
            return -2088928;
        }
        if (penColor == MeetingTypes.MarkerColor.BLUE) {
            return -16739841;
        }
        if (penColor == MeetingTypes.MarkerColor.YELLOW) {
            return -10752;
        }
        if (penColor == MeetingTypes.MarkerColor.GREEN) {
            return -9579520;
        }
        if (penColor == MeetingTypes.MarkerColor.ORANGE) {
            return -34304;
        }
        if (penColor == MeetingTypes.MarkerColor.CYAN) {
            return -16711727;
        }
        if (penColor == MeetingTypes.MarkerColor.GREY) {
            return -5921371;
        }
        return penColor == MeetingTypes.MarkerColor.PURPLE ? -7405313 : -2088928;
    }

    public int getStrokeWidth(MeetingTypes.WindowSize lineSize) {
        float dp;
        // A null size takes the raw 2-pixel branch, since every comparison uses ==.
        if (lineSize == MeetingTypes.WindowSize.SMALL) {
            dp = 2.0f;
        } else if (lineSize == MeetingTypes.WindowSize.MIDDLE) {
            dp = 4.0f;
        } else {
            if (lineSize != MeetingTypes.WindowSize.LARGE) {
                // unknown sizes fall back to a raw pixel width
                return 2;
            }
            dp = 6.0f;
        }
        return SystemUtils.dpToPx(this.context, dp);
    }

    /**
     * Returns {left, top, right, bottom}, swapping only reversed axes: (10,10,2,4) and (2,10,10,4)
     * both give {2,4,10,10}. If either axis has equal values, nothing is swapped, even on the
     * other axis.
     */
    public int[] orderBounds(int x1, int y1, int x2, int y2) {
        if (x2 < x1 && y2 < y1) {
            return new int[]{x2, y2, x1, y1};
        }
        if (x2 < x1 && y2 > y1) {
            return new int[]{x2, y1, x1, y2};
        }
        return x2 > x1 && y2 < y1 ? new int[]{x1, y2, x2, y1} : new int[]{x1, y1, x2, y2};
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public boolean isPending() {
        return false;
    }

    /**
     * Default rejects every point; subclasses override to accept and record them.
     */
    @Override
    public boolean addPoint(float x, float y, boolean force) {
        return false;
    }

    @Override
    public void reset() {
    }
}
