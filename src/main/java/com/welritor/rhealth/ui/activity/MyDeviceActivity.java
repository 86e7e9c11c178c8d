/*
 * Shows the devices returned by DeviceManager.getAllDevices in a sectioned list, with one section
 * per map key that has at least one device. onCreate fetches the map once, wraps the inner
 * DeviceAdapter in a SectionAdapter and hands it the section headers. A deviceListUpdated
 * notification rebuilds rows and headers from that same map. DeviceAdapter flattens the map into
 * one row list that the section start positions index into, so getSections must run before rows
 * are drawn and again after each change.
 */
package com.welritor.rhealth.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.ActionBar.ActionBar;
import com.welritor.android.ui.ActionBar.ActionBarLayout;
import com.welritor.android.ui.Components.LayoutHelper;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.R;
import com.welritor.rhealth.device.DeviceManager;
import com.welritor.rhealth.device.NotificationCenter2;
import com.welritor.rhealth.library.db.entity.DeviceEntity;
import com.welritor.rhealth.library.ui.adapter.SectionAdapter;
import com.welritor.rhealth.library.ui.cell.PersonCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDeviceActivity extends BaseActionBarActivity implements NotificationCenter.NotificationCenterDelegate {

    private ListView listView;
    private DeviceAdapter deviceAdapter;
    /**
     * Device lists grouped by a key whose display name comes from DeviceManager.getDeviceName;
     * assigned only in onCreate and read again by every getSections call.
     */
    private HashMap<String, List<DeviceEntity>> deviceMap;
    private SectionAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeObserver in onDestroy, so the registration lasts exactly as long as
        // the activity.
        NotificationCenter2.getInstance().addObserver(this, NotificationCenter2.deviceListUpdated);

        ActionBarLayout.LinearLayoutContainer contentLayout = new ActionBarLayout.LinearLayoutContainer(this);
        ActionBar actionBar = new ActionBar(this);
        contentLayout.addView(actionBar, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(contentLayout, actionBar);
        actionBar.setTitle(getString(R.string.my_device));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                super.onItemClick(id);
                // Menu item id -1 closes the screen; other ids reach only the base handler.
                if (id == -1) {
                    finish();
                }
            }
        });
        FrameLayout frameLayout = new FrameLayout(this);
        contentLayout.addView(frameLayout, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        listView = new ListView(this);
        frameLayout.addView(listView, LayoutHelper.createFrame(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP));

        // Fetched once; later refreshes reuse this same map object instead of fetching again.
        deviceMap = DeviceManager.getInstance().getAllDevices();
        deviceAdapter = new DeviceAdapter();
        listAdapter = new SectionAdapter(this, deviceAdapter);
        listAdapter.setPadding(8, 8, 8, 8);
        listView.setAdapter(listAdapter);
        // getSections also fills the adapter's row list, so this call is what gives the list its
        // rows and headers.
        listAdapter.setSections(deviceAdapter.getSections());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NotificationCenter2.getInstance().removeObserver(this, NotificationCenter2.deviceListUpdated);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter2.deviceListUpdated) {
            // Rebuilds from deviceMap as held since onCreate; the map is not re-fetched here.
            deviceAdapter.notifyDataSetChanged();
            listAdapter.setSections(deviceAdapter.getSections());
        }
    }

    class DeviceAdapter extends BaseAdapter {
        /**
         * Flat row list holding the devices of every non-empty group, in map iteration order;
         * section start positions are indexes into it.
         */
        private final List<DeviceEntity> devices = new ArrayList<>();

        public DeviceEntity getDevice(int position) {
            return devices.get(position);
        }

        /**
         * For each non-empty group, records a section that starts at the current row count and is
         * named after the group key, then appends that group's devices. For example, groups of 2,
         * 0 and 3 devices give sections starting at 0 and 2 and five rows, and the empty group
         * gets no header. HashMap iteration order decides the section order.
         */
        public SectionAdapter.Section[] getSections() {
            // rebuild the flat device list so repeated calls don't duplicate rows
            devices.clear();
            final List<SectionAdapter.Section> sections = new ArrayList<>();
            for (final Map.Entry<String, List<DeviceEntity>> entry : deviceMap.entrySet()) {
                if (entry.getValue().size() > 0) {
                    sections.add(new SectionAdapter.Section(
                            devices.size(),
                            DeviceManager.getInstance().getDeviceName(entry.getKey())));
                    devices.addAll(entry.getValue());
                }
            }
            return sections.toArray(new SectionAdapter.Section[0]);
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return getDevice(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they change whenever the sections are rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView;
            if (convertView == null) { // make sure each row is only made once.
                rowView = new PersonCell(MyDeviceActivity.this);
            } else { // recycle an existing view if one is available
                rowView = convertView;
            }
            // The cast assumes any recycled view handed back is a PersonCell created above.
            PersonCell cell = (PersonCell) rowView;
            DeviceEntity deviceEntity = getDevice(position);
            // Shows the device name and address; the -1 and true arguments are passed to
            // PersonCell as they stand.
            cell.bind(-1, deviceEntity.getName(), deviceEntity.getDeviceAddress(), true);
            return rowView;
        }
    }
}
