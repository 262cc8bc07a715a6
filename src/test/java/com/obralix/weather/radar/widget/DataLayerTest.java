/*
 * Robolectric tests of storage. They cover the first-start clean-up and famous-city seeding, the
 * address list's current-location rule, the hourly cache's keys, and how the unlock broadcast
 * reads the daily setting. All tests share the ApplicationModules instance and the Robolectric
 * application's default preferences.
 */
package com.obralix.weather.radar.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.database.ApplicationModules;
import com.obralix.weather.radar.widget.database.PreferenceHelper;
import com.obralix.weather.radar.widget.models.FamousCity;
import com.obralix.weather.radar.widget.models.location.Address;
import com.obralix.weather.radar.widget.models.location.Geometry;
import com.obralix.weather.radar.widget.models.location.Location;
import com.obralix.weather.radar.widget.models.weather.WeatherEntity;
import com.obralix.weather.radar.widget.utils.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubservers.StubServers;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ApplicationModules db = ApplicationModules.getInstance();

    /**
     * Builds a place with a name and coordinates, the way the address list stores them.
     */
    static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (Address a : ApplicationModules.getAddressList(app)) names.add(a.getFormatted_address());
        return names;
    }

    @Test
    public void firstStartSeedsFamousCitiesAndDropsOldHourlyDataAfterThreeSeconds() throws Exception {
        // Times are in seconds: old is 3 * 86400 = 259200 s, which is three days before now.
        long now = System.currentTimeMillis() / 1000, old = now - 3 * 86400;
        db.saveHourlyWeatherData(app, String.valueOf(old), "Paris", new WeatherEntity());
        db.saveHourlyWeatherData(app, String.valueOf(now), "Paris", new WeatherEntity());
        StubServers.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Four steps are 2 s of simulated time, which is before the clean-up runs, so the old
        // entry is still there.
        AppStartTest.settle(4);
        assertNotNull(db.getHourlyWeatherData(app, old, "Paris"));
        AppStartTest.settle(4);
        // After four more steps, 4 s in all, the three-day-old entry is gone and today's entry
        // stays.
        assertNull(db.getHourlyWeatherData(app, old, "Paris"));
        assertNotNull(db.getHourlyWeatherData(app, now, "Paris"));
        NetworkTest.await(() -> db.getFamousCities(app) != null);
        List<FamousCity> cities = db.getFamousCities(app);
        // Splitting on the "name" key gives one more piece than there are keys, so length - 1 is
        // the number of cities in the asset.
        assertEquals(WeatherUtils.readAssetFile(app, "Famous_Cities").split("\"name\"").length - 1, cities.size());
        assertEquals("New York", cities.get(0).name);
        assertEquals(40.7128, cities.get(0).latitude, 1e-6);
    }

    @Test
    public void addressListLeadsWithTheCurrentLocationOnlyWhileItIsOn() {
        Address tokyo = place("Tokyo", 35.6762, 139.6503);
        tokyo.isCurrentAddress = true;
        // Tokyo is saved as the current address under its own key, not in the list.
        ApplicationModules.saveAddressList(app, Arrays.asList(place("Paris", 48.8566, 2.3522), place("Cairo", 30.0444, 31.2357)));
        PreferenceHelper.saveObjectSPR(tokyo, "KEY_OBJECT_ADDRESS", app);
        // Before KEY_CURRENT_LOCATION is turned off, the current address leads the saved list.
        assertEquals(Arrays.asList("Tokyo", "Paris", "Cairo"), names());
        assertTrue(ApplicationModules.getAddressList(app).get(0).isCurrentAddress);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        // Turning the setting off leaves the current address saved but out of the list.
        assertEquals(Arrays.asList("Paris", "Cairo"), names());
    }

    @Test
    public void hourlyWeatherSavedUnderTheTimeTextReadsBackUnderTheTime() {
        // as HourlyWeatherFragment: saved under the 2nd onRequestSuccess argument, read under its long time
        long day = 1700000000L;
        // The JSON has two empty hourly entries, so the size read back is 2.
        db.saveHourlyWeatherData(app, String.valueOf(day), "CURRENT_ADDRESS", WeatherUtils.parseWeather("{\"offset\":\"1\",\"hourly\":{\"data\":[{},{}]}}"));
        assertEquals(2, db.getHourlyWeatherData(app, day, "CURRENT_ADDRESS").getHourly().getData().size());
        // The cache key includes both place and time: another place, or the same place a day
        // (86400 s) later, finds nothing.
        assertNull(db.getHourlyWeatherData(app, day, "Paris"));
        assertNull(db.getHourlyWeatherData(app, day + 86400, "CURRENT_ADDRESS"));
    }

    @Test
    public void unlockBroadcastReadsTheDailySettingSavedAsText() throws Exception {
        StubServers.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", app); // as the daily toggle saves it
        // The toggle ends up checked, which shows that the re-read accepts the setting stored as
        // the text "true".
        activity.sendBroadcast(new Intent("com.live.weather.widget.alert.weather.unlock"));
        AppStartTest.settle(1);
        // the drawer's updateLockScreenState reads it with getBooleanSPR
        assertTrue(((CompoundButton) activity.findViewById(R.id.tg_alarm)).isChecked());
    }
}
