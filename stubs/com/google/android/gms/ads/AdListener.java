// Stand-in for Play Services Ads AdListener: a() loaded, b() closed, c() opened, onAdFailedToLoad(int) failed.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** onAdLoaded */
    public void a() {
    }

    /** onAdClosed */
    public void b() {
    }

    /** onAdOpened */
    public void c() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
