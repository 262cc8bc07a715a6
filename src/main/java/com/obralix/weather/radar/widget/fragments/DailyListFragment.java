/*
 * Reuses the hourly list screen, changing only the rows and the title.
 */
package com.obralix.weather.radar.widget.fragments;

import android.os.Bundle;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.models.weather.DataDay;

import java.util.ArrayList;

/**
 * The full daily forecast (KEY_DAY); otherwise the same screen as HourlyListFragment.
 */
public class DailyListFragment extends HourlyListFragment {
    @Override
    @SuppressWarnings("unchecked")
    protected ArrayList<Object> getItems(Bundle args) {
        // KEY_DAY must be present; a null list makes the ArrayList copy throw
        // NullPointerException.
        return new ArrayList<Object>((ArrayList<DataDay>) args.getSerializable("KEY_DAY"));
    }

    @Override
    protected int getTitleRes() {
        return R.string.title_daily_weather;
    }
}
