package com.soldarel.connect.chat.utils;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times of chat messages and calls.
 */
public class TimeHelper {
    /** Seconds since the call alert sent at timestamp (epoch milliseconds). */
    public static long getAppCallTime(long timestamp) {
        return (System.currentTimeMillis() - timestamp) / 1000;
    }

    /** "14:05" for a time of today, "03/02/2024 14:05" for an earlier one. */
    public static String getMessageTime(long timestamp) {
        String pattern = DateUtils.isToday(timestamp) ? "HH:mm" : "dd/MM/yyyy HH:mm";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timestamp));
    }
}
