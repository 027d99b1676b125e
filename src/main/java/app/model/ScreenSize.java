/*
 * Holds a screen width and height in whole units, with a toString for logging.
 */
package app.model;

public class ScreenSize {
    private int height;
    private int width;

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Produces text such as "width==>1920;heght==>1080", keeping the label spelling as
        // written.
        return "width==>" + width + ";heght==>" + height;
    }
}
