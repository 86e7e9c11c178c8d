/*
 * Lists the devices the app supports in a ListView. The weighing scale is always shown, and the
 * blood pressure and glucose meters are added when the channel code is not 1. The list is built
 * once in onCreate and read by the inner adapter, which renders each entry as an IconViewTextCell.
 */
package com.welritor.rhealth.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.ui.cell.IconViewTextCell;
import com.welritor.rhealth.AppApplication;
import com.welritor.rhealth.R;
import com.welritor.rhealth.db.entities.Device_Entity;

import java.util.ArrayList;
import java.util.List;

public class supportDeviceActivity extends BaseActionBarActivity {

    /**
     * Read once when the activity is constructed; only the value 1 hides the two extra devices.
     */
    private final int appType = AppApplication.getChannelCode();
    private List<Device_Entity> devices;
    private ListView deviceListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBarLayout.LinearLayoutContainer contentView = new ActionBarLayout.LinearLayoutContainer(this);
        contentView.setBackgroundColor(0xFFFAFAFA);

        ActionBar actionBar = new ActionBar(this);
        contentView.addView(actionBar, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        setContentView(contentView, actionBar);
        actionBar.setTitle(getString(R.string.device_support_list));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                if (id == -1) {
                    finish();
                }
            }
        });

        deviceListView = new ListView(this);
        contentView.addView(deviceListView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

        // Devices appear on screen in the order they are added here.
        devices = new ArrayList<Device_Entity>();
        devices.add(new Device_Entity(getString(R.string.device_name), R.drawable.icon_weight_24));
        if (appType!=1){
            devices.add(new Device_Entity(getString(R.string.blood_pressure_meter), R.drawable.icon_bp_24));
            devices.add(new Device_Entity(getString(R.string.glucose_meter), R.drawable.icon_glu_24));
        }

        DeviceListAdapter adapter = new DeviceListAdapter();
        deviceListView.setAdapter(adapter);
    }


    /**
     * Reads the outer activity's devices list, which must be filled before setAdapter, as it is in
     * onCreate.
     */
    public class DeviceListAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Device_Entity, so callers that need the entity
            // must index devices.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // There is a single view type, so a recycled view is always an IconViewTextCell and is
            // rebound on every call.
            if (convertView == null) {
                convertView = new IconViewTextCell(supportDeviceActivity.this);
            }
            IconViewTextCell cell = (IconViewTextCell) convertView;
            Device_Entity entity = devices.get(position);
            cell.setText(entity.getImgRes(), entity.getDeviceName(), false);
            return convertView;
        }
    }
}
