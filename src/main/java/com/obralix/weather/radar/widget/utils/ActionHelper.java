/*
 * Finds a device maker's auto-start settings screen by probing a fixed list of components with the
 * package manager, and offers a dialog and a drawer action that open it. Opening the screen
 * records a preference flag, which canShowWarningIcon reads to hide the toolbar warning from then
 * on. Every lookup probes the list again instead of caching the result.
 */
package com.obralix.weather.radar.widget.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.afollestad.materialdialogs.MaterialDialog;
import com.live.weather.widget.alert.R;
import com.utility.SharedPreference;

/**
 * Vendor "auto-start" settings: some phones stop background apps unless the user allows them
 * there. Other phones have no such screen, and nothing is shown for them.
 */
public class ActionHelper {
    /** The drawer action that opens the auto-start settings (MainActivity.pendingAction). */
    public static final int ACTION_AUTO_START = 0;
    private static final String KEY_AUTO_START_OPENED = "KEY_AUTO_START_OPENED";
    /** Known auto-start settings screens, as package and activity. */
    private static final String[][] AUTO_START_SCREENS = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
    };

    /** The intent of this phone's auto-start settings screen, or null when it has none. */
    private static Intent findAutoStartScreen(Context context) {
        // The first entry that resolves wins, in list order; each entry is an explicit component,
        // so resolveActivity returns null when its package or activity is absent.
        for (String[] screen : AUTO_START_SCREENS) {
            Intent intent = new Intent().setComponent(new ComponentName(screen[0], screen[1]));
            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                return intent;
            }
        }
        return null;
    }

    public static boolean shouldShowEnableAutoStart(Context context) {
        return findAutoStartScreen(context) != null;
    }

    /** The toolbar warning is shown until the user has opened the auto-start settings once. */
    public static boolean canShowWarningIcon(Context context) {
        return !SharedPreference.getBoolean(context, KEY_AUTO_START_OPENED, false);
    }

    public static void showAutoStartDialog(Context context, MaterialDialog.SingleButtonCallback callback) {
        new MaterialDialog.Builder(context)
                .content(R.string.lbl_enable_auto_start_content)
                .negativeText(R.string.button_cancel)
                .positiveText(R.string.button_settings)
                .onPositive((dialog, which) -> {
                    // The settings screen opens before the caller's callback runs, and the dialog
                    // is dismissed in between.
                    openAutoStartManager(context, dialog);
                    callback.onClick(dialog, which);
                })
                .build()
                .show();
    }

    /**
     * Opens the auto-start settings and dismisses the dialog it was asked from, if any.
     */
    public static void openAutoStartManager(Context context, MaterialDialog dialog) {
        Intent intent = findAutoStartScreen(context);
        if (intent != null) {
            // The flag is saved only when a screen was found, and before launching it, so a device
            // without such a screen keeps showing the warning.
            SharedPreference.setBoolean(context, KEY_AUTO_START_OPENED, true);
            // NEW_TASK lets a non-activity context, such as the application, start the screen.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        // A null dialog, as passed by performAction, just skips the dismissal.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static void performAction(Context context, int action) {
        // Any other action value is ignored.
        if (action == ACTION_AUTO_START) {
            openAutoStartManager(context, null);
        }
    }
}
