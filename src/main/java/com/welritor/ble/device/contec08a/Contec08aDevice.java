/*
 * Talks to a blood-pressure monitor over the base device session. A small state field tracks the
 * steps: handshake, time-correction notice, data request and delete. Each received chunk goes to
 * the pack manager along with the current state. The returned code either re-handshakes, corrects
 * the time, or advances the state on code 72. On code 70 it decodes the buffered records into
 * PropertyBag results for the callback. Callback delivery and status messages both run on the UI
 * thread.
 */
package com.welritor.ble.device.contec08a;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.contec.jar.contec08a.DeviceCommand;
import com.contec.jar.contec08a.DeviceData;
import com.contec.jar.contec08a.DevicePackManager;
import com.welritor.android.AndroidUtilities;
import com.welritor.ble.data.PropertyBag;
import com.welritor.ble.device.BaseDeviceSession;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class Contec08aDevice extends BaseDeviceSession {
    private final DevicePackManager packManager;
    /**
     * Starts at 0. The values written here are 3 after the notice, 1 or 7 after the data request,
     * and 5 after the delete. It is passed to arrangeMessage with every chunk, so parsing depends
     * on which step the exchange has reached.
     */
    private int state = 0;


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

    public Contec08aDevice(Context context, BluetoothDevice device, Callback callback) {
        super(context, device);
        this.callback = callback;
        packManager = new DevicePackManager();

    }

    @Override
    protected void writeInitialCommand(OutputStream reader) throws IOException {
        // Code 64 sends this same handshake again, so the exchange can restart without the base
        // class.
        reader.write(DeviceCommand.REQUEST_HANDSHAKE());
    }

    @Override
    protected void handleReceived(byte[] buffer, int size, int offset, OutputStream reader)
            throws IOException {
        // This must use the state left by the previous chunk; the switch on code 72 then changes
        // it for the next one.
        byte funcid = packManager.arrangeMessage(buffer, size, state);
        // Read from the static flag on every chunk; a value of 17 sends the state to 7 instead of
        // 1 after the data request.
        int flag = DevicePackManager.Flag_User;
        switch (funcid) {
            case 48:
                // 校正时间
                reader.write(DeviceCommand.Correct_Time());
                break;
            case 64:
                // 重新握手
                reader.write(DeviceCommand.REQUEST_HANDSHAKE());
                break;
            case 72:
                // 请求接收血压数据
                switch (state) {
                    case 0:
                        // 发送校正时间通知
                        state = 3;
                        reader.write(DeviceCommand.correct_time_notice);
                        break;
                    case 3:
                        // 根据用户标志选择下一状态
                        state = 1;
                        if (flag == 17) {
                            state = 7;
                        } else {
                            state = 1;
                        }
                        // Written after the next state is chosen, so the reply to this request is
                        // parsed with the new state.
                        reader.write(DeviceCommand.REQUEST_BLOOD_PRESSURE());
                        break;
                    case 9:
                        // 发送删除血压数据
                        state = 5;
                        reader.write(DeviceCommand.DELETE_BP());
                        break;
                    default:
                        break;
                }
                break;
            case 70:
                // 请求接受数据分包
                try {
                    // Blocks the receiving thread for 300 ms before the buffered records are read;
                    // an interrupt is only printed and processing goes on.
                    Thread.sleep(300);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                // Each entry is read at indexes 0 to 10, so every record must hold at least 11
                // bytes.
                ArrayList<byte[]> mBpData = packManager.mDeviceData.mData_blood;
                int len = mBpData.size();
                DeviceData deviceData = new DeviceData();
                List<Object> out = new ArrayList<>();
                for (int i = 0; i < len; i++) {
                    byte[] data = mBpData.get(i);
                    // Systolic is big-endian over the first two bytes, masked to unsigned: 0x00
                    // and 0x78 give 120. Every field after it is one unsigned byte.
                    int sbp = (data[0] & 0xFF) << 8 | (data[1] & 0xFF);
                    int dbp = (data[2] & 0xFF);
                    Log.e("Bp", "high:" + sbp + " low:" + dbp);
                    int heartRate = (data[3] & 0xFF);
                    int mBp = (data[4] & 0xFF);
                    Log.e("Bp", "pulse:" + heartRate + " average:" + mBp);

                    // Year, month, day, hour, minute and second are single bytes.
                    int yy = (data[5] & 0xFF);
                    int mon = (data[6] & 0xFF);
                    int d = (data[7] & 0xFF);
                    int h = (data[8] & 0xFF);
                    int m = (data[9] & 0xFF);
                    int s = (data[10] & 0xFF);


                    Log.e("Time", yy + ":" + mon + ":" + d + ":" + h + ":" + m
                            + ":" + s);
                    // The year is written as "20" followed by the byte value. All fields are
                    // joined with no zero padding, so a minute of 5 appears as ":5".
                    String dateTime = "20" + yy + "-" + mon + "-" + d + " " + h
                            + ":" + m + ":" + s;
                    // One bag per record with a fixed header; SBP, DBP, PULSE and MBP are stored
                    // as decimal text, and the timestamp string is the bag's value.
                    PropertyBag propertyBag = new PropertyBag();
                    propertyBag.setHeader("NIBP010095");
                    propertyBag.put("SBP",sbp+"");
                    propertyBag.put("DBP",dbp+"");
                    propertyBag.put("PULSE",heartRate+"");
                    propertyBag.put("MBP",mBp+"");
                    propertyBag.setValue(dateTime);
                    out.add(propertyBag);
                }

                if (len == 0) {
                    reader.write(DeviceCommand.REPLAY_CONTEC08A());

                } else {
                    reader.write(DeviceCommand.REPLAY_CONTEC08A());
                }
                // Sent after the reply is written; an empty list still reaches the listener and
                // turns loading off.
                notifyCallback(out);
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
