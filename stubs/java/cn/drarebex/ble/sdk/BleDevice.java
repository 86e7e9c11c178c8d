package cn.drarebex.ble.sdk;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the Drarebex BLE SDK's scan result (vendor code not available).
 */
public class BleDevice {
    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public BluetoothDevice getBluetoothDevice() {
        return device;
    }
}
