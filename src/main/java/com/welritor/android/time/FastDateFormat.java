/*
 * getInstance returns one shared instance per pattern string. Each instance gives every thread its
 * own SimpleDateFormat, created on first use, so the formatter, which is not thread-safe, is never
 * shared between threads.
 */
package com.welritor.android.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread-safe date format for one pattern, cached per pattern.
 */
public class FastDateFormat {

    private static final ConcurrentHashMap<String, FastDateFormat> cache = new ConcurrentHashMap<>();

    private final ThreadLocal<SimpleDateFormat> format;

    private FastDateFormat(final String pattern) {
        format = new ThreadLocal<SimpleDateFormat>() {
            @Override
            protected SimpleDateFormat initialValue() {
                // The default locale is read when each thread's formatter is created, so a later
                // locale change reaches only threads that have not formatted yet.
                return new SimpleDateFormat(pattern, Locale.getDefault());
            }
        };
    }

    public static FastDateFormat getInstance(String pattern) {
        FastDateFormat instance = cache.get(pattern);
        if (instance == null) {
            FastDateFormat created = new FastDateFormat(pattern);
            // putIfAbsent settles a race between two threads creating the same pattern: the losing
            // thread discards its instance and uses the one already stored.
            instance = cache.putIfAbsent(pattern, created);
            if (instance == null) {
                instance = created;
            }
        }
        return instance;
    }

    public String format(Calendar calendar) {
        return format.get().format(calendar.getTime());
    }

    public String format(long millis) {
        return format.get().format(new Date(millis));
    }

    public Date parse(String source) throws ParseException {
        return format.get().parse(source);
    }
}
