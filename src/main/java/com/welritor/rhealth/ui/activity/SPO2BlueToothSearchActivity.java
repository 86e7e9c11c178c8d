/*
 * Scans for Bluetooth devices for SPO2 measurement and lets the user pick one. onCreate builds the
 * layout in code: a header, a progress area and a device list. It then calls initBluetooth and
 * startScanning on the io scheduler. Each batch passed to showDevices is filtered and merged into
 * DeviceAdapter without duplicates, and onScanFinished hides the progress area. Tapping a device
 * stops scanning, saves a DeviceEntity of type "MEASURE_SPO2", posts deviceSelected with the
 * device through NotificationCenter2 and closes the screen.
 */
package com.welritor.rhealth.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.rx.RxObservable;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;
import com.welritor.rhealth.device.DeviceManager;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.library.ui.activity.DeviceDiscoveryActivity;
import com.welritor.rhealth.library.ui.cell.IconTextActionCell;
import com.welritor.rhealth.ui.cell.DeviceHeadCell;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class SPO2BlueToothSearchActivity extends DeviceDiscoveryActivity {
    private LinearLayout contentLayout;
    private DeviceAdapter adapter;
    /**
     * Set in onDestroy so that onScanFinished skips its toast once the screen is gone;
     * checkBluetoothEnabled clears it at creation.
     */
    private boolean destroyed;

    private void checkBluetoothEnabled() {
        // Only resets the destroyed flag; no Bluetooth state is checked here.
        destroyed = false;
    }

    /**
     * Errors are not shown on this screen.
     */
    @Override
    protected void showError(String errorMessage) {
    }

    @Override
    protected void showDevices(List<BluetoothDevice> devices) {
        adapter.addDevices(devices);
    }

    /**
     * Scanning-state changes are ignored here; the progress area is hidden only in onScanFinished.
     */
    @Override
    protected void onScanningChanged(boolean scanning) {

    }

    @Override
    protected void onScanFinished() {
        // Hides the spinner and the scanning tip together, since both live in contentLayout; the
        // device list stays visible.
        contentLayout.setVisibility(View.GONE);
        if (!destroyed) {
            Toast.makeText(this, "搜索完成", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkBluetoothEnabled();

        ActionBarLayout.LinearLayoutContainer root = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("设备搜索");
        root.addView(actionBar);
        root.setBackgroundColor(0xfff0f0f0);
        // setContentView is handed both the root and the action bar, which was also added as the
        // root's first child.
        setContentView(root, actionBar);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                }
            }
        });

        DeviceHeadCell headCell = new DeviceHeadCell(this);
        headCell.setDeviceIcon(R.drawable.device_bp);
        root.addView(headCell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 180));


        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundResource(R.drawable.corner_background);
        root.addView(contentLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 8, 8, 0));

        ProgressBar progressBar = new ProgressBar(this);
        contentLayout.addView(progressBar, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 8, 8, 8, 8));

        TextView tipTextView = new TextView(this);
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tipTextView.setTextColor(getResources().getColor(R.color.md_grey_700));
        tipTextView.setText("正在扫描设备...");
        contentLayout.addView(tipTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 8, 0, 8, 8));

        ListView listView = new ListView(this);
        adapter = new DeviceAdapter();
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setDividerHeight(AndroidUtilities.dp(8));
        root.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 8, 8, 8, 8));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Scanning stops first. The device is then turned into a DeviceEntity with the
                // same type key used for filtering, saved, and announced with the raw device
                // before the screen finishes.
                stopScanning();
                BluetoothDevice device = (BluetoothDevice) adapter.getItem(position);
                DeviceEntity deviceEntity = DeviceManager.getInstance().createDeviceEntity("MEASURE_SPO2", device);
                DeviceManager.getInstance().saveDevice(deviceEntity);
                NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.deviceSelected, device);
                finish();
            }
        });
        // initBluetooth and startScanning run on an io thread instead of the UI thread. The
        // adapter and views that showDevices and onScanFinished use are all created above, before
        // this starts.
        RxObservable.just(null)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        initBluetooth();
                        startScanning();
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;

    }

    private class DeviceAdapter extends BaseAdapter {
        /**
         * Devices kept in the order they were first seen; nothing removes entries while the screen
         * is open.
         */
        private List<BluetoothDevice> devices = new ArrayList<>();

        public DeviceAdapter() {
        }


        public void addDevices(List<BluetoothDevice> deviceList) {
            // A null or empty batch is ignored. A device is kept only if its DeviceEntity reports
            // useContecBLE and it is not already listed, where contains uses BluetoothDevice
            // equality by hardware address. notifyDataSetChanged runs once per batch and only when
            // something was added.
            if (deviceList != null && deviceList.size() > 0) {
                boolean newDevice = false;
                for (BluetoothDevice device : deviceList) {
                    DeviceEntity deviceEntity = DeviceManager.getInstance().createDeviceEntity("MEASURE_SPO2", device);
                    if (deviceEntity.useContecBLE()&&!devices.contains(device)) {
                        devices.add(device);
                        newDevice = true;
                    }
                }
                if (newDevice) {
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since the list only grows by appending.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // New cells use the application context; recycled cells are reused, so the
                // background, title and icon are set again on every call.
                convertView = new IconTextActionCell(getApplicationContext());
            }
            IconTextActionCell cell = (IconTextActionCell) convertView;
            cell.setBackgroundResource(R.drawable.corner_background);
            BluetoothDevice device = (BluetoothDevice) getItem(position);
            // The title comes from a fresh DeviceEntity created for the device on each bind.
            cell.setTitle(DeviceManager.getInstance().createDeviceEntity("MEASURE_SPO2", device).getName());
            cell.setIcon(R.drawable.icon_bp_48);
            return convertView;
        }
    }
}
