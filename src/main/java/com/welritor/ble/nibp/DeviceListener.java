package com.welritor.ble.nibp;

import com.welritor.ble.data.PropertyBag;

import java.util.List;

/**
 * What a ConnectionHelper reports from the Contec blood-pressure monitor; all optional.
 */
public interface DeviceListener {
    default void onDeviceMessage(String message) {
    }

    default void onDeviceRecords(List<PropertyBag> records) {
    }
}
