/*
 * Clears LibManager's process-wide exit flag, so an exit confirmed in an earlier session does not
 * carry over to the new one.
 */
package com.obralix.lib;

import android.app.Activity;

public class LibInitializer {

    /** Starts a session for the activity: no exit is pending yet. */
    public static void init(Activity activity) {
        LibManager.setExitConfirmed(false);
    }
}
