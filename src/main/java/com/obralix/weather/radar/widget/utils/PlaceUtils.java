/*
 * Serialises a GeoPlace into preferences under one fixed key, so each save replaces the previously
 * detected place.
 */
package com.obralix.weather.radar.widget.utils;

import android.content.Context;

import com.obralix.weather.radar.widget.database.PreferenceHelper;
import com.obralix.weather.radar.widget.models.GeoPlace;

/**
 * The last place detected for the device.
 */
public class PlaceUtils {

    /**
     * Stored under KEY_GEO_PLACE; read it back with PreferenceHelper.getObjectSPR("KEY_GEO_PLACE",
     * GeoPlace.class, context).
     */
    public static void saveGeoPlace(Context context, GeoPlace geoPlace) {
        // The object comes before the key in this call.
        PreferenceHelper.saveObjectSPR(geoPlace, "KEY_GEO_PLACE", context);
    }
}
