/*
 * Reads the user's saved place list, stored as JSON in the default settings through
 * PreferenceHelper; ApplicationModules writes the same key.
 */
package com.obralix.weather.radar.widget.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.obralix.weather.radar.widget.models.location.Address;

import java.util.List;

public class Preference {
    static final String KEY_ADDRESS_LIST = "KEY_ADDRESS_LIST";

    /** The places the user saved (without the current location), or null when none was ever saved. */
    @SuppressWarnings("unchecked")
    public static List<Address> getAddressList(Context context) {
        // The TypeToken subclass keeps the List<Address> type, so Gson builds Address items.
        return (List<Address>) PreferenceHelper.getObjectSPR(KEY_ADDRESS_LIST, new TypeToken<List<Address>>() {
        }.getType(), context);
    }
}
