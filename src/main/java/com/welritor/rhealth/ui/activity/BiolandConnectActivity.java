/*
 * Scans for Bluetooth LE devices that advertise one fixed service UUID and lists them; tapping one
 * saves it as a "MEASURE_BP" device, posts DEVICE_SELECTED and closes the screen. onResume
 * registers the Bluetooth state receiver, asks on an IO thread for Bluetooth to be turned on if it
 * is off, creates a fresh DeviceAdapter and starts a scan. onPause stops the scan, unregisters the
 * receiver and empties the list. Each scan is stopped after SCAN_PERIOD by a Runnable posted on
 * handler, and the receiver starts a new scan whenever Bluetooth reports it is on. Scan results
 * reach the list through the UI thread.
 */
package com.welritor.rhealth.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welritor.android.rx.RxObservable;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.ble.core.protocol.BleProtocolParser;
import com.welritor.rhealth.R;
import com.welritor.rhealth.device.DeviceManager;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.library.ui.cell.IconTextActionCell;

import java.util.ArrayList;
import java.util.UUID;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BiolandConnectActivity extends BaseActionBarActivity {
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Scan length in milliseconds, here 20 seconds.
     */
    private static final long SCAN_PERIOD = 20000;
    private Handler handler;
    private ListView deviceList;
    private ProgressBar progressBar;
    private TextView statusText;
    private BleProtocolParser bleHelper = new BleProtocolParser(1);

    /**
     * The adapter's data is changed only on the UI thread, so each result is posted with
     * runOnUiThread. The first device found hides the progress bar and status text.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    deviceAdapter.addDevice(device);
                    deviceAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                }
            });
        }
    };

    private boolean scanning;

    private DeviceAdapter deviceAdapter;

    /**
     * Bluetooth that onResume turns on is ready only when it reports STATE_ON; a scan started
     * before that fails, so the scan starts again here.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF) == BluetoothAdapter.STATE_ON) {
                scanDevices(true);
            }
        }
    };

    /**
     * With true, starts a scan filtered to the one service UUID and queues a stop SCAN_PERIOD
     * later; with false, stops at once. A second start cancels the earlier stop first: a scan
     * started at 0s and restarted by the receiver at 5s ends at 25s, not 20s.
     */
    private void scanDevices(final boolean scan) {
        // A stop still queued from an earlier scan would end this one early.
        handler.removeCallbacksAndMessages(null);
        if (scan) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    bluetoothAdapter.stopLeScan(scanCallback);
                    invalidateOptionsMenu();
                }
            }, SCAN_PERIOD); // delayed stop
            scanning = true;
            bluetoothAdapter.startLeScan(new UUID[]{UUID.fromString("00001000-0000-1000-8000-00805f9b34fb")}, scanCallback);
        } else {
            scanning = false;
            bluetoothAdapter.stopLeScan(scanCallback);
        }
        // The options menu is rebuilt after each change to scanning.
        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        intent.getStringExtra("from");

        ActionBarLayout.LinearLayoutContainer container = new ActionBarLayout.LinearLayoutContainer(this);

        ActionBar actionBar = new ActionBar(this);
        actionBar.setTitle("设备搜索");
        container.addView(actionBar);
        setContentView(container, actionBar);

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                }
            }
        });

        //body
        LinearLayout body = new LinearLayout(this);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER);

        //计量icon
        ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.device_bp);
        body.setBackgroundResource(R.color.theme_primary);
        body.addView(imageView, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER));
        // list
        FrameLayout frameLayout = new FrameLayout(this);
        // Both parts get a height of 0 with weights 1 and 2, so the icon area takes one third of
        // the space below the action bar and the device list takes two thirds.
        container.addView(body, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                0, 1.0f, Gravity.CENTER));
        deviceList = new ListView(this);
        frameLayout.addView(deviceList, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        progressBar = new ProgressBar(this);
        frameLayout.addView(progressBar, LayoutHelper.createFrame(36, 36, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 16, 0, 0));
        statusText = new TextView(this);
        statusText.setText("正在扫描健康设备...");
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        statusText.setTextColor(getResources().getColor(R.color.md_grey_700));
        frameLayout.addView(statusText, LayoutHelper.createFrame(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 72, 0, 0));

        container.addView(frameLayout, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT,
                0, 2.0f, Gravity.BOTTOM));

        // Created in onCreate on the main thread, so the delayed stop in scanDevices also runs
        // there.
        handler = new Handler();

        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "不支持", Toast.LENGTH_SHORT).show();
            finish();
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // A null adapter means this device has no Bluetooth. The item click listener is installed
        // only when an adapter exists.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "错误", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BluetoothDevice device = deviceAdapter.getDevice(position);
                    if (device == null) {
                        return;
                    }
                    // The chosen device is saved with type "MEASURE_BP" and posted as
                    // DEVICE_SELECTED.
                    DeviceEntity deviceEntity = DeviceManager.getInstance().createDeviceEntity("MEASURE_BP", device);
                    DeviceManager.getInstance().saveDevice(deviceEntity);
                    NotificationCenter2.getInstance().postNotificationName(NotificationCenter2.DEVICE_SELECTED, device);
                    // The scan is stopped here directly, which leaves the queued delayed stop in
                    // place. onPause, which follows finish, removes it through scanDevices(false).
                    scanning = false;
                    bluetoothAdapter.stopLeScan(scanCallback);
                    finish();
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The scan is stopped, the receiver is unregistered to pair with its registration in
        // onResume, and the found devices are dropped.
        scanDevices(false);
        unregisterReceiver(stateReceiver);
        deviceAdapter.clearDevices();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered before Bluetooth is turned on below, so the STATE_ON that
        // follows starts a scan.
        registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // enable() is requested on an IO thread, and the empty subscriber only completes the
        // chain. scanDevices(true) below runs without waiting for Bluetooth to come on.
        RxObservable.just(null)
                .observeOn(Schedulers.io())
                .map(new Func1<Object, Object>() {
                    @Override
                    public Object call(Object o) {
                        if (bluetoothAdapter == null) {
                            Toast.makeText(getApplicationContext(), "本机不支持蓝牙!", Toast.LENGTH_SHORT).show();
                        } else if (!bluetoothAdapter.isEnabled()) {
                            bluetoothAdapter.enable();
                        }

                        return null;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                });

        // Each resume gets a new adapter, so the list starts empty after coming back to the
        // screen.
        deviceAdapter = new DeviceAdapter(this);
        deviceList.setAdapter(deviceAdapter);
        scanDevices(true);
    }

    private class DeviceAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<BluetoothDevice> devices;
        private LayoutInflater inflater;

        public DeviceAdapter(Context context) {
            this.context = context;
            devices = new ArrayList<BluetoothDevice>();
            inflater = getLayoutInflater();
        }

        public BluetoothDevice getDevice(int pos) {
            return devices.get(pos);
        }

        public void clearDevices() {
            devices.clear();
        }

        public void addDevice(BluetoothDevice device) {
            // BluetoothDevice equality compares addresses, so a device that advertises many times
            // appears in the list once.
            if (!devices.contains(device)) {
                devices.add(device);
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // General ListView optimization code.
            View cell = convertView;
            if (cell == null) {
                cell = new IconTextActionCell(context);
            }
            IconTextActionCell imageTextCell = (IconTextActionCell) cell;
            // Each row shows the same fixed title and icon whatever the device is, so rows differ
            // only by their position.
            imageTextCell.setTitle("爱奥乐血压计");
            imageTextCell.setIcon(R.drawable.icon_bp_48);
            return cell;
        }
    }
}
