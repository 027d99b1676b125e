/*
 * Describes one editable terminal setting: label, key, current value, field type, length,
 * address-format limit and a list of key-value options. setType and setLimit take MeetingTypes
 * enums but store only their ordinal. The getters therefore return ints that shift if the enum
 * order changes.
 */
package com.branevia.api.model;

import app.model.MeetingTypes;

import java.util.List;

/**
 * a.限制类型-地址
 */
public class ITCTerminalSettingItem {

    private String label;
    private String key;
    private String value;
    private int type;
    private int length;
    private int limit;
    private List<ITCKeyValue> options;

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public int getLength() {
        return length;
    }

    public int getLimit() {
        return limit;
    }

    public List<ITCKeyValue> getOptions() {
        return options;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setLimit(MeetingTypes.AddressFormat limit) {
        // A null limit throws NullPointerException when ordinal() is called, leaving the previous
        // limit in place.
        this.limit = limit.ordinal();
    }

    public void setOptions(List<ITCKeyValue> options) {
        this.options = options;
    }

    public void setType(MeetingTypes.FieldType type) {
        this.type = type.ordinal();
    }

    public void setValue(String value) {
        this.value = value;
    }
}
