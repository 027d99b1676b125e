package com.branevia.components.swipe;

/**
 * Fills the swipe menu of a row of the given adapter view type.
 */
public interface SwipeMenuCreator {
    /**
     * Called with a new, empty menu each time a row view is got.
     */
    void create(SwipeMenu menu, int viewType);
}
