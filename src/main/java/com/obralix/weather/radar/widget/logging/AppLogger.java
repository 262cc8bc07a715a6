/*
 * Writes two fixed info-level messages under the AppLogger tag through android.util.Log; nothing
 * is stored or returned.
 */
package com.obralix.weather.radar.widget.logging;

import android.util.Log;

/**
 * Log lines for the notification settings.
 */
public class AppLogger {
    private static final String TAG = "AppLogger";

    public static void logOngoingNotificationEnabled() {
        Log.i(TAG, "Ongoing notification enabled");
    }

    public static void logNotificationDisabled() {
        Log.i(TAG, "Notifications are blocked in the system settings");
    }
}
