package com.welritor.ble.creativa;

import android.bluetooth.BluetoothDevice;

import com.welritor.ble.config.BleDeviceNames;

/**
 * Tells a Contec device by its advertised name: 100 blood pressure (08A), 200 glucose (CMSSXT),
 * 300 ECG (PM10), 400 SpO2 (CMS50D), 0 for any other or no name.
 */
public class CreativaDeviceResolver {

    public static int getDeviceCode(BluetoothDevice device) {
        String name = device.getName();
        if (name == null) {
            return 0;
        }
        if (name.contains(BleDeviceNames.CONTEC_08A_DEVICE_NAME)) {
            return 100;
        } else if (name.contains(BleDeviceNames.CONTEC_CMSSXT_DEVICE_NAME)) {
            return 200;
        } else if (name.contains(BleDeviceNames.CONTEC_PM10_DEVICE_NAME)) {
            return 300;
        } else if (name.contains(BleDeviceNames.CONTEC_CMS50D_DEVICE_NAME)) {
            return 400;
        }
        return 0;
    }
}
