/*
 * Reads the activity's default display metrics for its width in pixels, which follows the current
 * orientation.
 */
package com.obralix.weather.radar.widget.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /** The width of the activity's display in px. */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }
}
