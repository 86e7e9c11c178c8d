/*
 * Runs a session with the Contec 08A blood-pressure monitor. The constructor creates one
 * BleSession, open starts it, connect gives it a new Contec08aDevice for the chosen Bluetooth
 * device, and close ends it. Each connect reports through the same helper, so readings and
 * messages from every connection go to one store and one listener.
 */
package com.welritor.ble.nibp;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.welritor.ble.device.BleSession;
import com.welritor.ble.device.contec08a.Contec08aDevice;

/**
 * Connects the Contec blood-pressure monitor (08A) through a BleSession and hands its readings
 * to the ConnectionHelper.
 */
public class ContecManager {
    private final Context context;
    private final ConnectionHelper helper;
    private final BleSession session;

    public ContecManager(Context context, ConnectionHelper helper) {
        this.context = context;
        this.helper = helper;
        this.session = new BleSession(context);
    }

    public void open() {
        session.open();
    }

    public void connect(BluetoothDevice device) {
        session.connect(new Contec08aDevice(context, device, helper));
    }

    public void close() {
        session.close();
    }
}
