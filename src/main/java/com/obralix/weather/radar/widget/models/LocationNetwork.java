/*
 * Gson fills the private fields by their JSON names, and the getters expose them. Absent fields
 * stay null or 0.0, so a missing position reads as 0,0.
 */
package com.obralix.weather.radar.widget.models;

/** Gson model of the IP-location JSON. */
public class LocationNetwork {
    private String city;
    private String country_code;
    private double latitude;
    private double longitude;

    public String getCity() {
        return city;
    }

    /** The upper-case country code, e.g. "FR". */
    public String getCountryCode() {
        return country_code;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
