/*
 * Persists places and cached forecasts in two SharedPreferences files. Place lists go through
 * PreferenceHelper into the default settings file as JSON. Forecasts are JSON strings in the
 * private weather_database file, read back through read. getAddressId turns an address into the
 * suffix of its weather key, so a place's cache lasts as long as its coordinates stay the same.
 * Static methods need only a Context; the cache methods go through the single instance for its
 * Gson.
 */
package com.obralix.weather.radar.widget.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obralix.weather.radar.widget.models.FamousCity;
import com.obralix.weather.radar.widget.models.location.Address;
import com.obralix.weather.radar.widget.models.location.Location;
import com.obralix.weather.radar.widget.models.weather.WeatherEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The local database: saved places (in the settings) and the weather cache (its own
 * SharedPreferences file, Gson JSON under "weather:ADDRESS_ID" and "hourly:TIME_SECONDS:LOCATION_KEY").
 */
public class ApplicationModules {
    private static ApplicationModules instance;
    private final Gson gson = new Gson();

    /**
     * Creates one shared instance on the first call; it holds only the Gson object.
     */
    public static ApplicationModules getInstance() {
        if (instance == null) {
            instance = new ApplicationModules();
        }
        return instance;
    }

    private static SharedPreferences database(Context context) {
        return context.getSharedPreferences("weather_database", Context.MODE_PRIVATE);
    }

    /** The saved places, led by the stored current location while detection is on. Never null. */
    public static List<Address> getAddressList(Context context) {
        List<Address> addresses = new ArrayList<>();
        Address currentAddress = getCurrentAddress(context);
        // The current location goes first only when it is both stored and enabled; an absent
        // switch reads as on.
        if (currentAddress != null && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context)) {
            addresses.add(currentAddress);
        }
        List<Address> saved = Preference.getAddressList(context);
        if (saved != null) {
            addresses.addAll(saved);
        }
        return addresses;
    }

    /** Replaces the saved places; the current location is not part of this list. */
    public static void saveAddressList(Context context, List<Address> addresses) {
        PreferenceHelper.saveObjectSPR(addresses, Preference.KEY_ADDRESS_LIST, context);
    }

    /** The last detected place, or null. */
    public static Address getCurrentAddress(Context context) {
        return (Address) PreferenceHelper.getObjectSPR("KEY_OBJECT_ADDRESS", Address.class, context);
    }

    /** "lat,lng" of the address, or its name when it has no coordinates. */
    public static String getAddressId(Address address) {
        Location location = address.getGeometry() == null ? null : address.getGeometry().getLocation();
        // Example: lat 48.5 and lng 2.25 give "48.5,2.25". Without geometry or location, the
        // formatted name is the id, which may be null.
        return location == null ? address.getFormatted_address() : location.getLat() + "," + location.getLng();
    }

    public WeatherEntity getWeatherData(Context context, String addressId) {
        return read(context, "weather:" + addressId);
    }

    public void saveWeatherData(Context context, String addressId, WeatherEntity weatherEntity) {
        database(context).edit().putString("weather:" + addressId, gson.toJson(weatherEntity)).apply();
    }

    /** The hours of the day starting at timeSeconds for locationKey, or null. */
    public WeatherEntity getHourlyWeatherData(Context context, long timeSeconds, String locationKey) {
        return read(context, "hourly:" + timeSeconds + ":" + locationKey);
    }

    public void saveHourlyWeatherData(Context context, String timeSeconds, String locationKey, WeatherEntity weatherEntity) {
        database(context).edit().putString("hourly:" + timeSeconds + ":" + locationKey, gson.toJson(weatherEntity)).apply();
    }

    /** Drops the hourly entries of days that started more than a day ago. */
    public void clearOldDataOfHourlyWeather(Context context) {
        // Cutoff in epoch seconds: now minus 86400. A key whose time is 100000 seconds old is
        // removed; one that is 3600 seconds old stays.
        long limit = System.currentTimeMillis() / 1000 - 24 * 60 * 60;
        SharedPreferences.Editor editor = database(context).edit();
        // Collects every removal in one editor and applies it once after the loop.
        for (String key : database(context).getAll().keySet()) {
            // The time is the second colon-separated part, so a location key containing colons
            // does not disturb it. A non-numeric time throws NumberFormatException.
            if (key.startsWith("hourly:") && Long.parseLong(key.split(":")[1]) < limit) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    /** The cities saved by CityHelper.saveFamousCities, or null. */
    @SuppressWarnings("unchecked")
    public List<FamousCity> getFamousCities(Context context) {
        return (List<FamousCity>) PreferenceHelper.getObjectSPR("KEY_FAMOUS_CITIES", new TypeToken<List<FamousCity>>() {
        }.getType(), context);
    }

    private WeatherEntity read(Context context, String key) {
        // A missing key gives a null string, which Gson turns into a null result.
        return gson.fromJson(database(context).getString(key, null), WeatherEntity.class);
    }
}
