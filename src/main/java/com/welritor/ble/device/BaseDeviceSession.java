package com.welritor.ble.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One device's side of a byte link that BleSession runs: the session writes its first command
 * once the link is up, then is handed every block of bytes read, with the stream for replies.
 * Link state reaches onMessage with one of the STATE_ codes.
 */
public abstract class BaseDeviceSession {
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_FAILED = 3;
    public static final int STATE_CLOSED = 4;

    private final Context context;
    private final BluetoothDevice device;

    protected BaseDeviceSession(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    public Context getContext() {
        return context;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    protected abstract void onMessage(int type, String message);

    protected abstract void writeInitialCommand(OutputStream out) throws IOException;

    /**
     * Called on the link's reader thread; buffer holds size valid bytes from index offset.
     */
    protected abstract void handleReceived(byte[] buffer, int size, int offset, OutputStream out)
            throws IOException;

    /**
     * Callbacks of a device session, all optional. Status text is handed on to onMessage.
     */
    public interface Listener {
        default void onStatusMessage(String message) {
            onMessage(message);
        }

        default void onLoadingChanged(boolean loading) {
        }

        default void onStateChanged(boolean connected) {
        }

        default void onError(String error) {
        }

        default void onMessage(String message) {
        }

        default void onConnectionChanged(boolean connected) {
        }
    }
}
