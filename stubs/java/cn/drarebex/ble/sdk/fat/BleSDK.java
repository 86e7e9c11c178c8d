package cn.drarebex.ble.sdk.fat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.drarebex.ble.sdk.FatMeasure;

import java.util.UUID;

/**
 * Stand-in for the Drarebex body-fat scale SDK (vendor code not available). It reaches the scale
 * over GATT: service 0xFFF0, notifications on 0xFFF1, writes to 0xFFF2. Every callback comes on
 * the main thread. Frames, one per notification or write:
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
    public static final UUID NOTIFY = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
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
    private Context context;
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private OnInitService onInitService;
    private OnConnectState onConnectState;
    private OnMeasure onMeasure;

    /**
     * Readiness is reported later through OnInitService.
     */
    public void InitSDK(Context context) {
        this.context = context;
        adapter = BluetoothAdapter.getDefaultAdapter();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adapter != null && onInitService != null) {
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
        if (adapter == null || address == null) {
            return false;
        }
        closeGatt();
        gatt = adapter.getRemoteDevice(address).connectGatt(context, false, gattCallback);
        return gatt != null;
    }

    public void Disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /**
     * Ends the link and drops callbacks not yet delivered; InitSDK starts again.
     */
    public void stopSDK(Context context) {
        closeGatt();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The member's profile, which the scale needs for the body composition.
     */
    public void SendTestFatInfo(int heightCm, int age, int sex, int unit) {
        BluetoothGatt current = gatt;
        BluetoothGattCharacteristic characteristic = writeCharacteristic;
        if (current != null && characteristic != null) {
            characteristic.setValue(frame(0x10, heightCm, age, sex, unit));
            current.writeCharacteristic(characteristic);
        }
    }

    private void closeGatt() {
        writeCharacteristic = null;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    private static byte[] frame(int type, int... payload) {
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

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                writeCharacteristic = null;
                postConnectState(false);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE);
            if (service == null) {
                return;
            }
            writeCharacteristic = service.getCharacteristic(WRITE);
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
            if (notify != null) {
                gatt.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (gatt.writeDescriptor(descriptor)) {
                        return; // connected once the descriptor is written
                    }
                }
            }
            postConnectState(true);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            postConnectState(true);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            received(characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            received(value);
        }
    };
}
