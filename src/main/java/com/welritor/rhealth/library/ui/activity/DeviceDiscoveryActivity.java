/*
 * Turns the device map kept by DeviceDiscoveryBaseActivity into a list for display. Each time the
 * base class reports an update, a copy of the map is converted off the main thread, and the
 * subclass's showDevices receives the list on the main thread. Scanning is stopped when the
 * activity is destroyed.
 */
package com.welritor.rhealth.library.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.welritor.android.rx.RxObservable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class DeviceDiscoveryActivity extends DeviceDiscoveryBaseActivity {

    /**
     * List order follows the HashMap's iteration order, not the order in which devices were found;
     * an empty map gives an empty list.
     */
    protected List<BluetoothDevice> toDeviceList(HashMap<String, BluetoothDevice> map) {
        List<BluetoothDevice> devices = new ArrayList<>();
        for (Map.Entry<String, BluetoothDevice> entry : map.entrySet()) {
            devices.add(entry.getValue());
        }
        return devices;
    }

    @Override
    protected void onDevicesUpdated() {
        // A snapshot of the map is converted on the computation scheduler. The resulting list is
        // handed to showDevices on the main thread.
        RxObservable.just(new HashMap<String, BluetoothDevice>(devices))
                .observeOn(Schedulers.computation())
                .map(new Func1<HashMap<String, BluetoothDevice>, List<BluetoothDevice>>() {
                    @Override
                    public List<BluetoothDevice> call(HashMap<String, BluetoothDevice> stringBluetoothDeviceHashMap) {
                        return toDeviceList(stringBluetoothDeviceHashMap);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<BluetoothDevice>>() {
                    @Override
                    public void call(List<BluetoothDevice> bluetoothDevices) {
                        showDevices(bluetoothDevices);
                    }
                });
    }

    protected abstract void showDevices(List<BluetoothDevice> devices);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the timeout, discovery and LE scan are stopped while
        // scanning is still true; the base onDestroy then skips its own stopLeScan.
        stopScanning();
        super.onDestroy();
    }

}
