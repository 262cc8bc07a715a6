// Stand-in for Play Services GoogleApiClient: connects at once and holds the fused-location request fed by LocationManager.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.b_2;

public class f {
    /** ConnectionCallbacks: a(Bundle) onConnected, a(int) onConnectionSuspended. */
    public interface b {
        void a(Bundle connectionHint);

        void a(int cause);
    }

    /** OnConnectionFailedListener */
    public interface c {
        void a(b_2 connectionResult);
    }

    /** GoogleApiClient.Builder */
    public static class a_2 {
        private final Context context;
        private b callbacks;

        public a_2(Context context) {
            this.context = context;
        }

        /** addConnectionCallbacks */
        public a_2 a(b callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /** addOnConnectionFailedListener: never called, connecting always succeeds. */
        public a_2 a(c listener) {
            return this;
        }

        /** addApi */
        public a_2 a(a api) {
            return this;
        }

        /** build */
        public f b() {
            return new f(context, callbacks);
        }
    }

    public final Context context;
    private final b callbacks;
    private boolean connected;
    /** The LocationManager listener of the current location request, if any. */
    public LocationListener updates;

    private f(Context context, b callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /** connect: reports connected on the main looper. */
    public void b() {
        connected = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connected && callbacks != null) callbacks.a((Bundle) null);
        });
    }

    /** disconnect: also drops the location request. */
    public void c() {
        connected = false;
        if (updates != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(updates);
            updates = null;
        }
    }

    /** isConnected */
    public boolean d() {
        return connected;
    }
}
