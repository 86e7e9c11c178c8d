/*
 * Runs a Bluetooth scan for weighing scales and lets the user pick one. onCreate builds the action
 * bar, a header, a progress panel and a list, then runs initBluetooth and startScanning on a new
 * thread. The inherited scan callbacks pass found devices through showDevices into
 * DeviceListAdapter, and onScanFinished swaps the progress panel for a refresh item that starts
 * another scan. Tapping a row builds a MEASURE_WEIGHT DeviceEntity, saves it through DeviceManager
 * and calls finish, which stops scanning on an IO thread. The destroyed flag is cleared in
 * onCreate and set in onDestroy, and it keeps the completion toast from showing once the activity
 * is gone.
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
import com.welritor.android.ui.ActionBar.ActionBarMenuItem;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.rhealth.R;
import com.welritor.rhealth.device.DeviceManager;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.library.ui.activity.DeviceDiscoveryActivity;
import com.welritor.rhealth.library.ui.cell.PersonCell;
import com.welritor.rhealth.ui.cell.DeviceHeadCell;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Discovery screen for weighing devices. It lists found devices whose entity reports
 * useDrarebexBLE; tapping one saves it and closes the screen.
 */
public class WeightBlueToothSearchActivity extends DeviceDiscoveryActivity {

    /**
     * Created in onCreate before the scan is started, so showDevices always has an adapter to pass
     * results to.
     */
    private DeviceListAdapter deviceAdapter;
    /**
     * Refresh menu item with id 0. It is hidden while a scan runs and shown again in
     * onScanFinished.
     */
    private ActionBarMenuItem refreshItem;

    /**
     * Holds the spinner and the "scanning" text. It is visible while a scan runs and gone once the
     * scan finishes.
     */
    private LinearLayout scanLayout;

    /**
     * Set in onDestroy. onScanFinished reads it so that a scan callback arriving after destruction
     * shows no toast.
     */
    private boolean destroyed;

    /**
     * Called first in onCreate. It resets the destroyed flag for this instance.
     */
    private void checkBluetoothEnabled() {
        destroyed = false;
    }

    @Override
    protected void showError(String error) {

    }

    @Override
    protected void showDevices(List<BluetoothDevice> bluetoothDevices) {
        // Each batch goes to the adapter, which moves filtering and deduplication onto the main
        // thread, so the caller's thread does not matter here.
        deviceAdapter.loadDevices(bluetoothDevices);
    }

    @Override
    protected void onScanningChanged(boolean scanning) {

    }

    @Override
    protected void onScanFinished() {
        // Swaps the progress panel for the refresh item so the user can start a new scan from the
        // menu.
        scanLayout.setVisibility(View.GONE);
        refreshItem.setVisibility(View.VISIBLE);
        if (!destroyed) {
            // The "search finished" toast shows only while the activity has not been destroyed.
            Toast.makeText(WeightBlueToothSearchActivity.this, "搜索完成", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // stopScanning is posted to an IO thread after super.finish(), so closing the screen does
        // not wait for the scan to stop.
        RxObservable.just(null)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        stopScanning();
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkBluetoothEnabled();

        ActionBarLayout.LinearLayoutContainer actionBarLayout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar mActionBar = new ActionBar(this);
        mActionBar.setTitle("设备搜索");
        actionBarLayout.addView(mActionBar);
        actionBarLayout.setBackgroundColor(0xFFF0F0F0);

        setContentView(actionBarLayout, mActionBar);
        refreshItem = mActionBar.createMenu().addItem(0, R.drawable.ic_refresh_white_24dp);
        // Hidden at first because onCreate starts a scan right away. The item reappears when that
        // scan finishes.
        refreshItem.setVisibility(View.INVISIBLE);
        mActionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int menuId) {
                super.onItemClick(menuId);
                // menuId -1 closes the screen. Id 0 is the refresh item created above: it reverses
                // the visibility swap made in onScanFinished and scans again.
                if (menuId == -1) {
                    finish();
                } else if (menuId == 0) {
                    refreshItem.setVisibility(View.INVISIBLE);
                    scanLayout.setVisibility(View.VISIBLE);
                    startScanning();
                }
            }
        });

