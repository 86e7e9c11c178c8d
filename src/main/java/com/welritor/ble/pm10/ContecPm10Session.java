/*
 * Downloads records from a Contec PM10 device over a base session. On connect it sends a
 * time-setting command, and each received packet is parsed by the pack manager, whose type code
 * chooses the next command. Record count and current index persist across packets, so the count
 * reply starts a loop that fetches each record's info, then its waveform, then moves on. Messages
 * reach the listener on the UI thread.
 */
package com.welritor.ble.pm10;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.contec.jar.pm10.DeviceCommand;
import com.contec.jar.pm10.DeviceData;
import com.contec.jar.pm10.DevicePackManager;
import com.welritor.android.AndroidUtilities;
import com.welritor.ble.session.BaseDeviceSession;

import java.io.IOException;
import java.io.OutputStream;

public class ContecPm10Session extends BaseDeviceSession {

    private DataListener listener;


    //存储当前数据信息
    private final DevicePackManager packManager;
    //当前操作的数据量索引
    private int recordCount = 0;

    private int currentIndex = 1;

    public ContecPm10Session(Context context, BluetoothDevice device, DataListener listener) {
        super(context, device);
        this.listener = listener;
        this.packManager = new DevicePackManager();
    }

    @Override
    protected void onMessage(int currentState, final String message) {
        // Posts to the UI thread so listener code can touch views; the null check also runs there.
        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onMessage(message);
                }
            }
        });
    }

    @Override
    protected void onConnected(OutputStream os) throws IOException {
        //发送校准时间指令
        os.write(DeviceCommand.SET_TIME());
    }

    @Override
    protected void onDataReceived(byte[] data, int dataLength, int offset, OutputStream os) throws IOException {
        // The parser returns the packet type in the first element and fills mCount or mDeviceData,
        // which the cases below read.
        int type = packManager.arrangeMessage(data, dataLength)[0];
        switch (type) {
            case -32: {
                //获取数据数量，可以进行测量结果或者波形的下载
                recordCount = packManager.mCount;
                if (recordCount > 0) {
                    //获取测量结果
                    os.write(DeviceCommand.GET_DATA_INFO(2, currentIndex));
                }
                break;
            }
            case -14: {
                os.write(DeviceCommand.GET_DATA_INFO(0, 0));
                break;
            }
            default: {
                Log.e("ContecPM10", "操作失败");
                break;
            }
            case -64: {
                Log.e("ContecPM10", "删除成功");
                break;
            }
            case -31: {
                DeviceData data1 = packManager.mDeviceData;
                Log.e("ContecPM10", "病例信息" + currentIndex + ":" + data1.toString());
                if (currentIndex <= recordCount) {
                    //获取当前记录的波形数据
                    os.write(DeviceCommand.GET_DATA(currentIndex));
                }
                break;
            }
            case -1: {
                //波形数据回调信息
                DeviceData data1 = packManager.mDeviceData;
                Log.e("ContecPM10", "波形数据" + currentIndex + ":" + data1.toString());
                // With recordCount 3, the waveform reply for record 3 leaves currentIndex equal to
                // recordCount, so nothing more is requested and the download stops.
                if (currentIndex < recordCount) {
                    currentIndex++;
                    //依次发送获取下一条记录信息
                    os.write(DeviceCommand.GET_DATA_INFO(2, currentIndex));
                }
                break;
            }
        }
    }

    public interface DataListener extends Listener {

    }
}
