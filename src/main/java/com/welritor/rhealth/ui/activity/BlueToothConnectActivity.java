/*
 * Shows a Bluetooth LE device picker, or, when the launching intent sets "flag", a read-only view
 * of one device's connection state. refreshItems turns the fields stateMode, loading, devices and
 * infoText into row positions, and DeviceAdapter reads those positions to pick and fill each row.
 * The scan callback and BluetoothStateReceiver change those fields and call refreshItems again.
 * Tapping a device row either opens MyDeviceActivity or returns the device address to the caller
 * with result code 310. onCreate registers the receiver and the observer, and onDestroy removes
 * them.
 */
package com.welritor.rhealth.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.drarebex.ble.sdk.BleDevice;
import cn.drarebex.ble.sdk.BleScan;
import cn.drarebex.ble.sdk.fat.BleSDK;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.android.ui.cells.TextInfoCell;
import com.welritor.rhealth.R;
import com.welritor.rhealth.listener.Observer;
import com.welritor.rhealth.listener.ObserverRegistry;

import java.util.ArrayList;
import java.util.List;

public class BlueToothConnectActivity extends BaseActionBarActivity implements Observer
{
    private ListView listView;
    private List<BleDevice> devices = new ArrayList<BleDevice>();
    private BleSDK bleSdk = new BleSDK();
    BleScan scanner = new BleScan();
    /**
     * True when the intent's "flag" extra is set. In that mode no scan is started and no loading
     * row is computed.
     */
    boolean stateMode = false;
    /**
     * Set whenever a scan is started and cleared when a result arrives or Bluetooth turns off, so
     * onDestroy and the receiver only stop a scan that is running.
     */
    boolean scanning = false;
    private int itemCount = 0;
    boolean loading = false;
    /**
     * Row positions computed by refreshItems. deviceStart to deviceEnd is an inclusive range.
     */
    private int loadingIndex;
    private int infoIndex;
    private int deviceStart;
    private int deviceEnd;
    private String deviceName;
    private String prefix = "";
    private String infoText;
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothStateReceiver stateReceiver;
    private String source;
    /**
     * Rebuilds the row layout in order: an optional loading row, the info row, then one row per
     * device. For example, in scan mode with no devices it gives loadingIndex 0, infoIndex 1 and
     * itemCount 2. With one device it gives infoIndex 0, deviceStart 1, deviceEnd 1 and itemCount
     * 2.
     */
    public void refreshItems()
    {
        itemCount = 0;
        // In state mode, loading keeps whatever value it already has.
        if (!stateMode)
        {
            if (devices.size() == 0)
            {

                loading = true;
            } else
            {
                loading = false;
            }
        }
        if (loading)
            loadingIndex = itemCount++;
        infoIndex = itemCount++;
        if (devices.size() > 0)
        {
            deviceStart = itemCount;
            // deviceEnd is the index of the last device row. The increment on the next line turns
            // it back into a row count.
            deviceEnd = itemCount = itemCount + devices.size() - 1;
            itemCount++;
        }
        // adapter must already be assigned, which is why onCreate calls this only after
        // setAdapter.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        stateMode = getIntent().getBooleanExtra("flag", false);
        deviceName = getIntent().getStringExtra("name");
        source = getIntent().getStringExtra("from");
        // In state mode the info text is built from the passed device name and the "state" extra,
        // and no scan is run.
        if (stateMode)
        {
            boolean connected = getIntent().getBooleanExtra("state",false);
            if (!connected)
                infoText = prefix + getString(R.string.de) + deviceName + "\n" + getString(R.string.no_connect);
            else
                infoText = prefix + getString(R.string.de) + deviceName + "\n" + getString(R.string.connected);
        }else
        {
            infoText = getString(R.string.scanning_device);
        }
        setContentView(R.layout.bluetooth_conn_layout,R.id.action_bar);
        ActionBar actionBar = getMyActionBar();
        if (!stateMode)
            actionBar.setTitle(getString(R.string.device_searcher));
        else
            actionBar.setTitle(getString(R.string.device_state));
        actionBar.setBackgroundColor(getResources().getColor(R.color.theme_primary));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick()
        {
            @Override
            public void onItemClick(int id)
            {
                // A menu id of -1 is treated as the back button.
                if (id == -1)
                {
                    onBackPressed();
                }
            }
        });
        // A failure to register is only logged, and the screen keeps working without observer
        // updates.
        try
        {
            ObserverRegistry.getInstance().register(this);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // The receiver follows adapter state changes. It is unregistered in onDestroy.
        stateReceiver = new BluetoothStateReceiver();
        IntentFilter intentFilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
        registerReceiver(stateReceiver, intentFilter);
        listView = (ListView) findViewById(R.id.list);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setSelector(R.drawable.list_selector);
        adapter = new DeviceAdapter();
        listView.setAdapter(adapter);
        refreshItems();
        // If Bluetooth is off, it is only enabled here. The scan then starts in
        // BluetoothStateReceiver once the adapter reports ON. All three scan starts pass the same
        // 10000 argument.
        if (!stateMode)
        {
            scanner.Create(this);
             bluetoothAdapter = BluetoothAdapter
                    .getDefaultAdapter();
            if (!bluetoothAdapter.isEnabled())
            {
                bluetoothAdapter.enable();
            }
            else
            {
                scanner.ScanLeStartDevice(10000);
                scanning = true;
            }
        }

        // The listener is set in both modes. Each callback replaces the list rather than adding to
        // it, so at most one device is ever shown.
        scanner.setOnScanListening(new BleScan.OnScanListening() {
            @Override
            public void OnListening(BleDevice device)
            {
                devices.clear();
                // a null result means nothing was found; keep the list empty
                if (device != null)
                {
                    devices.add(device);
                }
                scanning = false;
                if (device != null)
                {
                    infoText = getString(R.string.click_to_connect);
                    refreshItems();
                    // The scan is stopped as soon as one device is reported.
                    scanner.scanLeStopDevice();
                }else
                {
                    // The first empty result appends the hint line to the existing text once, then
                    // scanning restarts.
                    String hint = getString(R.string.check_screen_open);
                    if (!infoText.endsWith(hint))
                        infoText = infoText+"\n"+hint;
                    refreshItems();
                    scanner.ScanLeStartDevice(10000);
                    scanning = true;
                }
            };
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // A non-empty "from" extra means the screen was opened for navigation, so it opens
                // MyDeviceActivity. Otherwise the picked device is handed back to the calling
                // activity.
                if (source != null && !source.equals(""))
                {
                    // Taps outside the device range are ignored, which covers the loading and info
                    // rows.
                    if (position >= deviceStart && position <= deviceEnd)
                    {
                        Intent intent = new Intent(BlueToothConnectActivity.this, MyDeviceActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        devices.get(position - deviceStart).getBluetoothDevice();
                        getString(R.string.device_name);
                        scanner.scanLeStopDevice();
                        startActivity(intent);
                    }
                }else
                {
                    if (position >= deviceStart && position <= deviceEnd)
                    {
                        Intent intent  = new Intent();
                        // The row position minus deviceStart gives the index into devices. For
                        // example, position 1 with deviceStart 1 is device 0.
                        BluetoothDevice device = devices.get(position - deviceStart).getBluetoothDevice();
                        String address = device.getAddress();
                        String name = getString(R.string.device_name);
                        intent.putExtra("address",address);
                        intent.putExtra("name",name);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        scanner.scanLeStopDevice();
                        // The caller is expected to match result code 310 and read the "address"
                        // and "name" extras.
                        setResult(310,intent);
                        finish();
                    }
                }
            }
        });

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(stateReceiver);
        try
        {
            ObserverRegistry.getInstance().unregister(this);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Only a scan that is still flagged as running is stopped.
        if (scanning)
        {
            scanner.scanLeStopDevice();
        }
    }

    DeviceAdapter adapter;

    /**
     * Maps rows to four view types: 0 is the loading spinner, 1 is the info text, 2 is a device
     * name, and 3 is any other position.
     */
    class DeviceAdapter extends BaseAdapter
    {

        public DeviceAdapter()
        {
            super();
        }

        @Override
        public int getCount()
        {
            return itemCount;
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public boolean isEnabled(int position)
        {
            // The loading and info rows cannot be clicked, so only device rows respond to taps.
            return position != loadingIndex && position != infoIndex;
        }

        @Override
        public int getItemViewType(int position)
        {
            // loadingIndex is not reset when loading ends, so the loading flag is checked too.
            // This keeps an old index from being shown as a spinner.
            if (position == loadingIndex && loading)
            {
                return 0;
            } else if (position == infoIndex)
            {
                return 1;
            } else if (position >= deviceStart && position <= deviceEnd)
            {
                return 2;
            } else
            {
                return 3;
            }
        }

        @Override
        public int getViewTypeCount()
        {
            return 4;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            int type = getItemViewType(position);
            View view = convertView;
            if (type == 0)
            {
                if (view == null)
                {
                    view = new LoadingCell(BlueToothConnectActivity.this);
                }
            } else if (type == 1)
            {
                if (view == null)
                {
                    view = new TextInfoCell(BlueToothConnectActivity.this);
                }
                ((TextInfoCell) view).setText(infoText);
            }
            else if (type == 2)
            {
                // The holder keeps the name TextView in the view's tag, so recycled rows skip
                // findViewById.
                class ViewHolder{
                    public TextView nameView;
                }


                if (view == null)
                {

                    LayoutInflater inflater = LayoutInflater.from( BlueToothConnectActivity.this);
                    view = inflater.inflate( R.layout.blue_conn_list_item_layout, null);
                    ViewHolder holder = new ViewHolder();
                    holder.nameView=(TextView) view.findViewById(R.id.device_name);
                    view.setTag(holder);
                }

                if (position >= deviceStart && position <= deviceEnd)
                {
                    ViewHolder holder = (ViewHolder) view.getTag();
                    BluetoothDevice device = devices.get(position - deviceStart).getBluetoothDevice();
                    // The row shows the platform device's own name. It is not the device_name
                    // string that is sent back in the result.
                    String name = device.getName();
                    holder.nameView.setText(name);
                }
            }
            return view;
        }
    }


    /**
     * Reacts only to full transitions. ON after TURNING_ON starts a scan in scan mode. OFF after
     * TURNING_OFF stops any running scan and shows the Bluetooth-closed text.
     */
    class BluetoothStateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED"))
            {
                // A missing extra is read as STATE_OFF, just like the previous state on the next
                // line.
                int bluetoothState = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", BluetoothAdapter.STATE_OFF);

                int prevState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);

                if (!stateMode && bluetoothState == BluetoothAdapter.STATE_ON && prevState == BluetoothAdapter.STATE_TURNING_ON)
                {
                        scanner.ScanLeStartDevice(10000);
                        scanning = true;
                } else if (bluetoothState == BluetoothAdapter.STATE_OFF && prevState == BluetoothAdapter.STATE_TURNING_OFF)
                {
                    // on bluetooth turned off
                    if(scanning)
                    {
                        scanner.scanLeStopDevice();

                    }
                    scanning = false;
                    infoText =  getString(R.string.bluetooth_close);
                    // In scan mode, refreshItems recomputes loading from the device list, so this
                    // setting only holds in state mode or when a device is listed.
                    loading = false;
                    refreshItems();
                }
            }
        }
    }
}
