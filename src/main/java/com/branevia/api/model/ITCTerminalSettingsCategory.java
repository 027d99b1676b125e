/*
 * Groups ITCTerminalSettingItem entries under a label with a select mode. setMode stores the
 * SelectMode ordinal, so getMode returns that int, and reordering the enum changes it.
 */
package com.branevia.api.model;

import app.model.MeetingTypes;

import java.util.List;

/**
 * 终端信息(列表)
 */
public class ITCTerminalSettingsCategory {

    private String label;
    private int mode;
    private List<ITCTerminalSettingItem> items;

    public List<ITCTerminalSettingItem> getItems() {
        return items;
    }

    public String getLabel() {
        return label;
    }

    public int getMode() {
        return mode;
    }

    public void setItems(List<ITCTerminalSettingItem> items) {
        this.items = items;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setMode(MeetingTypes.SelectMode mode) {
        this.mode = mode.ordinal();
    }
}
