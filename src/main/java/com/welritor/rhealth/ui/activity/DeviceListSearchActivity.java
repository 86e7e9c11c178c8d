/*
 * Lets the user scan for Bluetooth LE devices and pick one; picking marks the intro as done and
 * restarts the app at the main screen. refreshRows recomputes row positions from two pieces of
 * state: the searching flag and the devices list. The adapter reads those positions to choose each
 * row's view and whether the row can be tapped. Tapping the search text sets searching, clears
 * devices and starts a scan. Each scan callback clears searching and appends any device, so the
 * list switches between a loading row and the search row.
 */
package com.welritor.rhealth.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.drarebex.ble.sdk.BleDevice;
import cn.drarebex.ble.sdk.BleScan;
import cn.drarebex.ble.sdk.fat.BleSDK;

import com.welritor.android.AndroidUtilities;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.android.ui.cells.LoadingCell;
import com.welritor.rhealth.R;
import com.welritor.rhealth.metrics.ActivityStack;
import com.welritor.rhealth.ui.cell.IOnClick;
import com.welritor.rhealth.ui.components.LeadView;

import java.util.ArrayList;
import java.util.List;

public class DeviceListSearchActivity extends BaseActionBarActivity {

    private int rowCount;
    private BluetoothAdapter bluetoothAdapter;
    private SearchDeviceAdapter adapter;
    private ListView searchList;
    private BleSDK bleSdk = new BleSDK();
    private BleScan bleScan = new BleScan();
    private boolean started = false;
    /**
     * Row positions are set by refreshRows; -1 marks a row that is absent from the current layout.
     */
    private int titleRow = -1;
    private int searchRow = -1;
    private int stopRow = -1;
    private int devicesStart = -1;
    private int devicesEnd = -1;
    private int noDeviceRow;

    /**
     * True from a tap on the search row until the next scan callback arrives.
     */
    private boolean searching = false;

    private List<BleDevice> devices = new ArrayList<>();

    /**
     * Saves the intro-completed flag with commit, which writes synchronously before any activity
     * closes. It then finishes every activity held in ActivityStack, opens MainActivity and
     * finishes this one.
     */
    public void returnToMain() {
        SharedPreferences introPreferences = getSharedPreferences(IntroActivity.INTRO_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = introPreferences.edit();
        editor.putString(IntroActivity.INTRO_COMPLETED_KEY, "1");
        editor.commit();

        List<Activity> activityArrayList = ActivityStack.activities;
        for (int i = 0; i < activityArrayList.size(); i++) {
            activityArrayList.get(i).finish();
        }

        //go to MainActivity
        Intent intentReturn = new Intent(DeviceListSearchActivity.this, MainActivity.class);
        startActivity(intentReturn);
        finish();

    }

    /**
     * Layout: the title row, then the search row when idle or the loading row while searching.
     * After that come all devices, or the no-device row when idle with none; while searching with
     * no devices, nothing follows the loading row. Example: idle with 3 devices gives title 0,
     * search 1, devicesStart 2, devicesEnd 4 and rowCount 5.
     */
    public void refreshRows() {
        rowCount = 0;
        searchRow = -1;
        stopRow = -1;
        devicesStart = -1;
        devicesEnd = -1;
        noDeviceRow = -1;

        titleRow = rowCount++;
        if (!searching) {
            searchRow = rowCount++;
        } else {
            stopRow = rowCount++;
        }
        if (devices.size() > 0) {
            devicesStart = rowCount;
            // Adding size - 1 and then post-incrementing leaves devicesEnd on the last device row
            // and rowCount one past it; with one device, start and end are the same row.
            rowCount += devices.size() - 1;
            devicesEnd = rowCount++;
        } else if (!searching) {
            noDeviceRow = rowCount++;
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBarLayout.LinearLayoutContainer linearLayout = new ActionBarLayout.LinearLayoutContainer(this);
        linearLayout.setBackgroundColor(0xffffffff);

        ActionBar actionBar = new ActionBar(this);
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.addView(linearLayout, LayoutHelper.createRelative(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        LeadView nextButton = new LeadView(this);
        nextButton.setText(getResources().getString(R.string.next));
        nextButton.setBackgroundColor(getResources().getColor(R.color.md_white_1000));
        nextButton.setImageResId(R.drawable.ic_arrow_forward_black_24dp);
        RelativeLayout.LayoutParams layoutParams = LayoutHelper.createRelative(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        relativeLayout.addView(nextButton, layoutParams);

        View view = LayoutInflater.from(this).inflate(R.layout.home_layout, null);
        view.setBackgroundColor(getResources().getColor(R.color.theme_primary));

        searchList = new ListView(this);
        searchList.setDividerHeight(0);
        searchList.setDivider(null);
        searchList.setSelector(R.drawable.list_selector);

        linearLayout.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        // The inflated home view and the list have equal weights, so they split the height below
        // the action bar equally. The RelativeLayout places the next button over the bottom of the
        // whole screen.
        linearLayout.addView(view, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1.0f));
        linearLayout.addView(searchList, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1.0f, 0, 16, 0, 0));

        setContentView(relativeLayout, actionBar);
        actionBar.setTitle(getResources().getString(R.string.device_search));
        actionBar.setBackgroundColor(getResources().getColor(R.color.theme_primary));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                }
            }
        });

