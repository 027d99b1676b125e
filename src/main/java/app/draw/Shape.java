/*
 * Contract for drawing tools: begin records the press point and canvas size, addPoint takes later
 * points, move sends the shape, and draw, drawBetween or drawPoints render it.
 */
package app.draw;

import app.model.ScaledRect;

import android.graphics.Canvas;

import java.util.List;

public interface Shape {
    void begin(float x, float y, int width, int height);

    void move(float x, float y, Canvas canvas);

    void draw(Canvas canvas);

    void drawBetween(Canvas canvas, ScaledRect start, ScaledRect end);

    void drawPoints(Canvas canvas, List<ScaledRect> points);

    boolean isPending();

    boolean addPoint(float x, float y, boolean force);

    void reset();
}
