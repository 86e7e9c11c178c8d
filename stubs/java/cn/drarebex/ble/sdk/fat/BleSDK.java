package cn.drarebex.ble.sdk.fat;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.drarebex.ble.sdk.FatMeasure;

import com.welritor.ble.BleConnector;

import java.util.UUID;

/**
 * Stand-in for the Drarebex body-fat scale SDK (vendor code not available). It reaches the scale
 * over GATT through the app's own BleConnector: service 0xFFF0, notifications on 0xFFF1, writes to
 * 0xFFF2. Every callback comes on the main thread. Frames, one per notification or write:
 * <pre>
 *   0xCF  type  len  payload (len bytes)  sum
 *   sum = (type + len + every payload byte) &amp; 0xFF
 *
 * scale to app
 *   type 0  live weight     wHi wLo                                    (tenths of a kg)
 *   type 1  final reading   stable wHi wLo fatHi fatLo hydHi hydLo musHi musLo boneHi boneLo kcalHi kcalLo
 *                           (stable 1 or 0; weight, fat, hydration, muscle, bone in tenths; kcal whole)
 *   type 2  history weight  wHi wLo                                    (tenths of a kg)
 * app to scale
 *   type 0x10 user profile  heightCm age sex (1 male, 0 female, as the app stores it) unit
 * </pre>
 * A frame with a wrong header, length or sum is ignored.
 */
public class BleSDK {
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final int HEADER = 0xCF;

    public interface OnInitService {
        void OnInitService();
    }

    public interface OnConnectState {
        void OnConnectState(boolean connected);
    }

    public interface OnMeasure {
        void OnMeasure(FatMeasure measure);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScaleLink link;
    private OnInitService onInitService;
    private OnConnectState onConnectState;
    private OnMeasure onMeasure;

    /**
     * Readiness is reported later through OnInitService.
     */
    public void InitSDK(Context context) {
        final ScaleLink created = new ScaleLink(context);
        link = created.initialize() ? created : null;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (link != null && onInitService != null) {
                    onInitService.OnInitService();
                }
            }
        });
    }

    public void setOnInitService(OnInitService listener) {
        onInitService = listener;
    }

    public void setOnConnectState(OnConnectState listener) {
        onConnectState = listener;
    }

    public void setOnMeasure(OnMeasure listener) {
        onMeasure = listener;
    }

    public boolean Connect(String address) {
        return link != null && link.connect(address);
    }

    public void Disconnect() {
        if (link != null) {
            link.disconnect();
        }
    }

    /**
     * Ends the link and drops callbacks not yet delivered; InitSDK starts again.
     */
    public void stopSDK(Context context) {
        if (link != null) {
            link.close();
        }
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The member's profile, which the scale needs for the body composition.
     */
    public void SendTestFatInfo(int heightCm, int age, int sex, int unit) {
        if (link != null) {
            link.send(frame(0x10, heightCm, age, sex, unit));
        }
    }

    /**
     * A frame of the given type with the payload bytes (each taken as its low 8 bits).
     */
    public static byte[] frame(int type, int... payload) {
        byte[] frame = new byte[payload.length + 4];
        frame[0] = (byte) HEADER;
        frame[1] = (byte) type;
        frame[2] = (byte) payload.length;
        int sum = type + payload.length;
        for (int i = 0; i < payload.length; i++) {
            frame[3 + i] = (byte) payload[i];
            sum += payload[i] & 0xFF;
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    /**
     * The reading in a frame, or null for a frame that is not valid.
     */
    private static FatMeasure decode(byte[] v) {
        if (v == null || v.length < 4 || (v[0] & 0xFF) != HEADER) {
            return null;
        }
        int type = v[1] & 0xFF;
        int len = v[2] & 0xFF;
        if (v.length < len + 4) {
            return null;
        }
        int sum = type + len;
        for (int i = 0; i < len; i++) {
            sum += v[3 + i] & 0xFF;
        }
        if ((sum & 0xFF) != (v[3 + len] & 0xFF)) {
            return null;
        }
        if ((type == 0 || type == 2) && len >= 2) {
            FatMeasure.DataTypeEnum dataType = type == 0
                    ? FatMeasure.DataTypeEnum.DataTypeWeigh : FatMeasure.DataTypeEnum.DataTypeHistory;
            return new FatMeasure(dataType, false, u16(v, 3), 0, 0, 0, 0, 0);
        } else if (type == 1 && len >= 13) {
            return new FatMeasure(FatMeasure.DataTypeEnum.DataTypeFat, v[3] != 0, u16(v, 4), u16(v, 6),
                    u16(v, 8), u16(v, 10), u16(v, 12), u16(v, 14));
        }
        return null;
    }

    private static int u16(byte[] v, int index) {
        return (v[index] & 0xFF) << 8 | (v[index + 1] & 0xFF);
    }

    private void postConnectState(final boolean connected) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onConnectState != null) {
                    onConnectState.OnConnectState(connected);
                }
            }
        });
    }

    private void received(byte[] value) {
        final FatMeasure measure = decode(value);
        if (measure != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onMeasure != null) {
                        onMeasure.OnMeasure(measure);
                    }
                }
            });
        }
    }

    /**
     * The scale's GATT link: connected once notifications are on; every notification is a frame.
     */
    private class ScaleLink extends BleConnector {
        ScaleLink(Context context) {
            super(context, SERVICE);
        }

        void send(byte[] frame) {
            write(frame);
        }

        @Override
        protected void onReady(BluetoothGatt gatt) {
            postConnectState(true);
        }

        @Override
        protected void onNotify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            received(characteristic.getValue());
        }

        @Override
        protected void onDisconnected() {
            postConnectState(false);
        }
    }
}
