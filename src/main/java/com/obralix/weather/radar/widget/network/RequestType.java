/*
 * Four request kinds: IP location, address details, the forecast, and the hourly forecast of one
 * day.
 */
package com.obralix.weather.radar.widget.network;

/**
 * What a request asks for; it comes back with the answer so one listener can tell answers apart.
 */
public enum RequestType {
    CURRENT_LOCATION_IP,
    ADDRESS_DETAILS,
    WEATHER_REQUEST,
    WEATHER_REQUEST_HOURLY
}
