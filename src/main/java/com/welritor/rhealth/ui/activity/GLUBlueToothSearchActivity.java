/*
 * Shows a Bluetooth scan screen for glucose meters, built on the device discovery base class.
 * onCreate builds the action bar, a header, a progress panel and a list, then calls initBluetooth
 * and startScanning on an io-scheduler thread. Device lists passed to showDevices go to the
 * adapter, which keeps only devices whose "MEASURE_GLU" entity reports the Bioland or Contec BLE
 * flag. onScanFinished hides the progress panel and shows the refresh item, which starts another
 * scan. Tapping a row saves that device as an entity and closes the screen, and finish stops
 * scanning off the main thread.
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
import com.welritor.android.ui.ActionBar.ActionBarMenu;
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
 * 血糖仪蓝牙设备搜索界面
 */
public class GLUBlueToothSearchActivity extends DeviceDiscoveryActivity {

    /**
     * Assigned in onCreate. showDevices and onScanFinished dereference this field, refreshItem and
     * scanLayout, so they rely on onCreate having run first.
     */
    private DeviceAdapter adapter;
    /**
     * Menu item with id 0, which the click handler treats as "rescan". It is hidden while a scan
     * runs and shown again by onScanFinished.
     */
    private ActionBarMenuItem refreshItem;
    /**
     * Panel holding the spinner and the "scanning" text. It is visible while a scan runs and
     * hidden when the scan finishes.
     */
    private LinearLayout scanLayout;
    /**
     * Set true by onDestroy and cleared at the start of onCreate. It keeps the completion toast
     * from showing after the activity is destroyed.
     */
    private boolean destroyed;

    /**
     * Only clears the destroyed flag. onCreate calls it first, so the flag starts false for each
     * new instance.
     */
    private void checkBluetoothEnabled() {
        destroyed = false;
    }

    @Override
    protected void showError(String error) {
    }

    @Override
    protected void showDevices(List<BluetoothDevice> devices) {
        // updateDevices moves its filtering onto the main thread, so this can be called from any
        // thread.
        adapter.updateDevices(devices);
    }

    @Override
    protected void onScanningChanged(boolean isScanning) {
        // do nothing
    }

