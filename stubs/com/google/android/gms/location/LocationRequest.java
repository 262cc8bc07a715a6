// Stand-in for Play Services LocationRequest: priority, intervals and number of fixes wanted.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100, PRIORITY_BALANCED_POWER_ACCURACY = 102;

    public int priority = PRIORITY_BALANCED_POWER_ACCURACY, numUpdates = Integer.MAX_VALUE;
    public long interval = 3600000L, fastestInterval = 600000L;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /**
     * Accepts zero or negative counts, which the real setter rejects with
     * IllegalArgumentException; here they still let one fix through.
     */
    public LocationRequest setNumUpdates(int count) {
        numUpdates = count;
        return this;
    }
}
