/*
 * Test screen that gathers nearby Bluetooth devices from three sources: paired devices, a 20 s LE
 * scan and classic discovery broadcasts. It lists them in a dialog and connects the chosen one
 * through a ContecManager. The scan button first asks for coarse location permission and checks
 * that Bluetooth is on. If Bluetooth is off, the enable request comes back through
 * onActivityResult, which then starts the same load-and-scan path. The manager is built in onStart
 * from the ConnectionHelper made in onCreate. onDestroy tears down the receiver, pending handler
 * tasks, the manager and the static socket.
 */
package com.welritor.rhealth.ui.test;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.welritor.android.rx.permissions.RxPermissions;
import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.ble.device.contec08a.Contec08aDevice;
import com.welritor.ble.nibp.ConnectionHelper;
import com.welritor.ble.nibp.ContecManager;
import com.welritor.ble.nibp.DeviceConstants;
import com.welritor.ble.nibp.DeviceListener;
import com.welritor.ble.nibp.DeviceStore;
import com.welritor.rhealth.R;
import com.welritor.rhealth.library.ui.base.DarkActionBarActivity;
import com.welritor.rhealth.ui.components.ToastCell;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import rx.functions.Action1;

public class ContecTestActivity extends DarkActionBarActivity implements DeviceListener {

