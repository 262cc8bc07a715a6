/*
 * Base of every forecast entry: Gson fills these private fields by name, and subclasses add their
 * own. There are no setters, so values come only from deserialization. Being Serializable lets
 * lists of entries travel in a Bundle, as HourlyListFragment reads KEY_HOURLY and KEY_DAY.
 */
package com.obralix.weather.radar.widget.models.weather;

import java.io.Serializable;

/**
 * Fields shared by the currently, hourly and daily blocks of the forecast JSON (deg F, mph,
 * inches/hour, hPa, epoch seconds). Field names are the JSON names.
 */
public abstract class DataPoint implements Serializable {
    /**
     * Epoch seconds, not milliseconds: multiply by 1000 before passing it to millisecond APIs.
     */
    private long time;
    private String summary;
    private String icon;
    private double precipIntensity;
    /** A fraction (0-1) kept as text. */
    private String precipProbability;
    /**
     * Null when the JSON gives no precipitation type.
     */
    private String precipType;
    private double dewPoint;
    private double humidity;
    private double pressure;
    private double windSpeed;
    private int windBearing;
    private double cloudCover;
    private double uvIndex;
    private double ozone;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public double getPrecipIntensity() {
        return precipIntensity;
    }

    /**
     * Text, so callers must parse it; null when the JSON lacks the field.
     */
    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getDewPoint() {
        return dewPoint;
    }

    public double getHumidity() {
        return humidity;
    }

    public double getPressure() {
        return pressure;
    }

    public double getWindSpeed() {
        return windSpeed;
    }

    public int getWindBearing() {
        return windBearing;
    }

    public double getCloudCover() {
        return cloudCover;
    }

    public double getUvIndex() {
        return uvIndex;
    }

    public double getOzone() {
        return ozone;
    }
}
