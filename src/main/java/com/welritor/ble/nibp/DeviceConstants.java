package com.welritor.ble.nibp;

import com.welritor.ble.config.BleDeviceNames;

public class DeviceConstants {
    /** Advertised name of the Contec blood-pressure monitor (08A). */
    public static final String DEVICE_NAME = BleDeviceNames.CONTEC_08A_DEVICE_NAME;
}
