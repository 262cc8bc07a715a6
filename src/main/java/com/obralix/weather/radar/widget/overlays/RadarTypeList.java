/*
 * Builds the radar layers a user can pick from. getRadarTypes turns each RadarLayer constant into
 * a RadarType that holds a localized label, the constant's name as its key, and a pair of icons,
 * the second of which is the active variant going by its resource name. A new list is made on
 * every call, so changes a caller makes to it do not carry over to the next call.
 */
package com.obralix.weather.radar.widget.overlays;

import android.content.Context;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.models.radar.RadarType;

import java.util.ArrayList;
import java.util.List;

public class RadarTypeList {
    /**
     * Each constant's toString, its name such as "UV_INDEX", is the key stored in a RadarType, so
     * renaming a constant changes that key.
     */
    enum RadarLayer {
        TEMPERATURE,
        APPARENT_TEMPERATURE,
        RADAR,
        PRECIPITATION_RATE,
        WIND_SPEED,
        WIND_GUST,
        DEW_POINT,
        UV_INDEX,
        SEA_LEVEL_PRESSURE,
        OZONE,
        EMOJI
    }

    /**
     * Needs a non-null context, since every label is read through getString. Returns 11 entries in
     * the same order as the enum.
     */
    public static List<RadarType> getRadarTypes(Context context) {
        List<RadarType> radarTypeList = new ArrayList<>();
        radarTypeList.add(new RadarType(context.getString(R.string.lbl_temperature),
                RadarLayer.TEMPERATURE.toString(), R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));
        radarTypeList.add(
                new RadarType(context.getString(R.string.lbl_fell_live), RadarLayer.APPARENT_TEMPERATURE.toString(), R.drawable.ic_fell_like,
                        R.drawable.ic_fell_like_active));
        radarTypeList.add(
                new RadarType(context.getString(R.string.lbl_radar), RadarLayer.RADAR.toString(), R.drawable.ic_rain,
                        R.drawable.ic_rain_active));
        // Uses the same rain icons as the RADAR entry, so only the label and key tell these two
        // apart.
        radarTypeList.add(new RadarType(context.getString(R.string.lbl_forecast), RadarLayer.PRECIPITATION_RATE.toString(),
                R.drawable.ic_rain, R.drawable.ic_rain_active));
        radarTypeList.add(new RadarType(context.getString(R.string.lbl_wind_speed), RadarLayer.WIND_SPEED.toString(),
                R.drawable.ic_wind, R.drawable.ic_wind_active));
        radarTypeList.add(new RadarType(context.getString(R.string.lbl_wind_gust), RadarLayer.WIND_GUST.toString(),
                R.drawable.ic_wind_gusts, R.drawable.ic_wind_gusts_active));
        radarTypeList.add(new RadarType(context.getString(R.string.lbl_dew_point), RadarLayer.DEW_POINT.toString(),
                R.drawable.ic_swell, R.drawable.ic_swell_active));
        radarTypeList.add(new RadarType(context.getString(R.string.lbl_index_uv), RadarLayer.UV_INDEX.toString(),
                R.drawable.ic_uv_index, R.drawable.ic_uv_index_active));
        radarTypeList.add(new RadarType(context.getString(R.string.lbl_msl_pressure),
                RadarLayer.SEA_LEVEL_PRESSURE.toString(), R.drawable.ic_perssure, R.drawable.ic_perssure_active));
        // replaceAll removes every colon from the ozone label, so a label such as "Ozone:" becomes
        // "Ozone".
        radarTypeList.add(new RadarType(context.getString(R.string.lbl_ozone).replaceAll("\\:", ""),
                RadarLayer.OZONE.toString(), R.drawable.ic_ozone, R.drawable.ic_ozone_active));
        radarTypeList.add(new RadarType(context.getString(R.string.lbl_emoji),
                RadarLayer.EMOJI.toString(), R.drawable.ic_low_cloud, R.drawable.ic_low_cloud_active));
        return radarTypeList;
    }
}
