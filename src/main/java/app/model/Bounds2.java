/*
 * Holds a rectangle's four edges and a stacking order as boxed Integers, each read and written
 * through its own getter and setter; a field that was never set reads back as null, so a caller
 * that unboxes a value into an int has to check it first.
 */
package app.model;

public class Bounds2 {
    private Integer left;
    private Integer right;
    private Integer bottom;
    private Integer top;
    private Integer zOrder;

    public Integer getLeft() {
        return left;
    }

    public void setLeft(Integer left) {
        this.left = left;
    }

    public Integer getZOrder() {
        return zOrder;
    }

    public void setZOrder(Integer zOrder) {
        this.zOrder = zOrder;
    }

    public Integer getBottom() {
        return bottom;
    }

    public void setBottom(Integer bottom) {
        this.bottom = bottom;
    }

    public Integer getTop() {
        return top;
    }

    public void setTop(Integer top) {
        this.top = top;
    }

    public Integer getRight() {
        return right;
    }

    public void setRight(Integer right) {
        this.right = right;
    }
}
