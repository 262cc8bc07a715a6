/*
 * A MarkerView bound to the homepage_chart_marker layout, adding no behavior of its own beyond
 * choosing that layout.
 */
package com.obralix.weather.radar.widget.custom;

import android.content.Context;

import com.github.mikephil.charting.components.MarkerView;
import com.live.weather.widget.alert.R;

/**
 * The marker of the home page's hourly temperature chart.
 */
public class ChartMarkerView extends MarkerView {
  public ChartMarkerView(Context context) {
    super(context, R.layout.homepage_chart_marker);
  }
}
