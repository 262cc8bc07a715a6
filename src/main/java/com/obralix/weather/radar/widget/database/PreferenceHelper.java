/*
 * Wraps the default SharedPreferences with string-keyed getters and setters. Reads go through
 * getAll, so a value stored under one type can be read as another without a ClassCastException.
 */
package com.obralix.weather.radar.widget.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/**
 * The app's settings, in the default SharedPreferences file. Booleans and strings read each other:
 * a boolean reads back as "true"/"false" text, and such text reads back as a boolean. Objects are
 * stored as Gson JSON.
 */
public class PreferenceHelper {
    /** Settings that are on until first saved: current-location detection and the first-run GPS prompt. */
    private static final List<String> ON_BY_DEFAULT = Arrays.asList("KEY_CURRENT_LOCATION", "KEY_FIRT_SETTINGS");

    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getBooleanSPR(String key, Context context) {
        Object value = preferences(context).getAll().get(key);
        // Examples: a stored true or "true" gives true, and "yes" gives false. With nothing
        // stored, KEY_CURRENT_LOCATION gives true and other keys give false.
        return value == null ? ON_BY_DEFAULT.contains(key) : Boolean.parseBoolean(String.valueOf(value));
    }

    public static void saveBooleanSPR(String key, boolean value, Context context) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    /** The stored value as text, "" when nothing is stored. */
    public static String getStringKey(String key, Context context) {
        Object value = preferences(context).getAll().get(key);
        // A stored boolean false comes back as "false", and a stored int 5 as "5".
        return value == null ? "" : String.valueOf(value);
    }

    public static void saveStringSPR(String key, String value, Context context) {
        preferences(context).edit().putString(key, value).apply();
    }

    /** The object stored under key, or null. */
    public static Object getObjectSPR(String key, Type type, Context context) {
        // getString is used here, so the key must hold a string. The type may be generic, e.g. a
        // TypeToken list type.
        String json = preferences(context).getString(key, null);
        return json == null ? null : new Gson().fromJson(json, type);
    }

    public static void saveObjectSPR(Object object, String key, Context context) {
        // Builds a fresh Gson on each call; the whole object is written as one JSON string,
        // replacing the old value.
        preferences(context).edit().putString(key, new Gson().toJson(object)).apply();
    }
}
