/*
 * Static helpers that check and request location and overlay permission. The request methods
 * return at once, and the answer arrives later through the calling activity's result callbacks.
 */
package com.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class RuntimePermissions {

    public static boolean checkAccessLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for location; the answer reaches the activity's onRequestPermissionsResult with code 1004. */
    public static void requestLocationPermission(Context activity) {
        // The context must be an Activity, or the cast throws ClassCastException.
        ActivityCompat.requestPermissions((Activity) activity, new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1004);
    }

    public static boolean checkOverlayPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /** Opens the overlay-permission screen for the news; code 1103, as 1102 is the lock screen's return. */
    public static void requestOverlayPermission(Activity activity) {
        // The package: uri opens this app's own entry in the overlay settings instead of the full
        // list.
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), 1103);
    }
}
