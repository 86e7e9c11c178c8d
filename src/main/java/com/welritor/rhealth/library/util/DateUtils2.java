/*
 * Static date helpers based on Calendar in the device's default time zone, returning timestamps in
 * whole Unix seconds. A holder-based singleton fills a static English-to-Chinese weekday map in
 * its constructor. None of the static methods read that map or the instance. weekNames stays null
 * until getInstance() is first called.
 */
package com.welritor.rhealth.library.util;

import android.util.Log;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.welritor.android.time.FastDateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateUtils2 {

    /**
     * A BiMap also rejects a duplicate value, so each Chinese name maps back to exactly one
     * English key.
     */
    private static BiMap<String, String> weekNames;

    private DateUtils2() {
        weekNames = HashBiMap.create();

        weekNames.put("Mon", "周一");
        weekNames.put("Thues", "周二");
        weekNames.put("Wed", "周三");
        weekNames.put("Thur", "周四");
        weekNames.put("Fri", "周五");
        weekNames.put("Sat", "周六");
        weekNames.put("Sun", "周日");

    }

    public static DateUtils2 getInstance() {
        return DateUtils2.Holder.INSTANCE;
    }

    /**
     * The JVM initializes Holder on the first getInstance() call, so the instance is created once
     * without explicit locking.
     */
    static class Holder {
        public static final DateUtils2 INSTANCE = new DateUtils2();
    }

    public static String formatDate(long msec) {
        String formatDate = "yyyy-MM-dd";
        FastDateFormat df = FastDateFormat.getInstance(formatDate);
        // The argument is multiplied by 1000, so it is taken as seconds; passing milliseconds
        // would give a date far in the future.
        String date = df.format(1000L * msec);
        return date;
    }

    /**
     * 最近N天,同一类型(Calendar.day or Calendar.month)时间值 N可正负 若值小于当前日 或月 （e.g. day 1 oct ,month 12）则顺延至下一类型值
     */
    public static List<Integer> getRecentCalendarValues(int count, int calendarType) {

        // The current value comes first, then |count| - 1 steps forward or back, and the list is
        // reversed at the end. For example, count -3 with DAY_OF_MONTH on the 2nd of a month that
        // follows a 31-day month collects [2, 1, 31] and returns [31, 1, 2]. A count of 0, 1 or -1
        // returns only the current value.
        List<Integer> dayList = new ArrayList<>();

        Calendar c = Calendar.getInstance();

        Log.e("calendar", c.toString());

        dayList.add(c.get(calendarType));


        if (count > 0) {
            for (int i = 0; i < count - 1; i++) {
                // Calendar.add carries into larger fields, which is how a day value wraps from the
                // month's end to 1.
                c.add(calendarType, 1);
                dayList.add(c.get(calendarType));
            }
        } else {
            for (int i = 0; i < -count - 1; i++) {
                c.add(calendarType, -1);
                dayList.add(c.get(calendarType));
            }

        }

        List<Integer> reverseDayList = new ArrayList<>();
        for (int i = dayList.size() - 1; i >= 0; i--) {
            reverseDayList.add(dayList.get(i));
        }
        return reverseDayList;
    }

    /**
     * weekday is a Calendar.DAY_OF_WEEK value. The day is picked within the current Sunday to
     * Saturday week, so it may be past or future. The result is local midnight in Unix seconds.
     */
    public static long getWeekdayTimestamp(int weekday) {

        Calendar c = Calendar.getInstance();
        // The start of the week decides which week DAY_OF_WEEK is resolved in; set() is lazy, so
        // the fields are combined only when getTime() runs.
        c.setFirstDayOfWeek(Calendar.SUNDAY);

        c.set(Calendar.DAY_OF_WEEK, weekday);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long time = c.getTime().getTime();

        return time / 1000;

    }

    public static Long getTodayStartTimestamp() {

        Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY rather than HOUR gives midnight whether the current time is before or after
        // noon.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long time = c.getTime().getTime();

        // The milliseconds are already zero, so dividing by 1000 is exact.
        long timestamp = time / 1000;
        return timestamp;

    }

    public static Long getWeekAgoStartTimestamp() {

        Calendar c = Calendar.getInstance();
        // Going back 6 days makes the window, with today, span seven calendar days; on a Wednesday
        // the result is the previous Thursday's midnight.
        c.add(Calendar.DAY_OF_YEAR, -6);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        long time = c.getTime().getTime();

        long timestamp = time / 1000;
        return timestamp;

    }

}
