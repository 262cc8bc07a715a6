/*
 * Lists rain units with their label resources; getList turns them into display text for a settings
 * list.
 */
package com.obralix.weather.radar.widget.models;

import android.content.Context;

import com.live.weather.widget.alert.R;

import java.util.ArrayList;
import java.util.List;

/** Precipitation units. Stored by toString() in the settings. */
public enum Precipitation {
    /**
     * Renaming a constant changes its stored text. Reordering changes getList's row order; as
     * declared, index 0 is mm.
     */
    mm(R.string.unit_mm), in(R.string.unit_in);

    /** The unit's label (a string resource). */
    public final int label;

    Precipitation(int label) {
        this.label = label;
    }

    /** The labels in declaration order, the row order of the settings list. */
    public static List<String> getList(Context context) {
        List<String> list = new ArrayList<>();
        for (Precipitation unit : values()) {
            list.add(context.getString(unit.label));
        }
        return list;
    }
}
