/*
 * Builds request URLs by appending query parameters to base addresses held in string resources.
 */
package com.obralix.weather.radar.widget.network;

import com.live.weather.widget.alert.R;

/**
 * Service URLs. The base addresses are the url_* settings, read with the context kept by
 * RequestManager.init.
 */
public class UrlBuilder {

    public static String getAddressUrl(double lat, double lng) {
        return url(R.string.url_geocode) + "?latlng=" + lat + "," + lng;
    }

    /**
     * timeSec 0 asks for the forecast from now, otherwise for the day holding that epoch second.
     */
    public static String getForecastUrl(double lat, double lng, long timeSec) {
        // For example, lat 51.5, lng -0.12 and timeSec 0 give base?lat=51.5&lng=-0.12; a negative
        // timeSec also leaves out the time parameter.
        return url(R.string.url_forecast) + "?lat=" + lat + "&lng=" + lng + (timeSec > 0 ? "&time=" + timeSec : "");
    }

    public static String getIpLocationUrl() {
        return url(R.string.url_ip_location);
    }

    private static String url(int resId) {
        // Needs a context stored earlier through RequestManager.init.
        return RequestManager.init(null).getString(resId);
    }
}
