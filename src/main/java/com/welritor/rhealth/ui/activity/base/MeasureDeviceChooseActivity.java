/*
 * Lets the user pick a measuring device, either from saved entries or from a fresh Bluetooth scan.
 * onCreate builds an action bar and a list, starts Bluetooth, then loads the saved devices for the
 * key given by checkBluetoothEnabled on the io scheduler. If any are found, they are listed with a
 * trailing "search" row. If none are found, the screen switches straight to the scan list and
 * starts scanning. Tapping the last row of either list clears earlier results and scans again.
 * Scan results arrive in showDevices, which rebuilds the nearby list and refreshes rescanAdapter.
 * Taps on device rows are not handled here.
 */
package com.welritor.rhealth.ui.activity.base;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welritor.android.rx.RxObservable;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.cells.TextSettingsCell;
import com.welritor.rhealth.device.DeviceManager;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.library.session.ThemeColors;
import com.welritor.rhealth.library.ui.activity.DeviceDiscoveryActivity;
import com.welritor.rhealth.library.ui.cell.PersonCell;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public abstract class MeasureDeviceChooseActivity extends DeviceDiscoveryActivity {
    private ListView deviceList;

    private SavedDeviceAdapter savedAdapter;
    /**
     * showDevices refreshes this adapter, so it is always assigned before startScanning is called.
     */
    private RescanDeviceAdapter rescanAdapter;
    /**
     * Saved entries for the device key, filled once from DeviceManager. SavedDeviceAdapter reads
     * this list.
     */
    private final List<DeviceEntity> savedDevices = new ArrayList<>();
    /**
     * Entities for the devices found by the current scan, rebuilt on each scan update.
     * RescanDeviceAdapter reads this list.
     */
    private final List<DeviceEntity> nearbyDevices = new ArrayList<>();
    private boolean showRescanOnly = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer containerView = new ActionBarLayout.LinearLayoutContainer(this);
        final ActionBar actionBar = new ActionBar(this);
        containerView.addView(actionBar, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(containerView, actionBar);
        deviceList = new ListView(this);
        containerView.addView(deviceList, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Scanning needs the adapter and the receiver that onDestroy unregisters.
        initBluetooth();
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last row of either list starts a new search on the nearby list.
                if (position == parent.getCount() - 1) {
                    showRescanOnly = true;
                    // The inherited found-device list and the entity list are both emptied, so a
                    // new scan starts with no rows from the old one.
                    devices.clear();
                    nearbyDevices.clear();
                    // The adapter is set before the scan starts, so the first scan result already
                    // has an adapter to notify.
                    deviceList.setAdapter(rescanAdapter = new RescanDeviceAdapter());
                    startScanning();
                }
            }
        });

        // checkBluetoothEnabled is called once, here on the main thread, and its value is the key
        // used for the saved-device lookup. Only the lookup runs on io.
        RxObservable.just(checkBluetoothEnabled()).observeOn(Schedulers.io()).map(new Func1<String, List<DeviceEntity>>() {
            @Override
            public List<DeviceEntity> call(String key) {
                return DeviceManager.getInstance().getDevicesByKey(key);
            }
        }).observeOn(AndroidSchedulers.mainThread()).map(new Func1<List<DeviceEntity>, Boolean>() {
            @Override
            public Boolean call(List<DeviceEntity> devices) {
                Boolean empty = false;
                if (devices.size() > 0) {
                    savedDevices.addAll(devices);
                    deviceList.setAdapter(savedAdapter = new SavedDeviceAdapter());
                } else {
                    empty = true;
                }
                return empty;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {

            @Override
            public void call(Boolean empty) {
                // With no saved devices the user sees the scan list directly, with an empty result
                // and only the rescan row.
                if (empty) {
                    showRescanOnly = true;
                    deviceList.setAdapter(rescanAdapter = new RescanDeviceAdapter());
                    startScanning();
                }
            }
        });
    }

    /**
     * Each update holds every device found so far, listed under the same key as the saved ones.
     */
    @Override
    protected void showDevices(List<BluetoothDevice> devices) {
        // Each update holds the full set found so far, so the list is replaced rather than
        // appended to.
        nearbyDevices.clear();
        for (BluetoothDevice device : devices) {
            nearbyDevices.add(DeviceManager.getInstance().createDeviceEntity(checkBluetoothEnabled(), device));
        }
        rescanAdapter.notifyDataSetChanged();
    }

    protected abstract String checkBluetoothEnabled();

    /**
     * Rows 0 to n-1 are saved devices and row n is the "search for new device" row. For example,
     * with 2 saved devices the count is 3, and position 2 has view type 1.
     */
    class SavedDeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return savedDevices.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            // Returns the position itself, not the entity.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == savedDevices.size()) {
                return 1;
            }
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            int viewType = getItemViewType(position);
            // Type 0 rows reuse a PersonCell showing the device name and address. -1 is passed as
            // the first argument.
            if (viewType == 0) {
                if (view == null) {
                    view = new PersonCell(MeasureDeviceChooseActivity.this);
                }
                PersonCell cell = (PersonCell) view;
                DeviceEntity device = savedDevices.get(position);
                cell.bind(-1, device.getName(), device.getDeviceAddress(), true);
            } else if (viewType == 1) {
                if (view == null) {
                    view = new TextSettingsCell(MeasureDeviceChooseActivity.this);
                }
                TextSettingsCell cell = (TextSettingsCell) view;
                cell.setTextColor(ThemeColors.textColor);
                cell.setText("点击搜索新设备...", true);
            }
            return view;
        }
    }

    /**
     * Has the same row layout as SavedDeviceAdapter, but over nearbyDevices and with a "search
     * again" label. Before any result the count is 1, so only the rescan row shows, and tapping it
     * restarts the scan.
     */
    class RescanDeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return nearbyDevices.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == nearbyDevices.size()) {
                return 1;
            }
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                if (view == null) {
                    view = new PersonCell(MeasureDeviceChooseActivity.this);
                }
                PersonCell cell = (PersonCell) view;
                DeviceEntity device = nearbyDevices.get(position);
                cell.bind(-1, device.getName(), device.getDeviceAddress(), true);
            } else if (viewType == 1) {
                if (view == null) {
                    view = new TextSettingsCell(MeasureDeviceChooseActivity.this);
                }
                TextSettingsCell cell = (TextSettingsCell) view;
                cell.setTextColor(ThemeColors.textColor);
                cell.setText("重新搜索新设备...", true);
            }
            return view;
        }
    }

}
