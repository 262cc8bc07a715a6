// Stand-in for Play Services LocationServices: the location API token and a fused provider served by android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    public static class FusedLocationProviderApi {
        /**
         * The freshest last-known GPS or network fix comes first, then the
         * enabled providers' updates, until the request's number of fixes is reached or the client
         * disconnects.
         */
        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
            // Works on a client that is not connected, where the real API throws
            // IllegalStateException.
            LocationManager manager = (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
            if (client.updates != null) manager.removeUpdates(client.updates);
            android.location.LocationListener updates = new android.location.LocationListener() {
                private int count;

                @Override
                public void onLocationChanged(Location location) {
                    if (client.updates != this) return;
                    if (++count >= request.numUpdates) {
                        manager.removeUpdates(this);
                        client.updates = null;
                    }
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            client.updates = updates;
            Location last = null;
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (last == null || fix.getTime() > last.getTime())) last = fix;
            }
            for (String provider : manager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    // Priority and fastest interval are ignored: every enabled provider except
                    // passive reports at the interval with no minimum distance, instead of one
                    // fused stream chosen by priority.
                    manager.requestLocationUpdates(provider, request.interval, 0f, updates, Looper.getMainLooper());
                }
            }
            if (last != null) {
                Location fix = last;
                new Handler(Looper.getMainLooper()).post(() -> updates.onLocationChanged(fix));
            }
        }
    }
}
