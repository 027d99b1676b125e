/*
 * Pairs a string key with a string value, both null until set and stored without checks;
 * ITCTerminalSettingItem keeps a list of these as its options.
 */
package com.branevia.api.model;

public class ITCKeyValue {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
