/*
 * Serializable place record holding a name, optional geometry and two flags; Gson and Java
 * serialization both use the fields as they stand.
 */
package com.obralix.weather.radar.widget.models.location;

import java.io.Serializable;

/**
 * A saved place (a page of the home pager). The field names follow the geocoding JSON, so it is
 * stored with Gson as is.
 */
public class Address implements Serializable {
    private String formatted_address;
    private Geometry geometry;
    /**
     * Public, so callers set it directly; it defaults to false.
     */
    public boolean isCurrentAddress;
    /** The advertisement placeholder page, never a real place. */
    private boolean isAdView;

    /**
     * No-argument constructor for Gson, leaving every field null or false.
     */
    public Address() {
    }

    /**
     * Sets no geometry, so getAddressId uses the formatted name as the cache id.
     */
    public Address(String formattedAddress, boolean isAdView) {
        this.formatted_address = formattedAddress;
        this.isAdView = isAdView;
    }

    public String getFormatted_address() {
        return formatted_address;
    }

    public void setFormatted_address(String formattedAddress) {
        this.formatted_address = formattedAddress;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    public boolean isAdView() {
        return isAdView;
    }
}
