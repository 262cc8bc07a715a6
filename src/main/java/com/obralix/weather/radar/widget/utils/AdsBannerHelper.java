/*
 * Builds interstitial and banner ad objects with a unit ID and a listener, and starts each one
 * loading at once with a plain AdRequest. The show helpers attach a newly made banner to a
 * container only while AppConfig.adsEnabled is set, replacing whatever the container held.
 */
package com.obralix.weather.radar.widget.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.AppConfig;

/**
 * Creates and places the Google Mobile Ads objects. Every ad starts loading when it is created.
 */
public class AdsBannerHelper {

    public static InterstitialAd createInterstitialAd(Context context, String unitId, AdListener listener) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(unitId);
        // Set before loadAd, so the load result reaches this listener.
        interstitialAd.setAdListener(listener);
        interstitialAd.loadAd(buildAdRequest(context));
        return interstitialAd;
    }

    public static AdView createBannerAd(Context context, String unitId, AdListener listener) {
        AdView adView = new AdView(context);
        adView.setAdUnitId(unitId);
        adView.setAdListener(listener);
        adView.loadAd(buildAdRequest(context));
        return adView;
    }

    /** The ads stand-in has no ad sizes, so the medium rectangle is made like a banner. */
    public static AdView createMediumBannerAd(Context context, String unitId, AdListener listener) {
        return createBannerAd(context, unitId, listener);
    }

    /** The caller sets the listener right after; the load result arrives on a later looper turn. */
    public static InterstitialAd createGiftInterstitialAd(Context context) {
        return createInterstitialAd(context, context.getString(R.string.interstitial_open_app), null);
    }

    public static AdRequest buildAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    /** Moves the ad view into the container; nothing happens without an ad. */
    public static void addAdToContainer(ViewGroup container, View ad) {
        if (ad == null) return;
        // A view can have only one parent, so it is first detached from any earlier container;
        // otherwise addView would throw IllegalStateException.
        if (ad.getParent() != null) ((ViewGroup) ad.getParent()).removeView(ad);
        container.addView(ad);
    }

    /** Replaces the container's content with a new banner of the given unit. */
    public static void showBanner(ViewGroup container, String unitId) {
        // With ads off, the container keeps whatever it already holds.
        if (!AppConfig.adsEnabled) return;
        // Clearing first keeps at most one banner when showBanner is called again for the same
        // container.
        container.removeAllViews();
        addAdToContainer(container, createBannerAd(container.getContext(), unitId, null));
    }

    public static void showAd(LinearLayout container, String unitId) {
        // The LinearLayout form of showBanner, with the same behavior.
        showBanner(container, unitId);
    }
}
