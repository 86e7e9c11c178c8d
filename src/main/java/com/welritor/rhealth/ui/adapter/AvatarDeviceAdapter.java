/*
 * Fills a list with AvatarDeviceCell rows, one per DeviceInfo. Each row shows the name,
 * description and icon drawable, and every row except the last gets a divider.
 */
package com.welritor.rhealth.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.welritor.rhealth.model.DeviceInfo;
import com.welritor.rhealth.ui.cell.AvatarDeviceCell;

import java.util.ArrayList;
import java.util.List;

public class AvatarDeviceAdapter extends BaseAdapter {
    List<DeviceInfo> devices = new ArrayList<>();
    Context context;

    public AvatarDeviceAdapter(Context context,List<DeviceInfo> devices) {
        this.context = context;
        // The caller's list is kept by reference, so changes to it show after
        // notifyDataSetChanged.
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        boolean needDivider = false;
        if(view==null){
            view = new AvatarDeviceCell(context);
        }
        AvatarDeviceCell deviceCell = (AvatarDeviceCell)view;
        DeviceInfo deviceInfo = devices.get(i);
        // The last row has no divider. For example, with 3 devices rows 0 and 1 get a divider and
        // row 2 does not.
        needDivider = i!=devices.size()-1;
        deviceCell.setValue(deviceInfo.getName(), deviceInfo.getDescription(), context.getResources().getDrawable(deviceInfo.getIconRes()),needDivider);
        return view;
    }
}
