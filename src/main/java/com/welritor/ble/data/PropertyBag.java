/*
 * Stores string key-value entries in a HashMap, plus separate value and header strings; putting an
 * existing key replaces its entry, and get returns null for absent keys.
 */
package com.welritor.ble.data;

import java.util.HashMap;

public class PropertyBag {
    private HashMap<String, String> entries = new HashMap<String, String>();
    private String value;

    private String header;

    public String getValue() {
        return value;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void put(String key, String value) {
        entries.put(key, value);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String get(String key) {
        return entries.get(key);
    }
}
