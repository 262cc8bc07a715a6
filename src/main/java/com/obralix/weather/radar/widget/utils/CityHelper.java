/*
 * Writes two values into preferences: the famous-city JSON through PreferenceHelper and the
 * IP-based country code through SharedPreference. Both are stored exactly as given, without
 * parsing or checking.
 */
package com.obralix.weather.radar.widget.utils;

import android.content.Context;

import com.obralix.weather.radar.widget.database.PreferenceHelper;
import com.utility.SharedPreference;

public class CityHelper {

    /** Keeps the famous cities (the JSON list of the Famous_Cities asset) for ApplicationModules.getFamousCities. */
    public static void saveFamousCities(Context context, String json) {
        PreferenceHelper.saveStringSPR("KEY_FAMOUS_CITIES", json, context);
    }

    /** Keeps the country code found by the IP lookup, the one the drawer reads before asking the network. */
    public static void saveCountryCode(Context context, String countryCode) {
        SharedPreference.setString(context, "KEY_COUNTRY_CODE_BY_IP", countryCode);
    }
}
