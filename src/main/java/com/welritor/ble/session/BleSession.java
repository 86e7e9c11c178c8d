/*
 * Gives com.welritor.ble.device.BleSession extra names. initialize opens the session, start
 * connects the given session, and release and disconnect both close it, so the two ending calls do
 * the same thing.
 */
package com.welritor.ble.session;

import android.content.Context;

import com.welritor.ble.device.BaseDeviceSession;

/**
 * com.welritor.ble.device.BleSession under the names the measure screens use.
 */
public class BleSession extends com.welritor.ble.device.BleSession {

    public BleSession(Context context) {
        super(context);
    }

    public void initialize() {
        open();
    }

    public void start(BaseDeviceSession session) {
        connect(session);
    }

    public void release() {
        close();
    }

    public void disconnect() {
        close();
    }
}
