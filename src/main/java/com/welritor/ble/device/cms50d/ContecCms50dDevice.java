/*
 * Talks to a blood-oxygen device (per its log text) over the base device session.
 * writeInitialCommand sends the opening command. handleReceived passes each received chunk to the
 * pack manager and uses the returned code to choose the next command, which it writes back on the
 * same stream. Several codes only log an error and write nothing, so the exchange does not move
 * forward on those. Status text from the base class reaches the callback on the UI thread.
 */
package com.welritor.ble.device.cms50d;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import com.contec.a.a;
import com.contec.a.b;
import com.contec.a.c;
import com.contec.a.d;
import com.welritor.android.AndroidUtilities;
import com.welritor.ble.device.BaseDeviceSession;

import java.io.IOException;
import java.io.OutputStream;

public class ContecCms50dDevice extends BaseDeviceSession {


    /**
     * Created once in the constructor and reused for every received chunk, so anything it keeps
     * between chunks belongs to this session.
     */
    private final d packManager;
    /**
     * May be null; each use checks it on the UI thread at delivery time.
     */
    private Callback callback;

    public interface Callback extends BaseDeviceSession.Listener {

    }

    @Override
    protected void onMessage(int type, final String message) {
        // Posted to the UI thread so the listener can touch views; because the null check runs
        // inside the Runnable, a callback cleared before delivery is skipped.
        AndroidUtilities.runOnUIThread(new Runnable() {

            @Override
            public void run() {
                if (callback != null) {
                    callback.onStatusMessage(message);
                }

            }
        });
    }

    public ContecCms50dDevice(Context context, BluetoothDevice device, Callback callback) {
        super(context, device);
        this.callback = callback;
        packManager = new d();
    }

    @Override
    protected void writeInitialCommand(OutputStream reader) throws IOException {
        // Despite its name, the parameter is the output stream to the device.
        reader.write(a.a());
    }

    @Override
    protected void handleReceived(byte[] buffer, int size, int offset, OutputStream reader)
            throws IOException {
        int i = 0;
        // The returned code picks the branch below; any code outside 1 to 20 falls to default and
        // sends nothing.
        int messageType = packManager.a(buffer, size);
        switch (messageType) {
            case 1:
                reader.write(a.b());
                break;
            case 2:
                // 请求数据
                reader.write(a.a("170", "65", 0, 24, 5000,
                        1,
                        2));
                break;
            case 3:
                Log.e("ContecCMS50D(康泰血氧仪)", "校准时间失败");
                break;
            case 4:
                Log.e("ContecCMS50D(康泰血氧仪)", "血氧、脉率无新数据");
                break;
            case 5:
                // 血氧、脉率数据
                b data = packManager.b();
                for (; i < data.a().size(); i++) {
                    byte[] bp = (byte[]) data.a().get(i);
                }
                // Sends the same command as code 11 once the oxygen and pulse records have been
                // read.
                reader.write(a.e());
                break;
            case 6:
                reader.write(a.d());
                break;
            case 7:
                Log.e("ContecCMS50D(康泰血氧仪)", "请求血氧、脉率数据失败");
                break;
            case 8:
                reader.write(a.c());
                break;
            // Unlike the other failure codes, 9 still writes the same command as code 8, so the
            // exchange keeps going after the log line.
            case 9:
                Log.e("ContecCMS50D(康泰血氧仪)", "设置计步器数据失败");
                reader.write(a.c());
                break;
            case 10:
                reader.write(a.f());
                break;
            case 11:
                reader.write(a.e());
                break;
            case 12:
                // 计步器数据
                c stepData = packManager.c();
                for (; i < stepData.a().size(); i++) {
                    byte[] step = (byte[]) stepData.a().get(i);
                }
                // Sends the same command that codes 15 and 17 send.
                reader.write(a.g());
                break;
            case 13:
                Log.e("ContecCMS50D(康泰血氧仪)", "计步器以天为单位的数据上传失败");
                break;
            case 14:
                reader.write(a.h());
                break;
            case 15:
                reader.write(a.g());
                break;
            case 16:
                // Code 16 writes no reply; it only calls b() on the step result taken from the
                // pack manager.
                packManager.c().b();
                break;
            case 17:
                reader.write(a.g());
                break;
            case 18:
                Log.e("ContecCMS50D(康泰血氧仪)", "以分为单位没有新数据");
                break;
            case 19:
                Log.e("ContecCMS50D(康泰血氧仪)", "以分为单位数据接收失败");
                break;
            case 20:
                reader.write(a.c());
                break;
            // Unknown codes are ignored silently, with no log line and no reply.
            default:
                break;
        }


    }

}
