/*
 * Maps a Bluetooth device to a model number by exact comparison of its advertised name: 100 when
 * it equals the configured model-100 name, otherwise 0, including when the name is null.
 */
package com.welritor.rhealth.library.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.welritor.ble.config.BleDeviceNames;

public class DeviceModelResolver {
    public static int getDeviceModel(BluetoothDevice device) {
        String deviceName = device.getName();
        if (deviceName != null) {
            if (deviceName.equals(BleDeviceNames.MODEL_100_DEVICE_NAME)) {
                return 100;
            }
        }
        return 0;
    }
}
