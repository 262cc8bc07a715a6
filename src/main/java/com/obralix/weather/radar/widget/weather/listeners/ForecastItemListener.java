/*
 * Callback for a click inside one forecast item, giving its list position and a detail-dialog
 * flag.
 */
package com.obralix.weather.radar.widget.weather.listeners;

import android.view.View;

/**
 * Click on a part of one forecast item (tv_day_of_week): opens that day's hours.
 */
public interface ForecastItemListener {
  void onForecastItemClick(View v, int position, boolean showDetailDialog);
}
