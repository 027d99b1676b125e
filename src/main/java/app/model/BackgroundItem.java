/*
 * Holds one background choice: a palette index, a color string, an image string with its name, and
 * an optional Drawable. BackgroundList fills every field except the Drawable, which only
 * setDrawable sets.
 */
package app.model;

import android.graphics.drawable.Drawable;

public class BackgroundItem {
    private int index;
    private String color;
    private String image;
    private String imageName;
    /**
     * Stays null until setDrawable runs, because BackgroundList's parser never sets it.
     */
    private Drawable drawable;

    public String getColor() {
        return color;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getImageName() {
        return imageName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    public int getIndex() {
        return index;
    }
}
