/*
 * Formats epoch times as wall-clock text for a place by giving each formatter a fixed-offset
 * timezone built from the place's UTC offset, so the device's own timezone never affects the
 * result. Date patterns come from the DATE_FORMAT preference, and time patterns from the caller or
 * the 12/24-hour setting. Every public method ends in the private format method.
 */
package com.obralix.weather.radar.widget.utils;

import android.content.Context;

import com.utility.SharedPreference;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

/**
 * Dates and times shown at a place. Every offset is the place's timezone offset from UTC in ms;
 * every time is in epoch ms.
 */
public class DateTimeUtils {

    /** Today's date at the place, in the DATE_FORMAT setting. */
    public static String getCurrentDate(Context context, int offset) {
        return formatDate(context, System.currentTimeMillis(), offset);
    }

    public static String getCurrentTime(int offset, String pattern) {
        // A new formatter is made on every call, so no SimpleDateFormat instance, which is not
        // thread-safe, is ever shared.
        return format(System.currentTimeMillis(), offset, new SimpleDateFormat(pattern, Locale.getDefault()));
    }

    public static String getCurrentTime(Context context, int offset, String pattern) {
        return getCurrentTime(offset, pattern);
    }

    public static String formatTime(Context context, long timeMillis, int offset, String pattern) {
        return format(timeMillis, offset, new SimpleDateFormat(pattern, Locale.getDefault()));
    }

    /** Date and time, the time in the 12- or 24-hour format. */
    public static String formatTime(Context context, long timeMillis, int offset, boolean twelveHour) {
        return formatDate(context, timeMillis, offset) + " " + formatTime(context, timeMillis, offset, twelveHour ? "hh:mm a" : "HH:mm");
    }

    /** Date and time, the time in the 12/24-hour setting. */
    public static String formatTime(Context context, long timeMillis, int offset) {
        return formatTime(context, timeMillis, offset, WeatherUtils.use12HourFormat(context));
    }

    /**
     * The date in the DATE_FORMAT setting; unset or "SYSTEM_DATE_FORMAT" gives the system's
     * medium date format, as the settings dialog shows it.
     */
    public static String formatDate(Context context, long timeMillis, int offset) {
        String pattern = SharedPreference.getString(context, "DATE_FORMAT", "");
        // A stored pattern is used verbatim; an invalid one makes SimpleDateFormat throw
        // IllegalArgumentException.
        DateFormat dateFormat = pattern.isEmpty() || pattern.equalsIgnoreCase("SYSTEM_DATE_FORMAT")
                ? android.text.format.DateFormat.getMediumDateFormat(context)
                : new SimpleDateFormat(pattern, Locale.getDefault());
        return format(timeMillis, offset, dateFormat);
    }

    private static String format(long timeMillis, int offset, DateFormat dateFormat) {
        // The offset is in ms: for example, 19800000 (5.5 hours) makes 00:00 UTC print as 05:30.
        // No daylight-saving rules apply.
        dateFormat.setTimeZone(new SimpleTimeZone(offset, "GMT"));
        return dateFormat.format(new Date(timeMillis));
    }
}
