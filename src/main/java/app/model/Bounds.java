/*
 * Plain holder for a rectangle with a fractional x and y position and a whole-number width and
 * height, with no validation or conversion.
 */
package app.model;

public class Bounds {
    private double x;
    private double y;
    private int width;
    private int height;

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public double getX() {
        return x;
    }
}
