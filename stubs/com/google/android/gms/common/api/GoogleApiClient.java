// Stand-in for Play Services GoogleApiClient: connects at once and holds the fused-location request fed by LocationManager.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            // Replaces any callbacks added before, whereas the real builder keeps every set that
            // is added.
            this.callbacks = callbacks;
            return this;
        }

        /** Never called back: connecting always succeeds. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        public Builder addApi(Api api) {
            // The API is ignored, so location calls work on any client, unlike the real client,
            // which rejects calls for APIs never added.
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    public final Context context;
    private final ConnectionCallbacks callbacks;
    private boolean connected;
    /** The LocationManager listener of the current location request, if any. */
    public LocationListener updates;

    private GoogleApiClient(Context context, ConnectionCallbacks callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /** Reports connected on the main looper. */
    public void connect() {
        connected = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connected && callbacks != null) callbacks.onConnected(null);
        });
    }

    /** Also drops the location request. */
    public void disconnect() {
        connected = false;
        if (updates != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
            updates = null;
        }
    }

    public boolean isConnected() {
        return connected;
    }
}
