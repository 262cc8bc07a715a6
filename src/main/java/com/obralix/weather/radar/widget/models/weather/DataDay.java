/*
 * Daily entry: adds sun times, moon phase and the day's temperature bounds to DataPoint. It has no
 * single temperature, since it does not extend Currently.
 */
package com.obralix.weather.radar.widget.models.weather;

public class DataDay extends DataPoint {
    /**
     * Epoch seconds like time, so it can be compared with time directly.
     */
    private long sunriseTime;
    private long sunsetTime;
    /** A fraction (0-1) kept as text. */
    private String moonPhase;
    private double temperatureMin;
    private double temperatureMax;
    private double apparentTemperatureMax;

    public long getSunriseTime() {
        return sunriseTime;
    }

    public long getSunsetTime() {
        return sunsetTime;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public double getApparentTemperatureMax() {
        return apparentTemperatureMax;
    }
}
