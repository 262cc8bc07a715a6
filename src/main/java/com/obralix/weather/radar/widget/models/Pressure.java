/*
 * Lists pressure units, each bound to a label resource that getList resolves into the strings of a
 * settings list.
 */
package com.obralix.weather.radar.widget.models;

import android.content.Context;

import com.live.weather.widget.alert.R;

import java.util.ArrayList;
import java.util.List;

/** Pressure units. Stored by toString() in the settings. */
public enum Pressure {
    /**
     * Order matters because getList follows it, so row 2 is the hPa label. Renaming a constant
     * changes what is stored.
     */
    mmHg(R.string.unit_mmHg), inHg(R.string.unit_inHg), hPa(R.string.unit_hPa), mbar(R.string.unit_mbar);

    /** The unit's label (a string resource). */
    public final int label;

    Pressure(int label) {
        this.label = label;
    }

    /** The labels in declaration order, the row order of the settings list. */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (Pressure unit : values()) {
            list.add(context.getString(unit.label));
        }
        return list;
    }
}
