/*
 * Formats epoch milliseconds as text in the device's default time zone and locale.
 */
package com.ralnolix.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    /**
     * SimpleDateFormat is not thread-safe, so this shared instance must be used from one thread at
     * a time.
     */
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
        return dateFormat.format(new Date(timeInMillis));
    }

    public static String getDateTimeString(long timeInMillis, String pattern) {
        // A new formatter per call shares no state between callers.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeInMillis));
    }
}