    /**
     * Static, so it outlives any single instance. onDestroy closes it when it is set.
     */
    public static BluetoothSocket socket;

    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * The map keeps the latest device object for each address. The list below keeps addresses in
     * first-seen order without duplicates, and the dialog's indices refer to that list.
     */
    private final HashMap<String, BluetoothDevice> devicesByAddress = new HashMap<String, BluetoothDevice>();
    private final List<String> addresses = new ArrayList<String>();
    private boolean scanning;
    private final Handler handler = new Handler();
    /**
     * Posted by setScanning to end the LE scan after its timeout.
     */
    private final Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };
    private Contec08aDevice connector;
    private ContecManager contecManager;
    private View measureResultView;
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // LE results arrive off the main thread, so storing the device is posted to the UI
            // thread and the map and list are updated there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rememberDevice(device);
                }
            });
        }
    };

    private BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundle = intent.getExtras();
            // Every extra of every registered broadcast is logged, including actions that are
            // otherwise ignored.
            Object[] list = bundle.keySet().toArray();
            for (int i = 0; i < list.length; i++) {
                String key = list[i].toString();
                String value = String.valueOf(bundle.get(key));
                Log.e(key, value);
            }
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Uses the same name filter as connectDevice, so only matching devices found by
                // classic discovery are stored.
                if (device.getName() != null && (device.getName().contains("NIBP03") || device.getName().equals(DeviceConstants.DEVICE_NAME))) {
                    Log.e("---------", "-----------");
                    rememberDevice(device);
                }
            }
        }

    };
    /**
     * Passed into the ConnectionHelper built in onCreate.
     */
    public DeviceStore deviceStore = new DeviceStore();
    public int[] unusedInts = new int[0];
    private ConnectionHelper connectionHelper;

    private void createConnector() {
        // Needs connectionHelper, which onCreate sets before onStart runs.
        contecManager = new ContecManager(this, connectionHelper);
    }

    private void rememberDevice(BluetoothDevice device) {
        final String address = device.getAddress();
        devicesByAddress.put(address, device);
        if (!addresses.contains(address)) {
            addresses.add(address);
        }
    }

    private void setScanning(boolean scanning) {
        if (scanning) {
            try {
                UUID mUuid = UUID.fromString("49535343-FE7D-4AE5-8FA9-9fafd205e455");
            } catch (Exception e) {
                e.printStackTrace();
            }

            needShowProgress("正在扫描周边设备...");
            // The old timer is removed first, so repeated starts end the scan 20000 ms after the
            // latest start rather than the first.
            handler.removeCallbacks(stopScanRunnable);
            handler.postDelayed(stopScanRunnable, 20000);
            this.scanning = true;
            bluetoothAdapter.startLeScan(leScanCallback);
        } else {
            stopScan();
        }

    }

    /**
     * Only names containing "NIBP03" or equal to DeviceConstants.DEVICE_NAME connect, and any
     * other device is ignored. The manager is closed, then reopened 2 s later without blocking
     * the calling thread.
     */
    private void connectDevice(BluetoothDevice device) {
        // devices found by the LE scan may have no name
        if (device.getName() != null && (device.getName().contains("NIBP03") || device.getName().equals(DeviceConstants.DEVICE_NAME))) {
            Log.e("---------", "-----------");
            // Closing before the delayed reopen gives the previous connection time to drop before
            // the new one opens.
            if (contecManager != null) {
                contecManager.close();
            }
            final BluetoothDevice target = device;
            // The delay runs on the main-thread handler. onDestroy clears it if the screen closes
            // before the 2 s pass.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    contecManager.open();
                    contecManager.connect(target);
                }
            }, 2000);
        }
    }

    private boolean checkBluetoothEnabled() {
        // Returns true only when an adapter exists and is enabled. Otherwise it shows a warning or
        // asks the system to enable Bluetooth with request code 2, which onActivityResult handles.
        if (bluetoothAdapter == null) {
            ToastCell.toast(this, "Bluetooth is not available");
        } else if (!bluetoothAdapter.isEnabled()) {
            Intent enableBluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBluetoothIntent, 2);
        } else {
            return true;
        }
        return false;
    }

    private void showDeviceDialog() {
        // Row i is built from addresses entry i, so the tapped index maps straight back to that
        // address. A null name is printed as the text "null".
        CharSequence[] items = new CharSequence[addresses.size()];
        for (int i = 0; i < addresses.size(); i++) {
            items[i] = devicesByAddress.get(addresses.get(i)).getName() + " - " + addresses.get(i);
        }
        AlertDialog builder = new AlertDialog.Builder(this)
                .setTitle("蓝牙设备")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BluetoothDevice device = devicesByAddress.get(addresses.get(which));
                        connectDevice(device);
                    }
                })
                .create();
        builder.show();
    }

    private void connectAll() {
    }

    private void loadBondedDevices() {
        // Paired devices are stored before any scan result arrives, and then the LE scan starts.
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        if (bondedDevices.size() > 0) {
            for (BluetoothDevice device : bondedDevices) {
                rememberDevice(device);
            }
        }
        setScanning(true);
    }

    private void stopScan() {
        // Works without an adapter, because onPause calls this path even when Bluetooth was never
        // available.
        needHideProgress();
        scanning = false;
        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 is the enable request from checkBluetoothEnabled, and a refusal leaves the scan
        // unstarted. Code 1 starts classic discovery, whose results come in through
        // discoveryReceiver.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                loadBondedDevices();
            }
        } else if (requestCode == 1) {
            bluetoothAdapter.startDiscovery();
            needShowProgress("正在搜索周边设备...");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectionHelper = new ConnectionHelper(deviceStore, this);
        setContentView(R.layout.test_activity_contec, R.id.action_bar);
        getMyActionBar().setTitle("Contec Test");
        RxViewAction.clickNoDouble(findViewById(R.id.scan_device)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                // Permission is requested on every tap. Only a granted permission together with
                // enabled Bluetooth leads to loadBondedDevices.
                RxPermissions.getInstance(ContecTestActivity.this)
                        .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean isGrant) {
                                if (isGrant) {
                                    if (checkBluetoothEnabled()) {
                                        loadBondedDevices();
                                    }
                                } else {
                                    ToastCell.toast(ContecTestActivity.this, "蓝牙权限被禁");
                                }
                            }
                        });
            }
        });

        RxViewAction.clickNoDouble(findViewById(R.id.show_devices)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                showDeviceDialog();
            }
        });
        RxViewAction.clickNoDouble(findViewById(R.id.connect_devices)).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                connectAll();
            }
        });
        measureResultView = findViewById(R.id.get_device_measure_result);
        // Hidden from the start, so its click handler cannot be reached from the screen.
        measureResultView.setVisibility(View.GONE);
        RxViewAction.clickNoDouble(measureResultView).subscribe(new Action1<Object>() {
            @Override
            public void call(Object o) {
                if (connector != null) {
                }
            }
        });
        // Returns null on a device without Bluetooth, and checkBluetoothEnabled reports that case.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filterFound = new IntentFilter();
        filterFound.addAction(BluetoothDevice.ACTION_FOUND);
        filterFound.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filterFound.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filterFound.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Four actions are registered, but only ACTION_FOUND adds devices; the other three are
        // only logged.
        registerReceiver(discoveryReceiver, filterFound);
    }

    @Override
    protected void onDestroy() {
        if (connector != null) {
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(discoveryReceiver);
        // Drops the pending stop-scan timer and any delayed connect, so neither runs after the
        // screen is gone.
        handler.removeCallbacksAndMessages(null);
        if (contecManager != null) {
            contecManager.close();
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the LE scan and hides its progress indicator.
        setScanning(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Built only once, so returning to the screen keeps the existing manager and its
        // connection.
        if (contecManager == null) {
            createConnector();
        }
    }

}
