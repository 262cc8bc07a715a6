/*
 * Binds DataHour items to fixed-width columns showing local time, icon and a rounded temperature
 * without a unit letter. The column width, the time pattern and the unit are fixed at construction
 * by twelveHour and fahrenheit, so a settings change needs a new adapter.
 */
package com.obralix.weather.radar.widget.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.fragments.HomeWeatherFragment;
import com.obralix.weather.radar.widget.models.weather.DataHour;
import com.obralix.weather.radar.widget.utils.DateTimeUtils;
import com.obralix.weather.radar.widget.utils.WeatherUtils;
import com.obralix.weather.radar.widget.weather.listeners.ForecastClickListener;
import com.obralix.weather.radar.widget.weather.listeners.ForecastItemListener;
import com.utility.UtilsLib;

import java.util.ArrayList;

/**
 * The home page's hour columns (time, icon, temperature), one per point of the hourly chart.
 */
public class HourlyForecastAdapter extends RecyclerView.Adapter<HourlyForecastAdapter.HourHolder> {
  private final Context context;
  private final ArrayList<DataHour> hours;
  private final int offsetMillis;
  private final boolean fahrenheit, twelveHour;
  /**
   * Every column makes the same call with the tapped view and true. No position is passed, so the
   * listener cannot tell which hour was tapped from this call alone.
   */
  private final ForecastClickListener clickListener;

  /** Hour rows report row clicks only; the item listener is taken for the callers' sake. */
  public HourlyForecastAdapter(Context context, ArrayList<DataHour> hours, int offsetMillis, boolean fahrenheit,
                               boolean twelveHour, ForecastClickListener clickListener, ForecastItemListener itemListener) {
    this.context = context;
    this.hours = hours;
    this.offsetMillis = offsetMillis;
    this.fahrenheit = fahrenheit;
    this.twelveHour = twelveHour;
    this.clickListener = clickListener;
  }

  @Override
  public HourHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.homepage_item_hour, parent, false);
    // As wide as HomeWeatherFragment counts each hour, so the columns line up with the chart.
    view.getLayoutParams().width = UtilsLib.convertDPtoPixel(context, twelveHour ? HomeWeatherFragment.hourWidthDp : 50);
    view.setOnClickListener(v -> clickListener.onForecastClick(v, true));
    return new HourHolder(view);
  }

  @Override
  public void onBindViewHolder(HourHolder holder, int position) {
    DataHour hour = hours.get(position);
    // "h a" gives e.g. "3 PM" and "HH:mm" gives "15:00", both at the location's offset.
    holder.time.setText(DateTimeUtils.formatTime(context, hour.getTime() * 1000L, offsetMillis, twelveHour ? "h a" : "HH:mm"));
    holder.icon.setImageResource(WeatherUtils.getWeatherIcon(hour.getIcon()));
    // Temperatures arrive in Fahrenheit, and only Celsius mode converts them. Math.round rounds
    // half up, so 72.5 shows as 73°.
    double temperature = fahrenheit ? hour.getTemperature() : WeatherUtils.fahrenheitToCelsius(hour.getTemperature());
    holder.temperature.setText(Math.round(temperature) + "°");
  }

  @Override
  public int getItemCount() {
    return hours.size();
  }

  static class HourHolder extends RecyclerView.ViewHolder {
    final TextView time, temperature;
    final ImageView icon;

    HourHolder(View view) {
      super(view);
      time = view.findViewById(R.id.tv_hour_time);
      icon = view.findViewById(R.id.iv_hour_icon);
      temperature = view.findViewById(R.id.tv_hour_temperature);
    }
  }
}
