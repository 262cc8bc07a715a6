/*
 * Binds DataDay items to day columns and formats each day name in the forecast location's time
 * zone. Click handlers are set once per holder at creation rather than on every bind. The day-name
 * handler reads the holder's position at click time, so recycled holders report the right day.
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
import com.obralix.weather.radar.widget.models.weather.DataDay;
import com.obralix.weather.radar.widget.utils.WeatherUtils;
import com.obralix.weather.radar.widget.weather.listeners.ForecastClickListener;
import com.obralix.weather.radar.widget.weather.listeners.ForecastItemListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The home page's day columns (day name, icon). The day name opens that day's hours
 * (onForecastItemClick), the rest of the column the daily list (onForecastClick).
 */
public class DailyForecastAdapter extends RecyclerView.Adapter<DailyForecastAdapter.DayHolder> {
  private final Context context;
  private final ArrayList<DataDay> days;
  /**
   * Starts with the device's time zone and locale. The constructor switches it to the forecast's
   * zone when one is given, so the names follow the location's calendar days.
   */
  private final SimpleDateFormat dayFormat = new SimpleDateFormat("EEE", Locale.getDefault());
  private final ForecastClickListener clickListener;
  private final ForecastItemListener itemListener;

  /** The listener handles both the row click and the day-name click. */
  public <L extends ForecastClickListener & ForecastItemListener> DailyForecastAdapter(
      Context context, ArrayList<DataDay> days, String timeZoneId, L listener) {
    this.context = context;
    this.days = days;
    // Null until a forecast is bound (a settings refresh may rebuild the adapter before that).
    if (timeZoneId != null) dayFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
    // The generic bound requires one object implementing both interfaces. It is stored in two
    // fields, typed for each callback.
    clickListener = listener;
    itemListener = listener;
  }

  @Override
  public DayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.homepage_item_day, parent, false);
    DayHolder holder = new DayHolder(view);
    // The day-name view has its own listener and so consumes its taps. The row handler therefore
    // runs only for taps elsewhere in the column.
    view.setOnClickListener(v -> clickListener.onForecastClick(v, true));
    // The position is read at click time, not bind time. During a pending data change it can be
    // RecyclerView.NO_POSITION (-1).
    holder.dayOfWeek.setOnClickListener(v -> itemListener.onForecastItemClick(v, holder.getAdapterPosition(), false));
    return holder;
  }

  @Override
  public void onBindViewHolder(DayHolder holder, int position) {
    DataDay day = days.get(position);
    // Seconds times 1000L gives the milliseconds that format expects, in long arithmetic, so a
    // large seconds value cannot overflow.
    holder.dayOfWeek.setText(dayFormat.format(day.getTime() * 1000L));
    holder.icon.setImageResource(WeatherUtils.getWeatherIcon(day.getIcon()));
  }

  @Override
  public int getItemCount() {
    return days.size();
  }

  static class DayHolder extends RecyclerView.ViewHolder {
    final TextView dayOfWeek;
    final ImageView icon;

    DayHolder(View view) {
      super(view);
      dayOfWeek = view.findViewById(R.id.tv_day_of_week);
      icon = view.findViewById(R.id.iv_day_icon);
    }
  }
}
