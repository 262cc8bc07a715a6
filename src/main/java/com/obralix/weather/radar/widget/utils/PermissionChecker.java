/*
 * Answers from the system's per-app notification switch through NotificationManagerCompat, not
 * from a stored setting. The held context is used only for that query.
 */
package com.obralix.weather.radar.widget.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Whether the system lets this app post notifications.
 */
public class PermissionChecker {
    private final Context context;

    public PermissionChecker(Context context) {
        this.context = context;
    }

    public boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public boolean hasNotificationPermission() {
        return isNotificationEnabled();
    }
}
