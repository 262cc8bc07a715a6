/*
 * Checks that tapping the home location icon replaces the IP-derived current place with the place
 * geocoded from a GPS fix, and that a refused geocoding request falls back to the IP lookup.
 * openWithFixAt grants location permissions, seeds a last-known GPS fix, builds MainActivity
 * against the stub servers and waits until startup has stored a current address. tapLocationIcon
 * then runs LocationService and FetchAddressIntentService by hand, in that order, because the
 * second is started only by the first. Each test then polls the current address that
 * ApplicationModules keeps in the Application's preferences.
 */
package com.obralix.weather.radar.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.database.ApplicationModules;
import com.obralix.weather.radar.widget.database.PreferenceHelper;
import com.obralix.weather.radar.widget.models.GeoPlace;
import com.obralix.weather.radar.widget.models.location.Address;
import com.obralix.weather.radar.widget.service.FetchAddressIntentService;
import com.obralix.weather.radar.widget.service.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubservers.StubServers;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * The same Application the activity and services use, so addresses they store are readable
     * here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;

    /** Opens the app with location permission and a GPS fix at the point; the start's IP lookup has ended. */
    private void openWithFixAt(double lat, double lng) throws Exception {
        // Started before the activity is built so the startup requests reach the stub servers.
        StubServers.start();
        // Granted before setup so the activity already holds the permissions when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Only a last-known location is seeded; the fix reaches the app once LocationService asks
        // for it.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the startup IP lookup, so tests begin with a known current place and can see
        // the tap change it.
        NetworkTest.await(() -> ApplicationModules.getCurrentAddress(app) != null);
        AppStartTest.settle(20);
    }

    /** Taps the home location icon and runs the services it starts (Robolectric runs none by itself). */
    private void tapLocationIcon() throws Exception {
        // Cleared so the next started service is the one this click starts, not one left from
        // startup.
        shadowOf(app).clearStartedServices();
        activity.findViewById(R.id.ivLocation).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // Start id 1 with no flags; settle(2) below lets the service connect and read the seeded
        // fix.
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        AppStartTest.settle(2); // connects and gets the fix
        // The next started service is taken to be the address lookup that LocationService started
        // once it had the fix.
        Robolectric.buildService(FetchAddressIntentService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /**
     * Throws if no current address is stored; callers run it only after openWithFixAt has waited
     * for one.
     */
    private String currentName() {
        return ApplicationModules.getCurrentAddress(app).getFormatted_address();
    }

    @Test
    public void locationIconMakesTheNearestCityTheCurrentPlace() throws Exception {
        openWithFixAt(48.85, 2.35); // near Paris
        assertEquals("New York,US", currentName()); // found by IP at the start
        tapLocationIcon();
        NetworkTest.await(() -> "Ile-de-France, France".equals(currentName()));
        AppStartTest.settle(10);
        // After the switch the pager shows item 1 and the toolbar title shows the short address
        // name.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Ile-de-France, France", AppStartTest.text(activity.findViewById(R.id.toolbar), R.id.tvTitle));
        // with the full-address setting off, the detected place still keeps the full address beside the short one
        GeoPlace place = (GeoPlace) PreferenceHelper.getObjectSPR("KEY_GEO_PLACE", GeoPlace.class, app);
        assertEquals("Paris, Ile-de-France, France", place.full_address_name);
        assertEquals("Ile-de-France, France", place.short_address_name);
        Address here = ApplicationModules.getCurrentAddress(app);
        assertEquals(48.85, here.getGeometry().getLocation().getLat(), 1e-9);
        // page 1 fetched and keeps this place's weather
        NetworkTest.await(() -> ApplicationModules.getInstance().getWeatherData(app, ApplicationModules.getAddressId(here)) != null);
        // Weather is stored under the address id; its latitude comes back as the string "48.85",
        // proving the fetch used the fix.
        assertEquals("48.85", ApplicationModules.getInstance().getWeatherData(app, ApplicationModules.getAddressId(here)).getLatitude());
    }

    @Test
    public void failedAddressLookupFallsBackToTheIpLookup() throws Exception {
        openWithFixAt(91, 2.35); // a point the geocoding service refuses (HTTP 400)
        // A stale current place at 10, 10 is saved so the test shows the fallback replaces it;
        // 40.7128 below is the IP lookup's latitude.
        Address old = DataLayerTest.place("Old place", 10, 10);
        old.isCurrentAddress = true;
        PreferenceHelper.saveObjectSPR(old, "KEY_OBJECT_ADDRESS", app);
        tapLocationIcon();
        NetworkTest.await(() -> "New York,US".equals(currentName()));
        assertEquals(40.7128, ApplicationModules.getCurrentAddress(app).getGeometry().getLocation().getLat(), 1e-6);
    }
}
