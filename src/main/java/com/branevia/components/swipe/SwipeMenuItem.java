/*
 * A plain holder that SwipeMenuListView reads when it builds a row's buttons; the title is
 * resolved from a string resource at once through the stored context.
 */
package com.branevia.components.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: its title, colours and width in pixels.
 */
public class SwipeMenuItem {

    private final Context context;
    private String title;
    private int titleSize;
    private int titleColor;
    private Drawable background;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setTitle(int titleId) {
        // Resolved here, so getTitle needs no context later.
        this.title = context.getString(titleId);
    }

    public String getTitle() {
        return title;
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        // Passed to TextView.setTextSize, whose default unit is sp.
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setWidth(int width) {
        // In pixels; a row's menu width is the sum of its items' widths, and a row whose items add
        // up to 0 cannot be swiped.
        this.width = width;
    }

    public int getWidth() {
        return width;
    }
}
