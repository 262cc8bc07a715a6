/*
 * Builds intents for rating, sharing, a store search, a pro listing and a problem-report mail.
 * Each one starts through a single helper that adds NEW_TASK and silently ignores a device with no
 * app to handle it.
 */
package com.obralix.weather.radar.widget.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.live.weather.widget.alert.R;

/**
 * Store, share and mail links of the drawer rows, built from the app's package name.
 */
public class AppLinks {
    private static final String STORE_PAGE = "market://details?id=";

    public static void rateApp(Context context) {
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + context.getPackageName())));
    }

    public static void openProVersion(Context context) {
        // The pro listing is this package name with ".pro" appended, so a.b becomes a.b.pro.
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_PAGE + context.getPackageName() + ".pro")));
    }

    public static void openFullVersion(Context context) {
        openProVersion(context);
    }

    public static void getFullVersion(Context context) {
        openProVersion(context);
    }

    public static void openMoreApps(Context context) {
        // Searches the store for this package name rather than opening a developer page.
        open(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + context.getPackageName())));
    }

    public static void shareApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.app_name) + " " + STORE_PAGE + activity.getPackageName());
        // A null chooser title lets the system use its default title.
        open(activity, Intent.createChooser(intent, null));
    }

    public static void reportProblem(Context context) {
        // A mailto: with no address leaves the recipient to the user, and ACTION_SENDTO limits the
        // handlers to mail apps.
        open(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " (" + context.getPackageName() + ")"));
    }

    private static void open(Context context, Intent intent) {
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            // No store or mail app on this device.
        }
    }
}
