/*
 * Wraps the result list, which starts empty, so getResults is non-null when the response lacks
 * results.
 */
package com.obralix.weather.radar.widget.models.address;

import java.util.ArrayList;
import java.util.List;

/** Gson model of a reverse-geocode response. */
public class CurrentLocation {
    private List<AddressLocation> results = new ArrayList<>();

    public List<AddressLocation> getResults() {
        return results;
    }
}
