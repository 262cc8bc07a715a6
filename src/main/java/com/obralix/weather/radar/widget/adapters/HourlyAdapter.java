/*
 * Feeds a ListView from a mixed list in which each item is either a DataDay or a DataHour, and
 * chooses what to show by the item's runtime type. Temperatures arrive in Fahrenheit and are shown
 * in the unit fixed at construction. Taps open a WeatherDetailDialogs instance that is created on
 * first use and kept. For an hour item, the moon phase comes from the covering day when a day list
 * was given.
 */
package com.obralix.weather.radar.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.fragments.WeatherDetailDialogs;
import com.obralix.weather.radar.widget.models.weather.DataDay;
import com.obralix.weather.radar.widget.models.weather.DataHour;
import com.obralix.weather.radar.widget.utils.DateTimeUtils;
import com.obralix.weather.radar.widget.utils.WeatherUtils;
import com.utility.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the hourly and daily lists. A DataHour item shows its hour and temperature, a DataDay
 * item its date and min/max. A tap opens the detail dialog for that item.
 */
public class HourlyAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Any item that is not a DataDay is cast to DataHour, so an item of another type throws
     * ClassCastException when it is shown or tapped.
     */
    private final ArrayList<Object> items;
    private final List<DataDay> days;
    private final int offsetMillis;
    private final boolean fahrenheit, twelveHour;
    private String moonPhase;
    private WeatherDetailDialogs detailDialogs;

    /**
     * days, when given, supplies each hour's moon phase from the day it falls in; otherwise the
     * value of setMoonPhase is used. offsetMillis is the location's timezone offset.
     */
    public HourlyAdapter(Context context, ArrayList<Object> items, List<DataDay> days, String timezone, int offsetMillis,
                         String adUnitId, boolean fahrenheit, boolean twelveHour) {
        this.context = context;
        this.items = items;
        this.days = days;
        this.offsetMillis = offsetMillis;
        this.fahrenheit = fahrenheit;
        this.twelveHour = twelveHour;
    }

    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // Rows are recycled: only a null row is inflated. Every view, including the click
        // listener, is overwritten below, so a reused row keeps nothing from its previous item.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_hourly_list, parent, false);
        }
        final Object item = items.get(position);
        TextView timeText = (TextView) row.findViewById(R.id.tv_row_time);
        TextView temperatureText = (TextView) row.findViewById(R.id.tv_row_temperature);
        String icon, summary;
        if (item instanceof DataDay) {
            DataDay day = (DataDay) item;
            timeText.setText(DateTimeUtils.formatTime(context, day.getTime() * 1000L, offsetMillis, "EEE, dd MMM"));
            // Shown as "min / max". In Fahrenheit mode, 41.4 and 59.6 become "41°F / 60°F".
            temperatureText.setText(degrees(day.getTemperatureMin()) + " / " + degrees(day.getTemperatureMax()));
            icon = day.getIcon();
            summary = day.getSummary();
        } else {
            DataHour hour = (DataHour) item;
            timeText.setText(DateTimeUtils.formatTime(context, hour.getTime() * 1000L, offsetMillis, twelveHour ? "EEE hh:mm a" : "EEE HH:mm"));
            temperatureText.setText(degrees(hour.getTemperature()));
            icon = hour.getIcon();
            summary = hour.getSummary();
        }
        ((ImageView) row.findViewById(R.id.iv_row_weather)).setImageResource(WeatherUtils.getWeatherIcon(icon));
        ((TextView) row.findViewById(R.id.tv_row_summary)).setText(WeatherUtils.translateSummary(summary, context));
        // The lambda captures this row's item. Rebinding a recycled row replaces it with a
        // listener for the new item.
        row.setOnClickListener(v -> showDetail(item));
        return row;
    }

    /**
     * The input is always Fahrenheit and is converted only in Celsius mode. Math.round then rounds
     * half up, so 72.5 shows as "73°F" and -0.5 as "0°F".
     */
    private String degrees(double fahrenheitValue) {
        return Math.round(fahrenheit ? fahrenheitValue : WeatherUtils.fahrenheitToCelsius(fahrenheitValue)) + "°" + (fahrenheit ? "F" : "C");
    }

    private void showDetail(Object item) {
        // Created lazily and reused for every tap on this adapter.
        if (detailDialogs == null) detailDialogs = new WeatherDetailDialogs();
        // The dialog throws on a missing moon phase or summary; the row then simply stays closed.
        try {
            if (item instanceof DataDay) {
                // Day items pass no hour and no moon phase, and they use the long date pattern
                // with the year.
                detailDialogs.showForecastItemDialog(context, (DataDay) item, null, offsetMillis, "EEEE, dd MMM yyyy", null);
            } else {
                DataHour hour = (DataHour) item;
                String phase = moonPhase;
                if (days != null) {
                    for (DataDay day : days) {
                        // A day covers [time, time + 86400) seconds, so a day starting at t covers
                        // an hour at t + 3600 but not one at t + 86400. The loop does not break,
                        // so the last matching day wins; if none matches, the value from
                        // setMoonPhase is used.
                        if (hour.getTime() >= day.getTime() && hour.getTime() < day.getTime() + 86400) phase = day.getMoonPhase();
                    }
                }
                detailDialogs.showForecastItemDialog(context, null, hour, offsetMillis, twelveHour ? "hh:mm a" : "HH:mm", phase);
            }
        } catch (Exception e) {
            // Every Exception is caught here, including a ClassCastException from an item of
            // another type.
            DebugLog.loge(e);
        }
    }
}
