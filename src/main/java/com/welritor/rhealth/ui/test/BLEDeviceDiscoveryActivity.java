/*
 * Test screen that lists Bluetooth devices found by the inherited discovery logic and opens a
 * session to a row when it is tapped. DeviceDiscoveryActivity runs the scan and reports through
 * showDevices, onScanFinished and showError, which fill the RecyclerView adapter or show toasts. A
 * tap stops scanning and passes the device to a worker thread. There, the code from
 * DeviceTypeResolver decides which device class is built and connected through the single
 * BleSession held in bleClient. That session is created at the end of onCreate and closed in
 * onDestroy.
 */
package com.welritor.rhealth.ui.test;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.welritor.android.rx.rxbinding.RxViewAction;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.ble.device.BleSession;
import com.welritor.ble.device.DeviceTypeResolver;
import com.welritor.ble.device.cms50d.ContecCms50dDevice;
import com.welritor.ble.device.cmssxt.ContecCmssxtDevice;
import com.welritor.ble.device.contec08a.Contec08aDevice;
import com.welritor.ble.pm10.ContecPm10Session;
import com.welritor.rhealth.R;
import com.welritor.rhealth.library.ui.activity.DeviceDiscoveryActivity;
import com.welritor.rhealth.ui.components.ToastCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.functions.Action1;

public class BLEDeviceDiscoveryActivity extends DeviceDiscoveryActivity {

    private DeviceAdapter adapter;
    /**
     * One session is shared by every connection attempt, and each attempt closes and reopens it
     * before connecting.
     */
    private BleSession bleClient;

    @Override
    protected List<BluetoothDevice> toDeviceList(HashMap<String, BluetoothDevice> hash) {
        // Keeps the parent's map-to-list conversion unchanged.
        return super.toDeviceList(hash);
    }

    /**
     * Resolver codes 100, 200, 300 and 400 each map to one device class, and any other code is
     * ignored. Each branch closes the session, waits 2 s, reopens it and connects, on a worker
     * thread so the screen is not blocked for those 2 s.
     */
    protected void connectDevice(final BluetoothDevice device) {
        String deviceName = device.getName();
        Toast.makeText(getApplicationContext(), deviceName, Toast.LENGTH_LONG).show();
        // The toast and stopScanning run on the calling thread before the worker starts, so
        // scanning has already stopped by the time the session is touched.
        stopScanning();
        new Thread(new Runnable() {
            @Override
            public void run() {
                openSession(device);
            }
        }).start();
    }

    private void openSession(BluetoothDevice device) {
        // resolve is called again for each branch, so a code that matches none is looked up four
        // times.
        if (DeviceTypeResolver.resolve(device) == 100) {
            if (bleClient != null) {
                bleClient.close();
            }
            try {
                // The sleep happens on the worker thread. An interrupt only prints the trace, and
                // the connection still goes ahead.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            bleClient.open();

            final Contec08aDevice contecDevice = new Contec08aDevice(this, device, new Contec08aDevice.Callback() {
                @Override
                public void onResult(Object o) {

                }

                @Override
                public void onMessage(String s) {

                }

                @Override
                public void onConnectionChanged(boolean b) {

                }
            });
            bleClient.connect(contecDevice);
        } else if (DeviceTypeResolver.resolve(device) == 200) {
            if (bleClient != null) {
                bleClient.close();
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            bleClient.open();

            final ContecCmssxtDevice contecDevice = new ContecCmssxtDevice(this, device, new ContecCmssxtDevice.Callback() {
                @Override
                public void onResult(Object o) {

                }

                @Override
                public void onMessage(String s) {

                }

                @Override
                public void onConnectionChanged(boolean b) {

                }
            });
            bleClient.connect(contecDevice);
        } else if (DeviceTypeResolver.resolve(device) == 300) {
            if (bleClient != null) {
                bleClient.close();
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            bleClient.open();

            // Code 300 builds a session object instead of a device, with a DataListener that has
            // no onResult, and passes it to the same connect call.
            final ContecPm10Session contecDevice = new ContecPm10Session(this, device, new ContecPm10Session.DataListener() {
                @Override
                public void onMessage(String s) {

                }

                @Override
                public void onConnectionChanged(boolean b) {

                }
            });
            bleClient.connect(contecDevice);
        } else if (DeviceTypeResolver.resolve(device) == 400) {
            if (bleClient != null) {
                bleClient.close();
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            bleClient.open();

            final ContecCms50dDevice contecDevice = new ContecCms50dDevice(this, device, new ContecCms50dDevice.Callback() {

                @Override
                public void onMessage(String s) {

                }

                @Override
                public void onConnectionChanged(boolean b) {

                }
            });
            bleClient.connect(contecDevice);
        }
    }

    @Override
    protected void showError(String message) {
        ToastCell.toast(this, message);
    }

    @Override
    protected void showDevices(List<BluetoothDevice> devices) {
        // Each new scan result list replaces everything the adapter shows.
        adapter.setDevices(devices);
    }

    @Override
    protected void onScanningChanged(boolean isScanning) {

    }

    @Override
    protected void onScanFinished() {
        // Redraws the rows and shows a completion toast once the inherited scan ends.
        adapter.notifyDataSetChanged();
        ToastCell.toast(this, "搜索完成");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Vertical layout with the action bar on top and the RecyclerView filling the rest.
        final ActionBarLayout.LinearLayoutContainer layout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar bar = new ActionBar(this);
        layout.addView(bar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        RecyclerView recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        layout.addView(recyclerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        setContentView(layout, bar);
        bar.setTitle("Contec Test");
        // The adapter has to exist before startScanning, because scan results arrive through
        // showDevices, which writes into it.
        recyclerView.setAdapter(adapter = new DeviceAdapter());

        initBluetooth();
        startScanning();

        bleClient = new BleSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onCreate reached the line that
        // creates the session.
        if (bleClient != null) {
            bleClient.close();
        }
    }

    class DeviceAdapter extends RecyclerView.Adapter<DeviceViewHolder> {

        /**
         * The adapter keeps its own list. setDevices copies entries into it, so the caller's list
         * can change without affecting the rows.
         */
        private final List<BluetoothDevice> devices = new ArrayList<>();

        public void setDevices(List<BluetoothDevice> devices) {
            this.devices.clear();
            // A null or empty input leaves the list empty but still refreshes, which clears every
            // row.
            if ((devices != null) && (devices.size() > 0)) {
                this.devices.addAll(devices);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }

        @Override
        public void onBindViewHolder(DeviceViewHolder holder, final int position) {
            TextSettingsCell cell = (TextSettingsCell) holder.itemView;
            BluetoothDevice device = devices.get(position);
            cell.setTextAndValue(device.getName(), device.getAddress(), true);
            // A subscription is made on every bind. The position captured here is used to look up
            // the device when the click fires.
            RxViewAction.clickNoDouble(cell)
                    .subscribe(new Action1<Object>() {
                        @Override
                        public void call(Object o) {
                            BLEDeviceDiscoveryActivity.this.connectDevice(devices.get(position));
                        }
                    });
        }

        @Override
        public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each row is a full-width TextSettingsCell showing the device name with its address
            // as the value.
            TextSettingsCell cell = new TextSettingsCell(parent.getContext());
            cell.setBackgroundResource(R.drawable.list_selector);
            cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new DeviceViewHolder(cell);
        }
    }

    /**
     * Only wraps the cell view, since all binding happens in the adapter.
     */
    static class DeviceViewHolder extends RecyclerView.ViewHolder {

        public DeviceViewHolder(View itemView) {
            super(itemView);
        }
    }
}
