/*
 * Immutable event record: an int event type, a position string and an optional type string, read
 * through getters.
 */
package com.selretro.yingdai.base;

public class EventBean {
    public EventBean(int eventType, String position) {
        this.eventType = eventType;
        this.position = position;
    }

    /**
     * The two-argument constructor leaves type null, so readers of getType must handle that case.
     */
    public EventBean(int eventType, String position, String type) {
        this.eventType = eventType;
        this.position = position;
        this.type = type;
    }

    private int eventType;
    private String position;
    private String type;

    public int getEventType() {
        return eventType;
    }

    public String getPosition() {
        return position;
    }

    public String getType() {
        return type;
    }
}
