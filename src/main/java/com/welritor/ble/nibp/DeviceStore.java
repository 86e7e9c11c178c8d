/*
 * Holds the latest batch of Contec readings under the object's lock. setRecords replaces the whole
 * batch, and getRecords returns a copy, so a caller cannot change the stored list.
 */
package com.welritor.ble.nibp;

import com.welritor.ble.data.PropertyBag;

import java.util.ArrayList;
import java.util.List;

/**
 * The readings last received from the Contec blood-pressure monitor.
 */
public class DeviceStore {
    private final List<PropertyBag> records = new ArrayList<>();

    public synchronized void setRecords(List<PropertyBag> records) {
        this.records.clear();
        this.records.addAll(records);
    }

    public synchronized List<PropertyBag> getRecords() {
        return new ArrayList<>(records);
    }
}
