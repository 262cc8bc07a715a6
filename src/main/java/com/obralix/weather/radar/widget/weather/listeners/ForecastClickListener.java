/*
 * Callback for a click on a forecast row, with a flag that says whether to show the detail screen.
 */
package com.obralix.weather.radar.widget.weather.listeners;

import android.view.View;

/**
 * Click on a forecast row (ll_hour, ll_day): opens the hourly or daily list.
 */
public interface ForecastClickListener {
  void onForecastClick(View v, boolean showDetailScreen);
}
