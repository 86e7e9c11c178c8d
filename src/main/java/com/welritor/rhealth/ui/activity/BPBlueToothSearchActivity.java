/*
 * Scans for Bluetooth blood-pressure devices and lets the user pick one. onCreate builds the
 * screen, then calls initBluetooth and startScanning on an IO thread. Scan results arrive in
 * showDevices and go to DeviceAdapter. It keeps only devices whose entity uses Bioland or Contec
 * BLE, and adds new ones on the main thread. When the scan ends, the progress panel hides and the
 * refresh item appears; tapping refresh scans again. Picking a device saves it as a "MEASURE_BP"
 * entity, posts deviceSelected and finishes, and finish stops scanning on an IO thread.
 */
package com.welritor.rhealth.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.util.Log;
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
import com.welritor.rhealth.device.NotificationCenter2;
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

public class BPBlueToothSearchActivity extends DeviceDiscoveryActivity {
    private LinearLayout scanLayout;
    private ActionBarMenuItem refreshItem;

    private DeviceAdapter deviceAdapter;
    /**
     * False from onCreate until onDestroy sets it true; while false, onScanFinished shows a
     * completion toast.
     */
    private boolean scanFinished;

    /**
     * Only resets scanFinished to false; it makes no Bluetooth call.
     */
    private void checkBluetoothEnabled() {
        scanFinished = false;
    }

    @Override
    protected void showError(String errorMsg) {

    }

    @Override
    protected void showDevices(List<BluetoothDevice> items) {
        // May be called once per batch of results; addDevices drops devices already listed.
        deviceAdapter.addDevices(items);
    }

    @Override
    protected void onScanningChanged(boolean enabled) {

    }

    @Override
    protected void onScanFinished() {
        // Undoes what the refresh click does: the refresh item shows again and the progress panel
        // hides.
        refreshItem.setVisibility(View.VISIBLE);
        scanLayout.setVisibility(View.GONE);
        // Skips the toast once the activity has been destroyed.
        if (!scanFinished) {
            Toast.makeText(this, "搜索完成", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void finish() {
        // super.finish runs first; stopScanning is then moved to an IO thread, so it does not run
        // on the calling thread.
        super.finish();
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

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("设备搜索");
        container.addView(actionBar);
        container.setBackgroundColor(0xFFF0F0F0);
        setContentView(container, actionBar);

        ActionBarMenu menu = actionBar.createMenu();
        refreshItem = menu.addItem(0, R.drawable.ic_refresh_white_24dp);
        // INVISIBLE keeps the item's space in the bar; onScanFinished makes it visible.
        refreshItem.setVisibility(View.INVISIBLE);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is the back item and id 0 is the refresh item added above; back goes
                // through finish, so scanning stops too.
                super.onItemClick(id);

                if (id == -1) {
                    finish();
                } else if (id == 0) {
                    // Shows the progress panel again before a new scan starts.
                    refreshItem.setVisibility(View.INVISIBLE);
                    scanLayout.setVisibility(View.VISIBLE);
                    startScanning();
                }
            }
        });

        DeviceHeadCell headView = new DeviceHeadCell(this);
        headView.setDeviceIcon(R.drawable.device_bp);
        // The header is a fixed 180 tall.
        container.addView(headView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 180));

        scanLayout = new LinearLayout(this);
        scanLayout.setOrientation(LinearLayout.VERTICAL);
        scanLayout.setBackgroundResource(R.drawable.corner_background);

        // Margins of 8 on all sides except the bottom, which the list's own 8 top margin covers.
        container.addView(scanLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT,
                8, 8, 8, 0));

        ProgressBar progressBar = new ProgressBar(this);
        scanLayout.addView(progressBar, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                Gravity.CENTER,
                8, 8, 8, 8));

        TextView messageText = new TextView(this);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        messageText.setTextColor(getResources().getColor(R.color.md_grey_700));
        messageText.setText("正在扫描设备...");
        scanLayout.addView(messageText, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT,
                Gravity.CENTER,
                8, 0, 8, 8));

        ListView listView = new ListView(this);

        deviceAdapter = new DeviceAdapter();
        listView.setAdapter(deviceAdapter);
        // setDivider resets the divider height, so the 8 dp gap must be set after it.
        listView.setDivider(null);
        listView.setDividerHeight(AndroidUtilities.dp(8));
        container.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT,
                8, 8, 8, 8));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The device is saved before the selection is posted, so a listener can read the
                // stored entity; finish then also stops scanning.
                BluetoothDevice device = (BluetoothDevice) deviceAdapter.getItem(position);
                DeviceEntity entity = DeviceManager.getInstance().createDeviceEntity("MEASURE_BP", device);
                DeviceManager.getInstance().saveDevice(entity);
                NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.deviceSelected, device);

                finish();
            }
        });

        // Runs only after every view and deviceAdapter are assigned, because showDevices and
        // onScanFinished use them once scanning starts.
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
        // From here on, onScanFinished skips the completion toast.
        scanFinished = true;
    }

    private class DeviceAdapter extends BaseAdapter {
        /**
         * Changed only inside addDevices on the main thread; getCount and getItem read it
         * directly.
         */
        private List<BluetoothDevice> devices = new ArrayList<>();

        /**
         * Filters on the main thread, where the list is read, so overlapping batches cannot add a
         * device twice; notifyDataSetChanged is called only when at least one new device was added. Duplicates are detected with
         * BluetoothDevice.equals, which compares addresses.
         */
        public void addDevices(final List<BluetoothDevice> devices) {
            RxObservable.just(null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(new Func1<Object, Boolean>() {
                        @Override
                        public Boolean call(Object o) {
                            boolean hasValue = false;

                            // A null or empty batch leaves hasValue false, so no refresh happens.
                            if (devices != null && devices.size() > 0) {
                                for (BluetoothDevice device : devices) {
                                    DeviceEntity entity = DeviceManager.getInstance().createDeviceEntity("MEASURE_BP", device);

                                    // Devices whose entity uses neither Bioland nor Contec BLE are
                                    // never listed.
                                    if (entity.useBiolandBLE() || entity.useContecBLE()) {
                                        if (!DeviceAdapter.this.devices.contains(device)) {
                                            DeviceAdapter.this.devices.add(device);
                                            hasValue = true;
                                        }
                                    }
                                }
                            }

                            return hasValue;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean result) {
                            if (result) {
                                notifyDataSetChanged();
                                Log.e("aaa", DeviceAdapter.this.devices.size() + "===" + result);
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
            // Positions index this adapter's own list, which the click handler casts back to
            // BluetoothDevice.
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                // Rows are built with the application context, not the activity.
                view = new PersonCell(getApplicationContext());
            }

            PersonCell cell = (PersonCell) view;
            BluetoothDevice device = (BluetoothDevice) getItem(position);
            // The row shows the name from the device entity and the device's address.
            cell.bind(-1, DeviceManager.getInstance().createDeviceEntity("MEASURE_BP", device).getName(), device.getAddress(), true);
            cell.setBackgroundResource(R.drawable.corner_background);

            return view;
        }
    }

}