    @Override
    protected void onScanFinished() {
        // Reverses what the refresh click does: the refresh item comes back and the progress panel
        // goes away.
        refreshItem.setVisibility(View.VISIBLE);
        scanLayout.setVisibility(View.GONE);
        // The scan can also end after finish has called stopScanning, so the toast is skipped once
        // onDestroy has set the flag.
        if (!destroyed) {
            Toast.makeText(this, "搜索完成", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // stopScanning runs on an io thread after super.finish returns, so the caller's thread
        // does not wait on it. The id -1 action item and a list tap both close the screen through
        // this method.
        RxObservable.just(null).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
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

        ActionBarLayout.LinearLayoutContainer layout = new ActionBarLayout.LinearLayoutContainer(this);
        /*添加ActionBar*/
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("设备搜索");
        layout.addView(actionBar);
        layout.setBackgroundColor(0xfff0f0f0);
        setContentView(layout, actionBar);
        ActionBarMenu menu = actionBar.createMenu();
        // Starts invisible because a scan begins automatically at the end of onCreate. Its id 0
        // matches the else-if branch in the click handler.
        refreshItem = menu.addItem(0, R.drawable.ic_refresh_white_24dp);
        refreshItem.setVisibility(View.INVISIBLE);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // id -1 closes the screen. id 0 restarts the scan here on the main thread, unlike
                // the first scan, which starts on an io thread.
                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    refreshItem.setVisibility(View.INVISIBLE);
                    scanLayout.setVisibility(View.VISIBLE);
                    startScanning();
                }
            }
        });

        DeviceHeadCell headerView = new DeviceHeadCell(this);
        headerView.setDeviceIcon(R.drawable.device_glu);
        layout.addView(headerView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 180));

        scanLayout = new LinearLayout(this);
        scanLayout.setOrientation(LinearLayout.VERTICAL);
        scanLayout.setBackgroundResource(R.drawable.corner_background);
        // Starts visible with no explicit visibility set, matching the scan that starts as soon as
        // onCreate ends.
        layout.addView(scanLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 8, 8, 8, 0));

        ProgressBar progressBar = new ProgressBar(this);
        scanLayout.addView(progressBar, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 8, 8, 8, 8));

        TextView tipTextView = new TextView(this);
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        tipTextView.setTextColor(getResources().getColor(R.color.md_grey_700));
        tipTextView.setText("正在扫描设备...");
        scanLayout.addView(tipTextView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER, 8, 0, 8, 8));

        ListView listView = new ListView(this);
        adapter = new DeviceAdapter();
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setDividerHeight(AndroidUtilities.dp(8));
        // MATCH_PARENT height makes the list take the space left below the header and the scan
        // panel.
        layout.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT, 8, 8, 8, 8));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into the adapter list because no header views are
                // added to this ListView.
                BluetoothDevice device = (BluetoothDevice) adapter.getItem(position);
                // The same "MEASURE_GLU" key is used in the adapter's filter and rows, so the
                // saved entity matches what was listed.
                DeviceEntity entity = DeviceManager.getInstance().createDeviceEntity("MEASURE_GLU", device);
                DeviceManager.getInstance().saveDevice(entity);
                finish();
            }
        });

        // Runs after every view and the adapter exist, so results from the scan find them ready.
        // initBluetooth must come before startScanning.
        RxObservable.just(null).observeOn(Schedulers.io()).subscribe(new Action1<Object>() {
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
        // Set after super.onDestroy. A later onScanFinished then skips the toast but still changes
        // view visibility.
        destroyed = true;
    }

    /**
     * Backs the list rows with the filtered devices and builds each row from a fresh device
     * entity.
     */
    private class DeviceAdapter extends BaseAdapter {
        /**
         * Only touched on the main thread, because updateDevices moves its work there and the
         * ListView reads it there.
         */
        private List<BluetoothDevice> devices = new ArrayList<>();

        public DeviceAdapter() {
        }

        /**
         * Filters on the main thread, where the list is read, so overlapping batches cannot add a
         * device twice; notifies only when a device was added. The list only grows and is never cleared, so a rescan keeps earlier results.
         */
        public void updateDevices(final List<BluetoothDevice> newDevices) {
            RxObservable.just(null).observeOn(AndroidSchedulers.mainThread()).map(new Func1<Object, Boolean>() {
                @Override
                public Boolean call(Object o) {
                    boolean changed = false;
                    // A null or empty batch leaves changed false, so no notifyDataSetChanged
                    // happens.
                    if (newDevices != null && newDevices.size() > 0) {
                        for (BluetoothDevice device : newDevices) {
                            DeviceEntity entity = DeviceManager.getInstance().createDeviceEntity("MEASURE_GLU", device);
                            // Devices whose entity reports neither BLE flag are dropped from every
                            // batch and never listed.
                            if (entity.useBiolandBLE() || entity.useContecBLE()) {
                                // BluetoothDevice equality compares hardware addresses. A meter
                                // reported in two batches is therefore added once, and the second
                                // batch returns false unless something else is new.
                                if (!devices.contains(device)) {
                                    devices.add(device);
                                    changed = true;
                                }
                            }
                        }
                    }
                    return changed;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean changed) {
                    if (changed) {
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
            // The position serves as the id. This works because rows are only ever appended, never
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Built with the application context. Recycled rows are reused and fully rebound
                // below.
                view = new PersonCell(getApplicationContext());
            }
            PersonCell bloodSugarDeviceInfoCell = (PersonCell) view;
            BluetoothDevice device = (BluetoothDevice) getItem(position);
            // The display name comes from the entity and the subtitle is the device's hardware
            // address.
            DeviceEntity entity = DeviceManager.getInstance().createDeviceEntity("MEASURE_GLU", device);
            bloodSugarDeviceInfoCell.bind(-1, entity.getName(), device.getAddress(), true);
            bloodSugarDeviceInfoCell.setBackgroundResource(R.drawable.corner_background);
            return view;
        }
    }
}
