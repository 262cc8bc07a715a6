/*
 * One callback for refreshing a displayed clock.
 */
package com.obralix.weather.radar.widget.weather.listeners;

/**
 * A page that shows the current time; AdsUnitIds.DateTimeRefresher calls it every minute.
 */
public interface WeatherUpdateListener {
  void updateCurrentTime();
}
