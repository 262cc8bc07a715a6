/*
 * Process-wide static flags. The visibility flag is only as accurate as the callers' pairing of
 * activityResumed and activityPaused in lifecycle order. mainActivityAlive is a public field
 * written directly.
 */
package com.obralix.weather.radar.widget;

import android.app.Application;

/**
 * Tracks whether the home screen exists and whether it is in the foreground. The splash reads
 * isAppVisible before it shows the interstitial.
 */
public class BaseApplication extends Application {
    public static boolean mainActivityAlive = false;
    private static boolean appVisible = false;

    public static boolean isAppVisible() {
        return appVisible;
    }

    public static void activityResumed() {
        appVisible = true;
    }

    public static void activityPaused() {
        appVisible = false;
    }
}
