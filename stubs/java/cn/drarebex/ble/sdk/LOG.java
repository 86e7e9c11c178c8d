package cn.drarebex.ble.sdk;

import android.util.Log;

/**
 * Stand-in for the Drarebex BLE SDK's logger (vendor code not available): writes to logcat.
 */
public class LOG {

    public static void logD(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logI(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logW(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
