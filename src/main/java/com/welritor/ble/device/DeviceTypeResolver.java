package com.welritor.ble.device;

import android.bluetooth.BluetoothDevice;

import com.welritor.ble.creativa.CreativaDeviceResolver;

/**
 * The Contec device code of a Bluetooth device; the same codes as CreativaDeviceResolver.
 */
public class DeviceTypeResolver {

    public static int resolve(BluetoothDevice device) {
        return CreativaDeviceResolver.getDeviceCode(device);
    }
}
