package com.welritor.rhealth.util;

import java.util.Calendar;

public class TimeUtils {

    /**
     * Example: 1700000000123 ms exceeds the threshold and returns 1700000000 seconds.
     */
    public static long currentTimeSeconds() {
        Long millisThreshold = 1000000000000L;
        Long tsLong = Calendar.getInstance().getTimeInMillis();
        // Values above the threshold are taken as milliseconds and converted to seconds
        return tsLong > millisThreshold ? tsLong / 1000 : tsLong;
    }
}