        // The adapter is attached before refreshRows, which needs it in order to call
        // notifyDataSetChanged.
        adapter = new SearchDeviceAdapter();
        searchList.setAdapter(adapter);
        refreshRows();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If the adapter is off, it is switched on directly, without prompting the user.
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // devicesStart and devicesEnd are both -1 when there are no devices, so no list
                // position falls in the range. Inside the range, pos - devicesStart indexes
                // devices; for example, row 3 with devicesStart 2 is device 1.
                if (pos >= devicesStart && pos <= devicesEnd) {

                    String address = devices.get(pos - devicesStart).getBluetoothDevice().getAddress();
                    String name = devices.get(pos - devicesStart).getBluetoothDevice().getName();

                    returnToMain();

                }
            }
        });


        // Each scale the scan finds is listed; the scan ends after 10 s, with null when none.
        bleScan.setOnScanListening(new BleScan.OnScanListening() {
            @Override
            public void OnListening(BleDevice device) {
                // Any callback, whether a device or the final null, ends the searching state, so
                // the first callback already brings back the search row; later callbacks append
                // further devices.
                searching = false;
                if (device != null) {
                    devices.add(device);
                }
                refreshRows();
            }
        });

        nextButton.setOnClick(new IOnClick() {
            @Override
            public void onClick() {

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class SearchDeviceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rowCount;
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
        public int getItemViewType(int i) {
            // Type 1 is the loading cell, shown in the stop row slot only while searching. The
            // search row and device rows share type 0, and the title and no-device rows share type
            // 2. Every row that refreshRows lays out gets type 0, 1 or 2.
            if (i == stopRow && searching) {
                return 1;
            } else if (i == searchRow || i >= devicesStart && i <= devicesEnd) {
                return 0;
            } else if (i == titleRow || i == noDeviceRow) {
                return 2;
            }
            return 3;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public boolean isEnabled(int i) {
            // The title row is never tappable. When idle the no-device row is disabled too, and
            // while searching the loading row is.
            return (!searching ? i != noDeviceRow : i != stopRow) && i != titleRow;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(DeviceListSearchActivity.this).inflate(R.layout.blue_conn_list_item_layout, null);
                    DeviceRowHolder rowHolder = new DeviceRowHolder();
                    rowHolder.deviceNameView = (TextView) convertView.findViewById(R.id.device_name);
                    convertView.setTag(rowHolder);
                }

                // The search row and device rows share type 0, so a recycled view may come from
                // either. The text and the click handling are therefore set on each bind.
                DeviceRowHolder rowHolder = (DeviceRowHolder) convertView.getTag();

                if (position >= devicesStart && position <= devicesEnd) {
                    String name = devices.get(position - devicesStart).getBluetoothDevice().getName();
                    rowHolder.deviceNameView.setText(name);
                    // A view recycled from the search row drops its listener, so the tap reaches
                    // the list and picks the device.
                    rowHolder.deviceNameView.setOnClickListener(null);
                    rowHolder.deviceNameView.setClickable(false);
                }else if(position == searchRow) {
                    rowHolder.deviceNameView.setText(getResources().getString(R.string.search_device));
                    // Tapping the search text switches into searching. It clears results, rebuilds,
                    // which replaces the search row with the loading row, and starts the scan.
                    rowHolder.deviceNameView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            searching = true;
                            devices.clear();
                            refreshRows();
                            bleScan.Create(DeviceListSearchActivity.this);
                            bleScan.ScanLeStartDevice(10000);
                        }
                    });
                }

            } else if (viewType == 1) {
                // The loading cell needs no binding, so a recycled one is returned unchanged.
                if (convertView == null) {
                    convertView = new LoadingCell(DeviceListSearchActivity.this);
                }
            } else if (viewType == 2) {
                if (convertView == null) {
                    convertView = new TextView(DeviceListSearchActivity.this);
                }
                TextView textView = (TextView) convertView;
                // layout params are built but never applied to the view
                new ViewGroup.LayoutParams(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT);
                textView.setGravity(Gravity.CENTER);
                // The color is reset on every bind because the title branch overrides it to black,
                // and type-2 views are recycled between the title and no-device rows.
                textView.setTextColor(0xff212121);

                if (position == titleRow) {
                    // Text size is set in each branch for the same recycling reason.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
                    textView.setText(getResources().getString(R.string.device_list));
                    textView.setTextColor(0xff000000);
                } else if (position == noDeviceRow) {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    textView.setPadding(0, AndroidUtilities.dp(16), 0, 0);
                    textView.setText(getResources().getString(R.string.no_device));
                }


            }
            return convertView;
        }

        /**
         * Stored as the row view's tag, so the name view is looked up only once, when the row
         * layout is inflated.
         */
        class DeviceRowHolder {
            public TextView deviceNameView;
        }
    }
}
