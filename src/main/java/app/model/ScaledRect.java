/*
 * Stores a point with the width and height it was measured against, so the point can be rescaled
 * to another size. For example, x=100 measured on width 640 gives scaleX(1280) = 200.
 */
package app.model;

public class ScaledRect {
    private int x;
    private int y;
    private int width;
    private int height;

    public ScaledRect(int x, int y, int sw, int sh) {
        this.x = x;
        this.y = y;
        this.width = sw;
        this.height = sh;
    }

    public int getHeight() {
        return height;
    }

    public int scaleX(int nw) {
        // Integer division truncates the result; a zero reference width returns x unchanged
        // instead of dividing by zero.
        return width == 0 ? x : x * nw / width;
    }

    public int getWidth() {
        return width;
    }

    public int scaleY(int nh) {
        return height == 0 ? y : y * nh / height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public String toString() {
        return x + "," + y;
    }
}
