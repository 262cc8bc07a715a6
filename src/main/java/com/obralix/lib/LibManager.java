// Stand-in for the maker's exit-prompt library (an ad-bearing exit prompt that can't be had here): showExitPrompt shows nothing and answers false.
package com.obralix.lib;

import android.app.Activity;

public class LibManager {
    /** The app's language code, set by the host before the library shows anything. */
    public static String language;
    /**
     * Static, so it is shared by every caller in the process. init resets it to false, and only
     * setExitConfirmed changes it.
     */
    private static boolean exitConfirmed;

    public static boolean isExitConfirmed() {
        return exitConfirmed;
    }

    public static void setExitConfirmed(boolean confirmed) {
        exitConfirmed = confirmed;
    }

    /**
     * Returns true when the library showed its own exit prompt (it then sets the exit flag once
     * the user confirms). This build has none, so the host shows its own exit dialog.
     */
    public static boolean showExitPrompt(Activity activity, int mode, String adUnitId, String appName) {
        // None of the four arguments is read, so null values pass without effect and the exit flag
        // is left as it was.
        return false;
    }
}
