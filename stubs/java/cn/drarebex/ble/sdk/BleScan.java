package cn.drarebex.ble.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Drarebex BLE SDK's scale scanner (vendor code not available). It runs an LE
 * scan for devices advertising the scale service 0xFFF0 for the given period and reports each
 * new one on the main thread; when the period ends with nothing found it reports null.
 */
public class BleScan {
    public static final UUID SCALE_SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");

    public interface OnScanListening {
        void OnListening(BleDevice device);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Set<String> found = new HashSet<>();
    private BluetoothAdapter adapter;
    private OnScanListening listener;
    private boolean scanning;

    public void Create(Context context) {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void setOnScanListening(OnScanListening listener) {
        this.listener = listener;
    }

    public void ScanLeStartDevice(int periodMs) {
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (adapter == null) {
            return;
        }
        scanLeStopDevice();
        found.clear();
        scanning = true;
        handler.postDelayed(timeout, periodMs);
        adapter.startLeScan(new UUID[]{SCALE_SERVICE}, scanCallback);
    }

    public void scanLeStopDevice() {
        handler.removeCallbacks(timeout);
        if (scanning) {
            scanning = false;
            adapter.stopLeScan(scanCallback);
        }
    }

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            scanLeStopDevice();
            if (found.isEmpty() && listener != null) {
                listener.OnListening(null);
            }
        }
    };

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (scanning && found.add(device.getAddress()) && listener != null) {
                        listener.OnListening(new BleDevice(device));
                    }
                }
            });
        }
    };
}
