/*
 * Maps a Bluetooth device to a type code by exact, case-sensitive comparison of its advertised
 * name: 100 or 200 for the two configured names, and 0 for a null name or any other name.
 */
package com.welritor.rhealth.library.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.welritor.ble.config.BleDeviceNames;

public class DeviceTypeResolver {
    public static int getDeviceType(BluetoothDevice device) {
        int type = 0;
        String deviceName = device.getName();
        if (deviceName != null) {
            if (deviceName.equals(BleDeviceNames.TYPE_100_DEVICE_NAME)) {
                type = 100;
            } else if (deviceName.equals(BleDeviceNames.TYPE_200_DEVICE_NAME)) {
                type = 200;
            }
        }
        return type;
    }
}
