/*
 * Starts and stops OngoingNotificationService for the ongoing notification, and schedules or
 * cancels a daily repeating alarm that starts the same service with ACTION_DAILY. The ongoing side
 * either starts the service with an action-less intent or stops it. The daily side keeps no state
 * of its own: dailyIntent rebuilds an equal PendingIntent on every call, which is how disabling
 * finds the alarm that enabling set. Several public names are plain aliases of one another.
 */
package com.obralix.weather.radar.widget.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.obralix.weather.radar.widget.service.OngoingNotificationService;

import java.util.Calendar;

/**
 * The ongoing weather notification (kept by OngoingNotificationService) and the daily one (a
 * daily alarm that asks the same service for a one-off notification).
 */
public class NotificationHelper {

    public static void showNotification(Context context) {
        // Sends an intent with no action, unlike the ACTION_DAILY intent that the daily alarm
        // sends.
        OngoingNotificationService.start(context, new Intent());
    }

    /** Shows fresh weather in the ongoing notification when it is on. */
    public static void updateNotification(Context context) {
        if (WeatherUtils.isOngoingNotificationEnabled(context)) {
            showNotification(context);
        }
    }

    public static void startOngoingNotification(Context context) {
        showNotification(context);
    }

    public static void showOngoingNotification(Context context) {
        startOngoingNotification(context);
    }

    public static void stopOngoingNotification(Context context) {
        context.stopService(new Intent(context, OngoingNotificationService.class));
    }

    public static void cancelOngoingNotification(Context context) {
        stopOngoingNotification(context);
    }

    /** Repeats every day from the next 7:00. */
    public static void enableDailyNotification(Context context) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, 7);
        next.set(Calendar.MINUTE, 0);
        // At 9:30, 7:00 today is already past, so the first alarm moves to 7:00 tomorrow. At 6:00
        // it stays today.
        if (next.getTimeInMillis() < System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        // Inexact, so the system may shift each delivery to batch alarms, and RTC_WAKEUP wakes the
        // device. Enabling again replaces the earlier alarm, because the PendingIntent matches.
        alarmManager(context).setInexactRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(),
                AlarmManager.INTERVAL_DAY, dailyIntent(context));
    }

    public static void startDailyNotification(Context context) {
        enableDailyNotification(context);
    }

    public static void disableDailyNotification(Context context) {
        // Cancels through an equal PendingIntent, so no reference to the one passed when enabling
        // is needed.
        alarmManager(context).cancel(dailyIntent(context));
    }

    public static void cancelDailyNotification(Context context) {
        disableDailyNotification(context);
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent dailyIntent(Context context) {
        Intent intent = new Intent(context, OngoingNotificationService.class).setAction(OngoingNotificationService.ACTION_DAILY);
        // Request code 0, the component and the action make this PendingIntent equal on every
        // call. FLAG_UPDATE_CURRENT reuses an existing one.
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
