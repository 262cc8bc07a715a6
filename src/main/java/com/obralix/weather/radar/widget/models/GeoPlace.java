/*
 * Coordinates are strings here, so readers must parse them before any arithmetic.
 */
package com.obralix.weather.radar.widget.models;

/** The last detected place: coordinates as text and its full and short names. */
public class GeoPlace {
    public String latitude;
    public String longitude;
    public String full_address_name;
    public String short_address_name;
}
