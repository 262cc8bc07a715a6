/*
 * Lists wind speed units with label resources; getList turns them into display strings in
 * declaration order.
 */
package com.obralix.weather.radar.widget.models;

import android.content.Context;

import com.live.weather.widget.alert.R;

import java.util.ArrayList;
import java.util.List;

/** Wind speed units. Stored by toString() in the settings. */
public enum WindSpeed {
    /**
     * Five rows, with Mph first and Fts last. A renamed constant changes its stored toString text,
     * and a reorder moves its settings row.
     */
    Mph(R.string.distance_mi), Kmh(R.string.distance_km), Ms(R.string.distance_ms), Knot(R.string.distance_knot), Fts(R.string.distance_fts);

    /** The unit's label (a string resource). */
    public final int label;

    WindSpeed(int label) {
        this.label = label;
    }

    /** The labels in declaration order, the row order of the settings list. */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (WindSpeed unit : values()) {
            list.add(context.getString(unit.label));
        }
        return list;
    }
}
