/*
 * Talks to a blood-glucose meter (per its log text) over the base device session. It opens by
 * asking for the device ID. It then answers each code the pack manager returns for a received
 * chunk: it sends a time correction or a data request, or logs a failure. When a transfer
 * completes, it turns the readings the pack manager buffered into PropertyBag records. Results go
 * to the callback on the UI thread, along with a loading-off signal.
 */
package com.welritor.ble.device.cmssxt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import cn.com.contec.jar.cmssxt.CmssxtDataJar;
import cn.com.contec.jar.cmssxt.DeviceCommand;
import cn.com.contec.jar.cmssxt.DevicePackManager;

import com.welritor.android.AndroidUtilities;
import com.welritor.ble.data.PropertyBag;
import com.welritor.ble.device.BaseDeviceSession;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ContecCmssxtDevice extends BaseDeviceSession {


    /**
     * One instance per session; its m_DeviceDatas list is read, then cleared, by code 1.
     */
    private final DevicePackManager packManager;
    /**
     * May be null; every delivery checks it on the UI thread.
     */
    private Callback callback;

    public interface Callback extends BaseDeviceSession.Listener {

        void onResult(Object result);

    }

    @Override
    protected void onMessage(int type, final String message) {
        AndroidUtilities.runOnUIThread(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onStatusMessage(message);
                }

            }
        });
    }

    public ContecCmssxtDevice(Context context, BluetoothDevice device, Callback callback) {
        super(context, device);
        this.callback = callback;
        packManager = new DevicePackManager();
    }

    @Override
    protected void writeInitialCommand(OutputStream reader) throws IOException {
        // The device-ID request is the first command; the replies to it drive everything that
        // follows in handleReceived.
        reader.write(DeviceCommand.command_ReadID());
    }

    @Override
    protected void handleReceived(byte[] buffer, int size, int offset, OutputStream reader)
            throws IOException {
        // The code is a byte; values not listed below, such as 5 or 6, fall to default and send
        // nothing.
        byte funcid = packManager.arrangeMessage(buffer, size);
        switch (funcid) {
            case 1:
                // 发送完毕，返回数据

                ArrayList<CmssxtDataJar> deviceDatas = packManager.m_DeviceDatas;
                int len = deviceDatas.size();
                List<Object> out = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    CmssxtDataJar data = deviceDatas.get(i);
                    double glu = data.m_data;
                    String date=data.m_saveDate;
                    // Each reading becomes one PropertyBag with a fixed header. GLU holds the
                    // reading's m_data as decimal text (5.6 gives "5.6"), and the save date is the
                    // bag's value.
                    PropertyBag propertyBag=new PropertyBag();
                    propertyBag.setHeader("BG011187");
                    propertyBag.put("GLU",glu+"");
                    propertyBag.setValue(date);
                    out.add(propertyBag);
                    Log.e("ContecCMSSXT", "血糖数据" + i + ":" + data.toString());
                }
                // Cleared before notifying so that a later completed transfer does not report
                // these readings a second time; the callback keeps its own list out.
                packManager.m_DeviceDatas.clear();
                // Runs even when the list is empty, so the listener still sees loading end.
                notifyCallback(out);
                break;
            case 2:
                Log.e("ContecCMSSXT", "接收数据失败");
                break;
            case 3:
                // 发送请求数据
                reader.write(DeviceCommand.command_requestData());
                break;
            case 4: {
                Log.e("ContecCMSSXT", "校正时间失败");
                break;

            }
            case 7: {
                Log.e("ContecCMSSXT", "无数据");
                break;
            }
            case 8:
                // 发送校正时间
                reader.write(DeviceCommand.command_VerifyTime());
                break;
            // Code 9 sends the second time-correction command, while code 8 sends the first.
            case 9:
                // 发送校正时间
                reader.write(DeviceCommand.command_VerifyTimeSS());
                break;
            default:
                break;
        }
    }
    /**
     * Turns loading off before handing over the result, both on the UI thread and only when a
     * callback is set.
     */
    private void notifyCallback(final Object result) {
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onLoadingChanged(false);
                    callback.onResult(result);
                }
            }
        });
    }

}
