/*
 * Wraps a GATT client around one service UUID and turns the platform callbacks into a fixed setup
 * sequence for subclasses. initialize must succeed before connect, and connect closes any previous
 * link. On connection the optional connect callback runs and discovery starts. Discovery picks the
 * notify and write characteristics and enables notifications by writing the client configuration
 * descriptor; onReady then runs either at once or from the descriptor-write callback.
 * writeCharacteristic is shared between the caller's thread and the callback thread, and it is
 * cleared on close and on disconnect.
 */
package com.welritor.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.UUID;

/**
 * GATT link to one BLE device by address. Once connected it discovers the services, turns on
 * notifications of the first notifying characteristic of the given service and keeps its first
 * writable characteristic for write(); then onReady runs. Callbacks come on the Bluetooth thread.
 */
public class BleConnector {

    public interface GattConnectCallback {
        void onConnected(BluetoothGatt gatt);
    }

    /**
     * The standard Client Characteristic Configuration descriptor; writing the enable value to it
     * turns on notifications from the device.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final UUID serviceUuid;
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    /**
     * Chosen during service discovery. It is null before discovery, after close and after a
     * disconnect, and write() returns false in each of those states.
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    private GattConnectCallback connectCallback;

    public BleConnector(Context context, UUID serviceUuid) {
        this.context = context;
        this.serviceUuid = serviceUuid;
    }

    /**
     * False when the device has no Bluetooth.
     */
    public boolean initialize() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null;
    }

    public void setConnectCallback(GattConnectCallback callback) {
        connectCallback = callback;
    }

    public boolean connect(String address) {
        if (adapter == null || address == null) {
            return false;
        }
        close();
        // autoConnect is false, so this is a direct connection attempt; a null result leaves gatt
        // null and makes connect return false.
        gatt = adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
        return gatt != null;
    }

    public void disconnect() {
        if (gatt != null) {
            // This only requests the disconnect; the gatt stays open, so close() is still needed
            // to release it.
            gatt.disconnect();
        }
    }

    public void close() {
        writeCharacteristic = null;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    protected boolean write(byte[] value) {
        // Both fields are copied first because close() or the disconnect callback may clear them
        // on another thread between the check and the write.
        BluetoothGatt current = gatt;
        BluetoothGattCharacteristic characteristic = writeCharacteristic;
        if (current == null || characteristic == null) {
            return false;
        }
        characteristic.setValue(value);
        // Returns false when the stack refuses the write; the outcome of an accepted write arrives
        // through onWrite.
        return current.writeCharacteristic(characteristic);
    }

    protected void onReady(BluetoothGatt gatt) {
    }

    protected void onNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    protected void onWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    protected void onDisconnected() {
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // A connected state with a non-success status matches neither branch and does nothing.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (connectCallback != null) {
                    connectCallback.onConnected(gatt);
                }
                // Discovery starts on every successful connect, after the connect callback has
                // run.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                writeCharacteristic = null;
                onDisconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(serviceUuid);
            if (service == null) {
                return;
            }
            BluetoothGattCharacteristic notify = null;
            // For each role the first matching characteristic wins, and one characteristic may
            // fill both roles if it both notifies and is writable.
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                int properties = characteristic.getProperties();
                if (notify == null && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    notify = characteristic;
                }
                if (writeCharacteristic == null && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    writeCharacteristic = characteristic;
                }
            }
            if (notify != null) {
                gatt.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // A queued descriptor write defers onReady. With no notify characteristic, no
                    // descriptor, or a refused write, onReady runs right away below.
                    if (gatt.writeDescriptor(descriptor)) {
                        return; // onReady follows in onDescriptorWrite
                    }
                }
            }
            onReady(gatt);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // onReady runs whatever the status is.
            onReady(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onNotify(gatt, characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // The newer callback passes the bytes separately; copying them into the characteristic
            // lets onNotify read getValue() on either callback path.
            characteristic.setValue(value);
            onNotify(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onWrite(gatt, characteristic, status);
        }
    };
}
