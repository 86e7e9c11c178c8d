package com.welritor.android.common;

public class TimeStamp {

    /** The current time in milliseconds since the epoch. */
    public static long getTime() {
        return System.currentTimeMillis();
    }
}
