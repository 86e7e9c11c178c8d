package com.welritor.rhealth.library.bluetooth;

import com.welritor.rhealth.device.NotificationCenter2;

/**
 * The library's names for the device events of the app's notification centre, on the same bus.
 */
public class BluetoothNotificationCenter {
    public static final int DEVICE_SELECTED = NotificationCenter2.deviceSelected;
    // args: the key of the stored device, compared with HealthMeasureBaseActivity's device key.
    public static final int DEVICE_UPDATED = NotificationCenter2.deviceSaved;

    public static NotificationCenter2 getInstance() {
        return NotificationCenter2.getInstance();
    }
}
