/*
 * Gson record of one result. address_components starts empty, so it is non-null unless the JSON
 * sets it to null.
 */
package com.obralix.weather.radar.widget.models.address;

import java.util.ArrayList;

/** One reverse-geocode result. */
public class AddressLocation {
    private String formatted_address;
    public ArrayList<Components> address_components = new ArrayList<>();

    public String getFormatted_address() {
        return formatted_address;
    }
}
