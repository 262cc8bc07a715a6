// Stand-in for Play Services LocationRequest: priority, intervals and number of fixes wanted.
package com.google.android.gms.location;

public class LocationRequest {
    public int priority = 102, numUpdates = Integer.MAX_VALUE;
    public long interval = 3600000L, fastestInterval = 600000L;

    /** create */
    public static LocationRequest a() {
        return new LocationRequest();
    }

    /** setPriority */
    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }

    /** setInterval */
    public LocationRequest a(long millis) {
        interval = millis;
        return this;
    }

    /** setFastestInterval */
    public LocationRequest b(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** setNumUpdates */
    public LocationRequest b(int count) {
        numUpdates = count;
        return this;
    }
}
