/*
 * Searches for Bluetooth devices for a subclass, which gets results and state through abstract
 * callbacks. startScanning checks the adapter, marks the search as scanning and starts an LE scan
 * with a 20-second timeout. Devices from that scan and from classic discovery broadcasts are
 * merged into the devices map on the main thread, and each merge calls onDevicesUpdated. At the
 * timeout the search ends, or, when isBleMode returns true, goes on through a discoverability
 * request into classic discovery. initBluetooth must run first, as it sets the adapter and
 * registers the receiver that onDestroy unregisters.
 */
package com.welritor.rhealth.library.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.welritor.android.rx.RxObservable;
import com.welritor.rhealth.library.ui.base.DarkActionBarActivity;

import java.util.HashMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 搜索蓝牙设备Activity
 */

public abstract class DeviceDiscoveryBaseActivity extends DarkActionBarActivity {

    /**
     * Null until initBluetooth runs, and also null on a device without Bluetooth, which
     * checkBluetoothEnabled reports through showError.
     */
    private BluetoothAdapter bluetoothAdapter = null;

    /**
     * Holds only the scan timeout, which stopScanning and onDestroy drop by removing all its
     * callbacks.
     */
    private final Handler handler = new Handler();
    /**
     * Keyed by device address; this class writes it only on the main thread, and subclasses read
     * it to build their list.
     */
    protected final HashMap<String, BluetoothDevice> devices = new HashMap<>();
    private boolean scanning;


    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            onDeviceFound("BLE", device);
        }
    };

    /**
     * Devices are keyed by hardware address, so a device reported again replaces its earlier entry
     * instead of adding a duplicate. The put and the count run on the main thread, and any
     * error goes to showError.
     */
    private void onDeviceFound(final String type, final BluetoothDevice device) {
        RxObservable.just(device)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<BluetoothDevice, Integer>() {
                    @Override
                    public Integer call(BluetoothDevice bluetoothDevice) {
                        String address = bluetoothDevice.getAddress();
                        devices.put(address, bluetoothDevice);
                        Log.e(type + "->find ble device " + bluetoothDevice.getName() + " ** " + devices.size(), address);
                        return devices.size();
                    }
                })
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        if (integer > 0) {
                            onDevicesUpdated();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showError(throwable.getMessage());
                    }
                });

    }

    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // When discovery finds a device
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Get the BluetoothDevice object from the Intent
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Classic results without a name are dropped, while LE results are added whether
                // or not they have a name.
                if (!TextUtils.isEmpty(device.getName())) {
                    onDeviceFound("CLASSIC", device);
                }

                // When discovery is finished
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Ends the state that the discoverability path left set, since that path stopped
                // the LE scan without clearing scanning.
                setScanning(false);
                onScanFinished();
            }
        }
    };

    /**
     * With updateState false the LE scan stops but scanning stays true, for the case where classic
     * discovery is still to follow.
     */
    private void stopScan(boolean updateState) {
        if (updateState) {
            setScanning(false);
        }
        bluetoothAdapter.stopLeScan(leScanCallback);
    }

    /**
     * The posted runnable reads the field when it runs, not the argument, so two quick changes may
     * both report the latest value.
     */
    private synchronized void setScanning(boolean scanning) {
        this.scanning = scanning;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onScanningChanged(DeviceDiscoveryBaseActivity.this.scanning);
            }
        });
    }

    private boolean checkBluetoothEnabled() {
        if (bluetoothAdapter == null) {
            showError("蓝牙不可用");
        } else if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 1002: onActivityResult calls startScanning again only if the user
            // enabled Bluetooth.
            startActivityForResult(enableIntent, 1002);
        } else {
            return true;
        }
        return false;
    }

    private void startScan() {
        // Timeout 20000 ms after the LE scan starts. With isBleMode false, stopScan(true) clears
        // scanning and onScanFinished is called. With it true, the LE scan stops with scanning
        // still true and a discoverability request follows.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean ble = isBleMode();
                stopScan(!ble);
                if (ble) {
                    requestDiscoverable();
                } else {
                    onScanFinished();
                }
            }
        }, 20000);
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    private void requestDiscoverable() {
        Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        // Asks for 300 seconds of discoverability under request code 1001.
        discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
        startActivityForResult(discoverableIntent, 1001);
    }

    private void startClassicDiscovery() {
        bluetoothAdapter.startDiscovery();
    }

    protected abstract void onDevicesUpdated();

    protected abstract void showError(String errorMessage);

    protected abstract void onScanningChanged(boolean scanning);


    protected void initBluetooth() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        // The receiver acts only on ACTION_FOUND and ACTION_DISCOVERY_FINISHED; the other
        // registered actions are ignored.
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

        registerReceiver(discoveryReceiver, filter);
    }

    protected void stopScanning() {
        // Does nothing unless scanning is true; otherwise it drops the timeout, cancels classic
        // discovery, stops the LE scan and clears the state.
        if (scanning) {
            handler.removeCallbacksAndMessages(null);
            bluetoothAdapter.cancelDiscovery();
            stopScan(true);
        }
    }

    protected void startScanning() {
        // When Bluetooth is off nothing starts now; the result of the enable request may call this
        // method again.
        if (checkBluetoothEnabled()) {
            setScanning(true);
            startScan();
        }
    }

    protected abstract void onScanFinished();

    /**
     * Return true to follow the LE scan with classic discovery instead of ending the search at the
     * timeout.
     */
    protected boolean isBleMode() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                startScanning();
            }
        } else if (requestCode == 1001) {
            // Classic discovery starts whatever the user answered to the discoverability request.
            startClassicDiscovery();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (scanning) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
        unregisterReceiver(discoveryReceiver);
        super.onDestroy();
    }
}
