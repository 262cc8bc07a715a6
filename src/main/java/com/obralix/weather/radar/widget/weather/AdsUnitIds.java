/*
 * Holds ad unit names and ad objects in static fields shared across screens, plus a list of live
 * pages that the refreshers walk to push setting changes. Each refresher calls one hook on every
 * registered BaseFragment in list order. Only pages whose views currently exist are updated. The
 * static fields stay null or false until code elsewhere assigns them.
 */
package com.obralix.weather.radar.widget.weather;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obralix.weather.radar.widget.fragments.BaseFragment;
import com.obralix.weather.radar.widget.weather.listeners.WeatherUpdateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad unit ids and the shared ad views, plus the refreshers that pass settings changes and the
 * minute tick on to the pages whose views are alive.
 */
public class AdsUnitIds {
  public static final String exitAdId = "exit_prompt";
  public static final String bannerAppWidgets = "banner_app_widgets";
  public static final String bannerAd = "banner_hourly";
  public static final String hourlyAd = "native_hourly";
  public static final String HOME_PAGE_AD = "native_home_page";
  public static final String BANNER_AD = "banner_home";

  public static AdView bannerAdView;
  public static AdView bannerPageAdView;
  public static AdView exitBannerAdView;
  public static InterstitialAd giftAd;
  public static boolean lockActionPending;

  /** BaseFragment adds itself when its view is created and removes itself when it is destroyed. */
  public static final List<BaseFragment> livePages = new ArrayList<>();

  /** refresh: the minute tick or a new date format; clear: the 12/24-hour setting changed. */
  public static class DateTimeRefresher {
    public static void refresh() {
      for (BaseFragment page : livePages) {
        // Every page gets the date-format hook. Pages that also implement WeatherUpdateListener
        // have their current time redrawn as well.
        page.onDateFormatChanged();
        if (page instanceof WeatherUpdateListener) {
          ((WeatherUpdateListener) page).updateCurrentTime();
        }
      }
    }

    public static void clear() {
      // Runs only the time-format hook; current times are not redrawn as they are in refresh.
      for (BaseFragment page : livePages) page.onTimeFormatChanged();
    }
  }

  public static class TemperatureRefresher {
    public static void refresh() {
      // Each unit refresher calls its one hook per live page. A page without a live view is not in
      // the list and gets nothing.
      for (BaseFragment page : livePages) page.onTemperatureUnitChanged();
    }
  }

  public static class WindSpeedRefresher {
    public static void refresh() {
      for (BaseFragment page : livePages) page.onWindSpeedUnitChanged();
    }
  }

  public static class PressureRefresher {
    public static void refresh() {
      for (BaseFragment page : livePages) page.onPressureUnitChanged();
    }
  }

  public static class PrecipitationRefresher {
    public static void refresh() {
      for (BaseFragment page : livePages) page.onPrecipitationUnitChanged();
    }
  }
}
