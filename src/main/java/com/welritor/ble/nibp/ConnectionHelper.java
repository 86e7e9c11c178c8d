package com.welritor.ble.nibp;

import com.welritor.ble.data.PropertyBag;
import com.welritor.ble.device.contec08a.Contec08aDevice;

import java.util.List;

/**
 * Takes what a Contec08aDevice session delivers (on the UI thread) into the store and on to the
 * listener.
 */
public class ConnectionHelper implements Contec08aDevice.Callback {
    private final DeviceStore store;
    private final DeviceListener listener;

    public ConnectionHelper(DeviceStore store, DeviceListener listener) {
        this.store = store;
        this.listener = listener;
    }

    @Override
    public void onResult(Object result) {
        @SuppressWarnings("unchecked")
        List<PropertyBag> records = (List<PropertyBag>) result;
        store.setRecords(records);
        listener.onDeviceRecords(records);
    }

    @Override
    public void onMessage(String message) {
        listener.onDeviceMessage(message);
    }
}
