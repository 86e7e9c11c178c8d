/*
 * Shows supported devices as a sectioned list and opens the Bluetooth connect screen when a device
 * row is tapped. rebuildRows flattens the sorted map of groups into row positions: each group gets
 * a header row followed by one row per device. For every row it records which row is its header,
 * and the adapter uses that record to tell headers from devices and to find each device's group
 * and index. onCreate fills the map with one group holding one device, so the header is row 0 and
 * the device is row 1.
 */
package com.welritor.rhealth.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.R;
import com.welritor.rhealth.model.DeviceInfo;
import com.welritor.rhealth.ui.adapter.AvatarDeviceAdapter;
import com.welritor.rhealth.ui.cell.ShadowTextCell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DeviceListActivity extends BaseActionBarActivity {

    private int rowCount = 0;
    private ListView listView;
    /**
     * A TreeMap keeps the keys sorted, so sections appear in the sorted order of their titles.
     */
    private Map<String, List<DeviceInfo>> groups = new TreeMap<>();
    /**
     * Indexed by row, not by group: each group's title is stored once for every row the group
     * covers, so any row position leads straight to its group title.
     */
    private List<String> groupHeaders = new ArrayList<>();
    private DeviceListAdapter adapter;

    // maps every row to the row index of its group header
    SparseArray<Integer> sectionStarts = new SparseArray<>();

    /**
     * Example: one group with one device gives rows 0 and 1, sectionStarts {0→0, 1→0},
     * groupHeaders [title, title] and rowCount 2. adapter must already be set, because the method
     * ends by notifying it.
     */
    public void rebuildRows() {

        rowCount = 0;
        for (String key : groups.keySet()) {
            List<DeviceInfo> headers = groups.get(key);
            if (headers != null) {
                // The bound is size + 1 so that the header row and every device row each get an
                // entry.
                for (int i = 0; i < headers.size() + 1; i++) {
                    groupHeaders.add(key);
                    sectionStarts.append(rowCount + i, rowCount);
                }
                rowCount += headers.size() + 1;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer linearLayout = new ActionBarLayout.LinearLayoutContainer(this);
        linearLayout.setBackgroundColor(0xffffffff);

        ActionBar actionBar = new ActionBar(this);
        listView = new ListView(this);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setSelector(R.drawable.list_selector);

        linearLayout.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        linearLayout.addView(listView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        setContentView(linearLayout, actionBar);
        actionBar.setTitle(getResources().getString(R.string.device_support_list));
        actionBar.setSubtitle(getResources().getString(R.string.click_to_bind));
        actionBar.setBackgroundColor(getResources().getColor(R.color.theme_primary));

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                }
            }
        });

        DeviceInfo device = new DeviceInfo(getResources().getString(R.string.device_name),
                getResources().getString(R.string.hello),
                R.drawable.ic_body_fat_scale_24dp);

        // A single fixed-size list holds the one device, filed under the body fat group title.
        groups.put(getResources().getString(R.string.body_fat_balance_tip), Arrays.asList(device));

        // The adapter is created before rebuildRows because rebuildRows calls notifyDataSetChanged
        // on it.
        adapter = new DeviceListAdapter();
        rebuildRows();


        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // Position 1 is the first device row of the first group, which is the only device
                // row with the single group built above; other positions do nothing.
                if (pos == 1) {
                    Intent intent = new Intent(DeviceListActivity.this, BlueToothConnectActivity.class);
                    startActivity(intent);
                    return;
                }


            }
        });
    }


    class DeviceListAdapter extends BaseAdapter {
        @Override
        public boolean isEnabled(int i) {
            // A row is disabled when some row maps to it as its header, that is, when it is a
            // header row, so only device rows respond to taps.
            return sectionStarts.indexOfValue(i) == -1;
        }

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
            // Header rows, found the same way as in isEnabled, get type 0 and device rows get type
            // 1, which matches the two declared types.
            if (sectionStarts.indexOfValue(i) != -1) {
                return 0;
            }
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int viewType = getItemViewType(position);
            if (viewType == 0) {

                if (convertView == null) {
                    convertView = new ShadowTextCell(DeviceListActivity.this);
                }
                ShadowTextCell cell = (ShadowTextCell) convertView;
                String date = groupHeaders.get(position);
                cell.setText(date);

            } else if (viewType == 1) {

                // A device row finds its header row, reads the group title stored there and takes
                // that group's list. The list index is the offset past the header, so row 1 under
                // a header at row 0 is device 0.
                int startSection = sectionStarts.get(position);
                List<DeviceInfo> list = groups.get(groupHeaders.get(startSection));
                // A new AvatarDeviceAdapter is made on each bind, and the recycled view is passed
                // to its getView.
                AvatarDeviceAdapter avatarDevceAdapter = new AvatarDeviceAdapter(DeviceListActivity.this, list);
                convertView = avatarDevceAdapter.getView(position - startSection - 1, convertView, parent);
            }
            return convertView;
        }

    }


}
