package com.welritor.ble.manager;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import com.welritor.ble.BleConnector;
import com.welritor.ble.manager.protocol.BleProtocolParser;

import java.util.UUID;

/**
 * Bioland blood-pressure monitor or glucose meter over GATT service 0x1000. When the link is
 * ready it writes the handshake for the device kind (1 blood pressure, 2 glucose); commands and
 * replies use the frames of BleProtocolParser.
 */
public class BleManager extends BleConnector {
    public static final UUID SERVICE_UUID = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");

    private BleManagerCallback callback;
    private int deviceKind;
    private boolean handshakePending;

    public BleManager(Context context) {
        super(context, SERVICE_UUID);
    }

    public boolean isReady() {
        return initialize();
    }

    public void setConnectionCallback(GattConnectCallback callback) {
        setConnectCallback(callback);
    }

    public void setCallback(BleManagerCallback callback) {
        this.callback = callback;
    }

    public boolean connect(String address, int deviceKind) {
        this.deviceKind = deviceKind;
        return connect(address);
    }

    public void startMeasuring() {
        sendCommand(BleProtocolParser.CMD_MEASURE);
    }

    public void requestMeasure() {
        sendCommand(BleProtocolParser.CMD_MEASURE);
    }

    public void sendCommand(int command) {
        write(BleProtocolParser.frame(command));
    }

    @Override
    protected void onReady(BluetoothGatt gatt) {
        handshakePending = true;
        if (!write(BleProtocolParser.frame(BleProtocolParser.CMD_HANDSHAKE, deviceKind))) {
            handshakePending = false;
        }
    }

    @Override
    protected void onNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (callback != null) {
            callback.onCharacteristicChanged(gatt, characteristic);
        }
    }

    @Override
    protected void onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        boolean handshake = handshakePending;
        handshakePending = false;
        if (callback != null) {
            if (handshake) {
                callback.onWriteResult(gatt, characteristic, status);
            }
            callback.onCharacteristicWrite(gatt, characteristic, status);
        }
    }

    public static abstract class BleManagerCallback {
        /**
         * A notification from the device; its bytes are characteristic.getValue().
         */
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        /**
         * The result of the handshake written when the link became ready; once per connection.
         */
        public void onWriteResult(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        /**
         * The result of every write.
         */
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }
    }
}
