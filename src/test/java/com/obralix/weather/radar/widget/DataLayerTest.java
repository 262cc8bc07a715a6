package com.obralix.weather.radar.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.CompoundButton;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.database.ApplicationModules;
import com.obralix.weather.radar.widget.database.PreferenceHelper;
import com.obralix.weather.radar.widget.fragments.HomeWeatherFragment;
import com.obralix.weather.radar.widget.models.FamousCity;
import com.obralix.weather.radar.widget.models.location.Address;
import com.obralix.weather.radar.widget.models.location.Geometry;
import com.obralix.weather.radar.widget.models.location.Location;
import com.obralix.weather.radar.widget.models.weather.WeatherEntity;
import com.obralix.weather.radar.widget.network.HttpFetcher;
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
    private final ApplicationModules db = ApplicationModules.getInstants();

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
        long now = System.currentTimeMillis() / 1000, old = now - 3 * 86400;
        db.saveHourlyWeatherData(app, String.valueOf(old), "Paris", new WeatherEntity());
        db.saveHourlyWeatherData(app, String.valueOf(now), "Paris", new WeatherEntity());
        StubServers.start();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppStartTest.settle(4);
        assertNotNull(db.getHourlyWeatherData(app, old, "Paris"));
        AppStartTest.settle(4);
        assertNull(db.getHourlyWeatherData(app, old, "Paris"));
        assertNotNull(db.getHourlyWeatherData(app, now, "Paris"));
        NetworkTest.await(() -> db.getFamousCities(app) != null);
        List<FamousCity> cities = db.getFamousCities(app);
        assertEquals(WeatherUtils.readAssetFile(app, "Famous_Cities").split("\"name\"").length - 1, cities.size());
        assertEquals("New York", cities.get(0).name);
        assertEquals(40.7128, cities.get(0).latitude, 1e-6);
    }

    @Test
    public void addressListLeadsWithTheCurrentLocationOnlyWhileItIsOn() {
        Address tokyo = place("Tokyo", 35.6762, 139.6503);
        tokyo.isCurrentAddress = true;
        ApplicationModules.saveAddressList(app, Arrays.asList(place("Paris", 48.8566, 2.3522), place("Cairo", 30.0444, 31.2357)));
        PreferenceHelper.saveObjectSPR(tokyo, "KEY_OBJECT_ADDRESS", app);
        assertEquals(Arrays.asList("Tokyo", "Paris", "Cairo"), names());
        assertTrue(ApplicationModules.getAddressList(app).get(0).isCurrentAddress);
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app);
        assertEquals(Arrays.asList("Paris", "Cairo"), names());
    }

    @Test
    public void hourlyWeatherSavedUnderTheTimeTextReadsBackUnderTheTime() {
        // as HourlyWeatherFragment: saved under the 2nd onRequestSuccess argument, read under its long time
        long day = 1700000000L;
        db.saveHourlyWeatherData(app, String.valueOf(day), "CURRENT_ADDRESS", WeatherUtils.parseWeather("{\"offset\":\"1\",\"hourly\":{\"data\":[{},{}]}}"));
        assertEquals(2, db.getHourlyWeatherData(app, day, "CURRENT_ADDRESS").getHourly().getData().size());
        assertNull(db.getHourlyWeatherData(app, day, "Paris"));
        assertNull(db.getHourlyWeatherData(app, day + 86400, "CURRENT_ADDRESS"));
    }

    @Test
    public void unlockBroadcastReadsTheDailySettingSavedAsText() throws Exception {
        StubServers.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", app); // as the daily toggle saves it
        activity.sendBroadcast(new Intent("com.live.weather.widget.alert.weather.unlock"));
        AppStartTest.settle(1);
        // the drawer's updateLockScreenState reads it with getBooleanSPR
        assertTrue(((CompoundButton) activity.findViewById(R.id.tg_alarm)).isChecked());
    }

    /** Opens the app on New York with its weather cached the given minutes ago (summary "Cached sky"). */
    private MainActivity openWithWeatherCached(int minutesAgo) throws Exception {
        StubServers.start();
        Address ny = place("New York,US", 40.7128, -74.006);
        ny.isCurrentAddress = true;
        PreferenceHelper.saveObjectSPR(ny, "KEY_OBJECT_ADDRESS", app);
        JsonObject json = new Gson().fromJson(new HttpFetcher().fetch(app.getString(R.string.url_forecast) + "?lat=40.7128&lng=-74.006"), JsonObject.class);
        json.getAsJsonObject("currently").addProperty("summary", "Cached sky");
        WeatherEntity cached = new Gson().fromJson(json, WeatherEntity.class);
        cached.setUpdatedTime(System.currentTimeMillis() - minutesAgo * 60000L);
        db.saveWeatherData(app, ApplicationModules.getAddressId(ny), cached);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppStartTest.settle(10);
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        AppStartTest.settle(10);
        return activity;
    }

    private long cacheAge() {
        return System.currentTimeMillis() - db.getWeatherData(app, "40.7128,-74.006").getUpdatedTime();
    }

    @Test
    public void weatherCachedTwentyMinutesAgoIsShownWithoutFetchingUntilRefreshed() throws Exception {
        MainActivity activity = openWithWeatherCached(20);
        HomeWeatherFragment shown = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeWeatherFragment && f.getView() != null && "Cached sky".equals(AppStartTest.text(f.getView(), R.id.tvSummary))) {
                shown = (HomeWeatherFragment) f;
            }
        }
        assertNotNull("the cached weather is shown", shown);
        assertTrue("not fetched within 30 minutes", cacheAge() > 19 * 60000);
        shown.onRefresh(); // past 15 minutes a refresh fetches
        NetworkTest.await(() -> cacheAge() < 60000);
        assertNotEquals("Cached sky", AppStartTest.text(shown.getView(), R.id.tvSummary));
    }

    @Test
    public void weatherCachedFortyMinutesAgoIsFetchedOnOpen() throws Exception {
        openWithWeatherCached(40);
        NetworkTest.await(() -> cacheAge() < 60000);
    }
}
