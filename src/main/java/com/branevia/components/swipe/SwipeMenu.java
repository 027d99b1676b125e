package com.branevia.components.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons that a swipe to the left uncovers on one row of a SwipeMenuListView.
 */
public class SwipeMenu {

    private final List<SwipeMenuItem> items = new ArrayList<>();

    /**
     * Buttons appear left to right in the order added; that order is the index reported on a tap.
     */
    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
