/*
 * Holds one place's parsed forecast: its coordinates, timezone and offset, the current conditions,
 * and hourly and daily blocks of entries, all read through getters. Only the fetch time and the
 * formatted address have setters, so the caller stamps those after the forecast itself has been
 * filled in. The entity and its nested Block both declare Serializable, so they can be written out
 * together as one object graph.
 */
package com.obralix.weather.radar.widget.models.weather;

import java.io.Serializable;
import java.util.ArrayList;

/** The forecast JSON of one place, plus when it was fetched and for which address. */
public class WeatherEntity implements Serializable {
    private String latitude;
    private String longitude;
    private String timezone;
    /** Hours from UTC, may be fractional ("5.5"). */
    private String offset;
    private Currently currently;
    private Block<DataHour> hourly;
    private Block<DataDay> daily;
    /** Epoch milliseconds of the fetch. */
    private long updatedTime;
    private String addressFormatted;

    /** The hourly or daily block: a list of entries. */
    public static class Block<T> implements Serializable {
        /**
         * Starts as an empty list, so a block whose entries were never filled still gives an empty
         * list rather than null.
         */
        private ArrayList<T> data = new ArrayList<>();

        public ArrayList<T> getData() {
            return data;
        }
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getOffset() {
        return offset;
    }

    public Currently getCurrently() {
        return currently;
    }

    public Block<DataHour> getHourly() {
        return hourly;
    }

    public Block<DataDay> getDaily() {
        return daily;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public void setAddressFormatted(String addressFormatted) {
        this.addressFormatted = addressFormatted;
    }
}
