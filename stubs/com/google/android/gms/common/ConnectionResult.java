// Stand-in for Play Services ConnectionResult: the reason a client failed to connect (this client never fails).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
