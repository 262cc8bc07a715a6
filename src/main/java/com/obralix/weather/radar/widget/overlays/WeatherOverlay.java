/*
 * Drives the map overlay shown in a WebView. Each OverlayType name is a layer key that maps to a
 * short overlay id, a localized title, a unit taken from saved preferences, and an entry in the
 * picker list. changeLayer sends a script that sets the page's overlay to that id and then calls
 * changeMetric, which sends a second script that sets that overlay's unit. Both scripts expect the
 * loaded page to define a W object with store and overlays. The methods only build and send text
 * and read nothing back.
 */
package com.obralix.weather.radar.widget.overlays;

import android.content.Context;
import android.webkit.WebView;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.utils.WeatherUtils;
import com.obralix.weather.radar.widget.models.Precipitation;
import com.obralix.weather.radar.widget.models.Pressure;
import com.obralix.weather.radar.widget.models.WindSpeed;
import com.obralix.weather.radar.widget.models.radar.RadarType;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class WeatherOverlay {

    public enum OverlayType {
        WIND,
        RAIN_SNOW,
        TEMPERATURE,
        CLOUDS,
        HUMIDITY,
        PRESSURE,
        WAVES,
        CURRENTS
    }

    /**
     * Holds the key "WIND". It is a public field that is not final, so any caller can reassign it.
     */
    public static String defaultLayer = OverlayType.WIND.toString();

    /**
     * Turns a layer key into the id the page uses: for example, "HUMIDITY" gives "rh" and
     * "PRESSURE" gives "pressure". A null key gives "", while any other key that is not matched
     * falls back to "temp".
     */
    public static String getOverlayKey(String layerKey) {
        if (layerKey == null) {
            return "";
        }

        // WIND is compared with equals, so only that exact case maps to "wind". The other
        // constants are compared ignoring case.
        if (layerKey.equals(OverlayType.WIND.toString())) {
            return "wind";
        } else if (layerKey.equalsIgnoreCase(OverlayType.RAIN_SNOW.toString())) {
            return "rain";
        } else if (layerKey.equalsIgnoreCase(OverlayType.TEMPERATURE.toString())) {
            return "temp";
        } else if (layerKey.equalsIgnoreCase(OverlayType.CLOUDS.toString())) {
            return "clouds";
        } else if (layerKey.equalsIgnoreCase(OverlayType.HUMIDITY.toString())) {
            return "rh";
        } else if (layerKey.equalsIgnoreCase(OverlayType.PRESSURE.toString())) {
            return "pressure";
        } else if (layerKey.equalsIgnoreCase(OverlayType.WAVES.toString())) {
            return "waves";
        } else if (layerKey.equalsIgnoreCase(OverlayType.CURRENTS.toString())) {
            return "currents";
        } else {
            return "temp";
        }
    }

    /**
     * Picks the unit text for a layer from stored preferences, reading the preference again for
     * each comparison. An empty result means the layer has no unit and tells changeMetric to send
     * nothing.
     */
    private static String getMetricUnit(Context context, String layerKey) {
        if (context == null || layerKey == null) return "";
        if (layerKey.equalsIgnoreCase(OverlayType.TEMPERATURE.toString())) {
            if (WeatherUtils.isFahrenheit(context)) {
                return "°F";
            } else {
                return "°C";
            }
        } else if (layerKey.equalsIgnoreCase(OverlayType.WIND.toString())
                || layerKey.equalsIgnoreCase(OverlayType.CURRENTS.toString())) {
            // The Kmh name is passed as the fallback. Only a stored value equal to Mph or Ms,
            // ignoring case, changes the unit; anything else gives "km/h".
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "mph";
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equalsIgnoreCase(WindSpeed.Ms.toString())) {
                return "m/s";
            } else {
                return "km/h";
            }
        } else if (layerKey.equalsIgnoreCase(OverlayType.PRESSURE.toString())) {

            // A stored inHg, mmHg or mbar returns its own name. The fallback passed is mmHg, and
            // any other stored text gives "hPa".
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString())
                    .equalsIgnoreCase(Pressure.inHg.toString())) {
                return "inHg";
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString())
                    .equalsIgnoreCase(Pressure.mmHg.toString())) {
                return "mmHg";
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mmHg.toString())
                    .equalsIgnoreCase(Pressure.mbar.toString())) {
                return "mbar";
            } else {
                return "hPa";
            }
        } else if (layerKey.equalsIgnoreCase(OverlayType.CLOUDS.toString())) {
            // CLOUDS reads the wind-speed preference, so choosing Mph there switches this layer to
            // "in".
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "in";
            } else
                return "mm";
        } else if (layerKey.equalsIgnoreCase(OverlayType.RAIN_SNOW.toString())) {
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString())
                    .equalsIgnoreCase(Precipitation.in.toString())) {
                return "in";
            } else
                return "mm";
        } else if (layerKey.equalsIgnoreCase(OverlayType.WAVES.toString())) {
            // WAVES also follows the wind-speed preference: Mph gives "ft" and any other value
            // gives "m".
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString())
                    .equalsIgnoreCase(WindSpeed.Mph.toString())) {
                return "ft";
            } else
                return "m";
        } else
            return "";
    }


    /**
     * Lists the eight overlay choices in enum order, with the same labels that getOverlayTitle
     * returns. The wind and humidity labels have colons removed in both places so the two match.
     */
    public static List<RadarType> getLayerTypes(Context context) {
        List<RadarType> layerTypes = new ArrayList<>();
        layerTypes.add(new RadarType(context.getString(R.string.wind).replaceAll("\\:", ""), OverlayType.WIND.toString(), R.drawable.ic_wind,
                R.drawable.ic_wind_active));
        layerTypes.add(new RadarType(context.getString(R.string.lbl_rain_snow), OverlayType.RAIN_SNOW.toString(), R.drawable.ic_rain,
                R.drawable.ic_rain_active));
        layerTypes.add(
                new RadarType(context.getString(R.string.settings_temperature),
                        OverlayType.TEMPERATURE.toString(), R.drawable.ic_temperature_radar, R.drawable.ic_temperature_radar_active));
        layerTypes.add(new RadarType(context.getString(R.string.lbl_clouds), OverlayType.CLOUDS.toString(),
                R.drawable.ic_clouds_radar, R.drawable.ic_clouds_radar_active));
        layerTypes.add(
                new RadarType(context.getString(R.string.details_weather_humidity).replaceAll("\\:", ""),
                        OverlayType.HUMIDITY.toString(), R.drawable.ic_humidity, R.drawable.ic_humidity_active));
        layerTypes.add(new RadarType(context.getString(R.string.lbl_pressure), OverlayType.PRESSURE.toString(), R.drawable.ic_perssure,
                R.drawable.ic_perssure_active));
        layerTypes.add(new RadarType(context.getString(R.string.lbl_waves), OverlayType.WAVES.toString(), R.drawable.ic_waves,
                R.drawable.ic_waves_active));
        layerTypes.add(
                new RadarType(context.getString(R.string.lbl_currents), OverlayType.CURRENTS.toString(), R.drawable.ic_currents,
                        R.drawable.ic_currents_active));
        return layerTypes;
    }

    /**
     * Unlike getOverlayKey, a key that is not matched gives "" here instead of the temperature
     * entry.
     */
    public static String getOverlayTitle(Context context, String layerKey) {
        if (context == null || layerKey == null) return "";
        if (layerKey.equals(OverlayType.WIND.toString())) {
            return context.getString(R.string.wind).replaceAll("\\:", "");
        } else if (layerKey.equalsIgnoreCase(OverlayType.RAIN_SNOW.toString())) {
            return context.getString(R.string.lbl_rain_snow);
        } else if (layerKey.equalsIgnoreCase(OverlayType.TEMPERATURE.toString())) {
            return context.getString(R.string.settings_temperature);
        } else if (layerKey.equalsIgnoreCase(OverlayType.CLOUDS.toString())) {
            return context.getString(R.string.lbl_clouds);
        } else if (layerKey.equalsIgnoreCase(OverlayType.HUMIDITY.toString())) {
            return context.getString(R.string.details_weather_humidity).replaceAll("\\:","");
        } else if (layerKey.equalsIgnoreCase(OverlayType.PRESSURE.toString())) {
            return context.getString(R.string.lbl_pressure);
        } else if (layerKey.equalsIgnoreCase(OverlayType.WAVES.toString())) {
            return context.getString(R.string.lbl_waves);
        } else if (layerKey.equalsIgnoreCase(OverlayType.CURRENTS.toString())) {
            return context.getString(R.string.lbl_currents);
        } else {
            return "";
        }
    }


    /**
     * Does nothing if any argument is null. The key sits inside a single-quoted script string, and
     * getOverlayKey only ever returns fixed words; for example, "CLOUDS" sends
     * W.store.set('overlay', 'clouds') as a javascript: URL.
     */
    public static void changeLayer(Context context, WebView webView, String layerKey) {
        if (context == null || webView == null || layerKey == null) return;
        String script = "W.store.set('overlay', '" + getOverlayKey(layerKey) + "')";
        webView.loadUrl("javascript:" + script);
        DebugLog.logd("changeLayer\n" + script);
        // Follows the overlay switch with the unit for the same layer key.
        changeMetric(context, webView, layerKey);
    }

    public static void changeMetric(Context context, WebView webView, String layerKey) {
        if (context == null || webView == null || layerKey == null) return;
        String metric = getMetricUnit(context, layerKey);
        // Stops here for layers with no unit, such as HUMIDITY, so no setMetric call is sent for
        // them.
        if (metric.isEmpty()) return;
        // For example, PRESSURE with inHg stored builds W.overlays.pressure.setMetric('inHg').
        String script = "W.overlays." + getOverlayKey(layerKey) + ".setMetric('" + metric + "')";
        webView.loadUrl("javascript:" + script);
        DebugLog.logd("changeMetric:\n" + script);

    }
}
