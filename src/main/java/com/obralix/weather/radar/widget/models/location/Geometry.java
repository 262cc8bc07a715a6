/*
 * Wraps the Location the way the geocoding JSON nests it; getAddressId treats a null location as
 * no coordinates.
 */
package com.obralix.weather.radar.widget.models.location;

import java.io.Serializable;

public class Geometry implements Serializable {
    private Location location;

    public Geometry(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
