/*
 * Describes one group of media items for display: id, title, count, duration, a locked flag and UI
 * state flags for selected, expanded and hidden, which all start false. items is public and holds
 * whatever list was last given to setItems, so it is null until then.
 */
package app.model;

import java.util.List;

public class MediaGroup {
    private int id;
    private String title;
    /**
     * Stored on its own rather than derived from items.size(); nothing here keeps the two in step.
     */
    private int count;
    private int duration;
    private boolean locked;
    private boolean selected = false;
    private boolean expanded = false;
    private boolean hidden = false;
    /**
     * Public as well as settable, so code can replace the list without going through setItems.
     */
    public List<MediaItem> items;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(List<MediaItem> items) {
        this.items = items;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<MediaItem> getItems() {
        return items;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getDuration() {
        return duration;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getCount() {
        return count;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isHidden() {
        return hidden;
    }

}
