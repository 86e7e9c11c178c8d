/*
 * Adapts the device session base to the hook names onConnected and onDataReceived. The base calls
 * writeInitialCommand and handleReceived, which are final here and only forward their arguments. A
 * subclass therefore implements just the two new hooks, and the base's own flow still runs them.
 */
package com.welritor.ble.session;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The device session base under its later hook names: onConnected is writeInitialCommand and
 * onDataReceived is handleReceived, so com.welritor.ble.device.BleSession runs these sessions too.
 */
public abstract class BaseDeviceSession extends com.welritor.ble.device.BaseDeviceSession {

    protected BaseDeviceSession(Context context, BluetoothDevice device) {
        super(context, device);
    }

    protected abstract void onConnected(OutputStream os) throws IOException;

    protected abstract void onDataReceived(byte[] data, int length, int offset, OutputStream os)
            throws IOException;

    @Override
    protected final void writeInitialCommand(OutputStream out) throws IOException {
        onConnected(out);
    }

    @Override
    protected final void handleReceived(byte[] buffer, int size, int offset, OutputStream out)
            throws IOException {
        // The arguments keep their order, so size arrives as the length parameter.
        onDataReceived(buffer, size, offset, out);
    }

    /**
     * Redeclares the base listener's two methods unchanged, so an implementation of this interface
     * also fits wherever the base Listener is expected.
     */
    public interface Listener extends com.welritor.ble.device.BaseDeviceSession.Listener {
        @Override
        void onMessage(String message);

        @Override
        void onConnectionChanged(boolean connected);
    }
}
