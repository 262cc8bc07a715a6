/*
 * Public fields named like the JSON keys, so Gson fills them directly; absent coordinates stay
 * 0.0.
 */
package com.obralix.weather.radar.widget.models;

/** One entry of the Famous_Cities asset. */
public class FamousCity {
    public String name;
    public String country;
    public String country_code;
    public double latitude;
    public double longitude;
}