        DeviceHeadCell headCell = new DeviceHeadCell(this);
        headCell.setDeviceIcon(R.drawable.drarebex);
        actionBarLayout.addView(headCell, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                180));

        // Visible from the start because the first scan begins at the end of onCreate.
        scanLayout = new LinearLayout(this);
        scanLayout.setOrientation(LinearLayout.VERTICAL);
        scanLayout.setBackgroundResource(R.drawable.corner_background);
        actionBarLayout.addView(scanLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 8, 8, 8, 0));
        ProgressBar progressBar = new ProgressBar(this);
        scanLayout.addView(progressBar, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 8, 8, 8, 8));
        TextView textView = new TextView(this);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        textView.setTextColor(getResources().getColor(R.color.md_grey_700));
        textView.setText("正在扫描设备...");
        scanLayout.addView(textView, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER, 8, 0, 8, 8));

        ListView lv_device_list = new ListView(this);
        deviceAdapter = new DeviceListAdapter();
        lv_device_list.setAdapter(deviceAdapter);
        lv_device_list.setDivider(null);
        // The divider drawable is removed but its height is kept, leaving an 8dp gap between the
        // rounded rows.
        lv_device_list.setDividerHeight(AndroidUtilities.dp(8));

        actionBarLayout.addView(lv_device_list, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 8, 8, 8, 8));

        lv_device_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's device list, which only grows, so the tapped row
                // maps to the device it shows.
                BluetoothDevice device = (BluetoothDevice) deviceAdapter.getItem(position);
                // The entity is built the same way as in the filter and the row label. Here it is
                // saved as the chosen scale before the screen closes.
                DeviceEntity deviceEntity = DeviceManager.getInstance().createDeviceEntity("MEASURE_WEIGHT", device);
                DeviceManager.getInstance().saveDevice(deviceEntity);
                finish();
            }
        });

        /**
         * 启动扫描
         */
        RxObservable.just(null)
                .observeOn(Schedulers.newThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object event) {
                        // initBluetooth runs before startScanning, both off the main thread. They
                        // start only after the adapter and views above exist.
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

    /**
     * Holds only devices whose MEASURE_WEIGHT entity passes useDrarebexBLE. Devices stay in
     * discovery order, without duplicates, and none is ever removed.
     */
    private class DeviceListAdapter extends BaseAdapter {
        private List<BluetoothDevice> devices = new ArrayList<>();

        public DeviceListAdapter() {
        }

        /**
         * Filtering runs on the main thread, where the list is read, so overlapping batches cannot
         * add a device twice. notifyDataSetChanged is called only when a device was added.
         */
        public void loadDevices(final List<BluetoothDevice> deviceList) {
            RxObservable.just(null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<Object, Boolean>() {
                        @Override
                        public Boolean call(Object event) {
                            boolean isChanged = false;
                            // A null or empty batch leaves isChanged false, so the list is not
                            // redrawn.
                            if (deviceList != null && deviceList.size() > 0) {
                                for (BluetoothDevice device : deviceList) {
                                    DeviceEntity deviceEntity = DeviceManager.getInstance().createDeviceEntity("MEASURE_WEIGHT", device);
                                    if (deviceEntity.useDrarebexBLE()) {
                                        // contains relies on BluetoothDevice equality, which
                                        // compares hardware addresses, so a device reported in
                                        // several batches is listed once.
                                        if (!devices.contains(device)) {
                                            devices.add(device);
                                            isChanged = true;
                                        }
                                    }
                                }
                            }
                            return isChanged;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean isChanged) {
                            if (isChanged) {
                                notifyDataSetChanged();
                            }
                        }
                    });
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
            // The position also serves as the id; rows are only ever appended, so a row's id does
            // not change.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cellView = convertView;
            if (cellView == null) {
                // A row is created only when no recycled view is offered. The cast below relies on
                // every row being a PersonCell.
                cellView = new PersonCell(getApplicationContext());
            }
            PersonCell personCell = (PersonCell) cellView;
            BluetoothDevice device = (BluetoothDevice) getItem(position);
            // The row title is the name of the entity derived from the device; the subtitle is the
            // device's hardware address.
            personCell.bind(-1, DeviceManager.getInstance().createDeviceEntity("MEASURE_WEIGHT", device).getName(), device.getAddress(), true);

            personCell.setBackgroundResource(R.drawable.corner_background);

            return cellView;
        }
    }
}
