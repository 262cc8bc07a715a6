/*
 * Reads and writes one boolean preference; writing it also posts a status-change event on the
 * default EventBus.
 */
package com.obralix.weather.radar.widget.news;

import android.content.Context;

import com.obralix.weather.radar.widget.models.Event;
import com.utility.SharedPreference;

import org.greenrobot.eventbus.EventBus;

/** The "today's weather news" setting (off until turned on). */
public class DailyNewsPrefs {

    public static boolean isEnabled(Context context) {
        return SharedPreference.getBoolean(context, "KEY_WEATHER_NEWS", false);
    }

    /** Saves the setting and tells the open screens, so their toggles follow. */
    public static void setEnabled(Context context, boolean enabled) {
        SharedPreference.setBoolean(context, "KEY_WEATHER_NEWS", enabled);
        // The event carries no value, so subscribers learn the new state by calling isEnabled.
        EventBus.getDefault().post(Event.WEATHER_NEWS_STATUS_CHANGED);
    }
}
