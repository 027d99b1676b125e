/*
 * Mutable geometry for one window: a float position x/y, an integer width and height, an integer
 * start point, and double minimum and maximum values for each axis. Setters store values
 * unchanged; nothing clamps x or y into the min/max range or checks that min is below max, so any
 * such rule must be kept by callers. VideoWindow reads x, y, width and height to place its layout.
 */
package app.model;

public class WindowParams {

    private float x;
    private float y;
    private int startX;
    private int startY;
    /**
     * Plain doubles, with no link to x or y enforced in this class.
     */
    private double minX;
    private double maxX;
    private double minY;
    private double maxY;
    private int width;
    private int height;

    public int getHeight() {
        return height;
    }

    public void setMaxX(double maxX) {
        this.maxX = maxX;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public double getMaxX() {
        return maxX;
    }

    public void setMaxY(double maxY) {
        this.maxY = maxY;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setStartX(int startX) {
        this.startX = startX;
    }

    public double getMaxY() {
        return maxY;
    }

    public void setMinX(double minX) {
        this.minX = minX;
    }

    public void setStartY(int startY) {
        this.startY = startY;
    }

    public double getMinX() {
        return minX;
    }

    public void setMinY(double minY) {
        this.minY = minY;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public double getMinY() {
        return minY;
    }

    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public int getWidth() {
        return width;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    @Override
    public String toString() {
        // Builds a single line of name=value pairs, each ending in a semicolon, such as
        // "width=640;height=360;". Float and double fields print with a decimal part, so x=0.0
        // rather than x=0.
        return
            new StringBuffer()
            .append("x=" + this.x + ";")
            .append("y=" + this.y + ";")
            .append("start_x=" + this.startX + ";")
            .append("start_y=" + this.startY + ";")
            .append("min_x=" + this.minX + ";")
            .append("max_x=" + this.maxX + ";")
            .append("min_y=" + this.minY + ";")
            .append("max_y=" + this.maxY + ";")
            .append("width=" + this.width + ";")
            .append("height=" + this.height + ";")
            .toString();
    }
}
