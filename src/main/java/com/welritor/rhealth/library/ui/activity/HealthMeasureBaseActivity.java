/*
 * Base for measurement screens bound to one stored device: the subclass supplies the device
 * address and the loader, initDevice loads the entity, and onDeviceLoaded receives it. The
 * activity listens on BluetoothNotificationCenter from onCreate to onDestroy and reloads the
 * device when an update names its address.
 */
package com.welritor.rhealth.library.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.welritor.android.core.NotificationCenter;
import com.welritor.android.ui.base.BaseActionBarActivity;
import com.welritor.rhealth.library.bluetooth.BluetoothNotificationCenter;
import com.welritor.rhealth.library.db.entity.DeviceEntity;

public abstract class HealthMeasureBaseActivity extends BaseActionBarActivity implements NotificationCenter.NotificationCenterDelegate {

    protected DeviceEntity device;
    /**
     * Set true only by initDevice after a successful load; an update notification resets it to
     * false.
     */
    protected boolean deviceLoaded = false;

    protected abstract DeviceEntity loadDevice(String address);

    /**
     * An empty address skips loading; a null load result sets device to null but skips
     * onDeviceLoaded and leaves deviceLoaded as it was.
     */
    protected void initDevice() {
        String address = getDeviceAddress();
        if (!TextUtils.isEmpty(address)) {
            this.device = loadDevice(address);
            if (device != null) {
                deviceLoaded = true;
                onDeviceLoaded(this.device);
            }
        }
    }

    protected abstract void onDeviceLoaded(DeviceEntity device);

    protected abstract String getDeviceAddress();

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // DEVICE_SELECTED is also subscribed but is not handled here. On a matching
        // DEVICE_UPDATED, onDeviceLoaded is called even when the reload returns null, and
        // deviceLoaded stays false.
        if (id == BluetoothNotificationCenter.DEVICE_UPDATED) {
            if (args != null && args.length > 0) {
                String address = args[0].toString();
                String usingDeviceAddress = getDeviceAddress();
                if (TextUtils.equals(address, usingDeviceAddress)) {
                    deviceLoaded = false;
                    device = loadDevice(usingDeviceAddress);
                    onDeviceLoaded(device);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BluetoothNotificationCenter.getInstance().addObserver(this, BluetoothNotificationCenter.DEVICE_SELECTED);
        BluetoothNotificationCenter.getInstance().addObserver(this, BluetoothNotificationCenter.DEVICE_UPDATED);
    }

    @Override
    protected void onDestroy() {
        BluetoothNotificationCenter.getInstance().removeObserver(this, BluetoothNotificationCenter.DEVICE_SELECTED);
        BluetoothNotificationCenter.getInstance().removeObserver(this, BluetoothNotificationCenter.DEVICE_UPDATED);
        super.onDestroy();
    }

}
