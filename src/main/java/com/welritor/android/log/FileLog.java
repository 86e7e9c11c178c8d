package com.welritor.android.log;

import android.util.Log;

/**
 * Error log for caught exceptions and error messages; every call logs and returns. Logging can be
 * switched off as a whole.
 */
public class FileLog {

    private static final String TAG = "welritor";
    private static volatile boolean enableLog = true;

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void e(String tag, Throwable e) {
        if (enableLog) {
            Log.e(tag, e != null ? e.getMessage() : null, e);
        }
    }

    public static void e(Throwable e) {
        e(TAG, e);
    }

    public static void e(String message) {
        if (enableLog) {
            Log.e(TAG, String.valueOf(message));
        }
    }
}
