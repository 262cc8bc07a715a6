// Stand-in for Play Services GoogleApiAvailability: the services are always available here.
package com.google.android.gms.common;

import android.content.Context;

public class g {
    private static final g INSTANCE = new g();

    /** getInstance */
    public static g a() {
        return INSTANCE;
    }

    /** isGooglePlayServicesAvailable: 0 is ConnectionResult.SUCCESS. */
    public int a(Context context) {
        return 0;
    }
}
