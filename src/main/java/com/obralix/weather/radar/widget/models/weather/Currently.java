/*
 * Adds actual and feels-like temperature to the DataPoint fields. DataHour inherits both, so
 * hourly rows read the same getters.
 */
package com.obralix.weather.radar.widget.models.weather;

public class Currently extends DataPoint {
    private double temperature;
    private double apparentTemperature;

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }
}
