/*
 * Plain Gson record. types starts as an empty list, so a missing types field reads as empty rather
 * than null.
 */
package com.obralix.weather.radar.widget.models.address;

import java.util.ArrayList;
import java.util.List;

/** One named part of an address, e.g. a region ("administrative_area_level_1") or "country". */
public class Components {
    public String long_name;
    public List<String> types = new ArrayList<>();
}
