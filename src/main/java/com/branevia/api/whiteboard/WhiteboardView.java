/*
 * Finished strokes live in an off-screen bitmap, and onDraw paints it with any stroke in progress
 * on top. A touch-down creates a Shape from the current tool, width, colour and page index. Moves
 * add points to it. Up or cancel draws it into the bitmap and drops it. Strokes received from
 * others are drawn straight into the bitmap. The bitmap exists only after onSizeChanged reports a
 * positive size, so before that, remote strokes are ignored and touches only report taps.
 */
package com.branevia.api.whiteboard;

import app.draw.ArrowShape;
import app.draw.CurveShape;
import app.draw.EraserTool;
import app.draw.OvalTool;
import app.draw.PenTool;
import app.draw.RectangleTool;
import app.draw.Shape;
import app.model.DrawShape;
import app.model.MeetingTypes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * The drawing surface of a whiteboard page. While drawing is allowed a touch draws with the
 * chosen tool (which sends its strokes itself); strokes from others are drawn with onRemoteDraw.
 * The listener hears 0 for a tap that didn't draw, 3 when a stroke starts and 1 when the surface
 * gets its size.
 */
public class WhiteboardView extends View {

    public interface WhiteboardListener {
        void onEvent(int event);
    }

    public static final int EVENT_TAP = 0;
    public static final int EVENT_READY = 1;
    public static final int EVENT_STROKE = 3;

    private WhiteboardListener listener;
    /**
     * layer and layerCanvas are created together in onSizeChanged and are both null before the
     * first positive size.
     */
    private Bitmap layer;
    private Canvas layerCanvas;
    private Shape tool;
    /**
     * False until setDrableStatus(true); while false, touches never draw.
     */
    private boolean drawable;
    /**
     * Passed to every tool this view creates, including the ones for remote strokes.
     */
    private int index;
    private MeetingTypes.DrawTool strokeGraph = MeetingTypes.DrawTool.CURVE;
    private MeetingTypes.WindowSize strokeSize = MeetingTypes.WindowSize.MIDDLE;
    private MeetingTypes.MarkerColor strokeColor = MeetingTypes.MarkerColor.RED;

    public WhiteboardView(Context context) {
        super(context);
    }

    public WhiteboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnWhiteboardListener(WhiteboardListener listener) {
        this.listener = listener;
    }

    /** Sets the tool, width and colour of the next strokes; a null one stays as it is. */
    public void setStroke(MeetingTypes.DrawTool graph, MeetingTypes.WindowSize size, MeetingTypes.MarkerColor color) {
        // For example, setStroke(null, null, color) changes only the colour and keeps the tool and
        // width.
        strokeGraph = graph == null ? strokeGraph : graph;
        strokeSize = size == null ? strokeSize : size;
        strokeColor = color == null ? strokeColor : color;
    }

    public MeetingTypes.DrawTool getStrokeGraph() {
        return strokeGraph;
    }

    public MeetingTypes.WindowSize getStrokeSize() {
        return strokeSize;
    }

    public MeetingTypes.MarkerColor getStrokeColor() {
        return strokeColor;
    }

    /** The page that new strokes belong to. */
    public void setIndex(int index) {
        this.index = index;
    }

    public void setDrableStatus(boolean drawable) {
        this.drawable = drawable;
    }

    public void clear() {
        if (layer != null) {
            // eraseColor(0) makes every pixel transparent, so the view's background shows through.
            // A stroke in progress is still drawn by onDraw.
            layer.eraseColor(0);
        }
        invalidate();
    }

    private Shape createTool(MeetingTypes.DrawTool graph, MeetingTypes.WindowSize size, MeetingTypes.MarkerColor color) {
        // Tools without a case of their own, CURVE among them, fall to the freehand CurveShape.
        switch (graph) {
            case ERASER:
                return new EraserTool(getContext(), index);
            case FLUORESCENCE:
                return new PenTool(getContext(), size, color, index);
            case ARROW:
                return new ArrowShape(getContext(), size, color, index);
            case RECTANGLE:
                return new RectangleTool(getContext(), size, color, index);
            case OVAL:
                return new OvalTool(getContext(), size, color, index);
            default:
                return new CurveShape(getContext(), size, color, index);
        }
    }

    /** Draws strokes received from the meeting onto the page. */
    public void onRemoteDraw(List<DrawShape> shapes) {
        if (layerCanvas == null || shapes == null) {
            return;
        }
        for (DrawShape shape : shapes) {
            // Each remote shape uses its own tool, width and colour, not the local selection, and
            // the tool object is thrown away after drawing.
            Shape remote = createTool(shape.getGraph(), shape.getSize(), shape.getColor());
            // A point list takes priority over a start and end pair; a shape with neither is
            // skipped.
            if (shape.getPoints() != null && !shape.getPoints().isEmpty()) {
                remote.drawPoints(layerCanvas, shape.getPoints());
            } else if (shape.getStartPoint() != null && shape.getEndPoint() != null) {
                remote.drawBetween(layerCanvas, shape.getStartPoint(), shape.getEndPoint());
            }
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // A zero size, for example while the view is laid out with no space, keeps the old bitmap
        // untouched.
        if (width <= 0 || height <= 0) {
            return;
        }
        Bitmap old = layer;
        layer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        layerCanvas = new Canvas(layer);
        if (old != null) {
            // The old content is stretched to the new size, so strokes keep their place relative
            // to the page. Going from 1000x500 to 500x250 halves every coordinate.
            layerCanvas.drawBitmap(Bitmap.createScaledBitmap(old, width, height, true), 0, 0, null);
        }
        if (listener != null) {
            // Sent on every valid size change, not only the first one.
            listener.onEvent(EVENT_READY);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (layer != null) {
            // Committed strokes are drawn first, so the live stroke appears on top of them.
            canvas.drawBitmap(layer, 0, 0, null);
        }
        if (tool != null) {
            tool.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // Without drawing rights or a bitmap, only the finger lifting reports a tap. The event is
        // still consumed, so views underneath don't receive it.
        if (!drawable || layerCanvas == null) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
                listener.onEvent(EVENT_TAP);
            }
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    // The listener hears about the stroke before the tool is created for it.
                    listener.onEvent(EVENT_STROKE);
                }
                tool = createTool(strokeGraph, strokeSize, strokeColor);
                tool.begin(x, y, getWidth(), getHeight());
                break;
            case MotionEvent.ACTION_MOVE:
                // addPoint reports whether the view needs redrawing; the view is invalidated only
                // when it returns true.
                if (tool != null && tool.addPoint(x, y, false)) {
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel commits the stroke just like lifting the finger. The last point is added,
                // the stroke is drawn into the bitmap, and tool is cleared so onDraw stops
                // painting it as a live stroke.
                if (tool != null) {
                    tool.addPoint(x, y, false);
                    tool.move(x, y, layerCanvas);
                    tool.draw(layerCanvas);
                    tool.reset();
                    tool = null;
                    invalidate();
                }
                break;
            default:
                break;
        }
        // Returning true for every event keeps the MOVE and UP events coming after a DOWN.
        return true;
    }
}
