/*
 * Checks the home screen's fixed rules by starting MainActivity against the stub servers and
 * reading back stored preferences, the pager's pages, the weather cache and the dialogs on screen.
 * Most tests write preferences first, then start the activity through HomeScreenTest's helpers,
 * then assert on what it built or stored. The unit test is different: it calls WeatherUtils
 * directly, and each call depends on the unit string written just before it.
 */
package com.obralix.weather.radar.widget;

import static com.obralix.weather.radar.widget.AppStartTest.settle;
import static com.obralix.weather.radar.widget.AppStartTest.text;
import static com.obralix.weather.radar.widget.HomeScreenTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.adapters.WeatherPagerAdapter;
import com.obralix.weather.radar.widget.database.ApplicationModules;
import com.obralix.weather.radar.widget.database.PreferenceHelper;
import com.obralix.weather.radar.widget.models.location.Address;
import com.obralix.weather.radar.widget.models.location.Geometry;
import com.obralix.weather.radar.widget.models.location.Location;
import com.obralix.weather.radar.widget.news.DailyNewsPrefs;
import com.obralix.weather.radar.widget.utils.WeatherUtils;
import com.utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the home screen rests on: page order, cache ages, units, prompt schedules. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {

    @Before
    public void resetStatics() {
        // Uses the same static reset as HomeScreenTest, so every test starts with no live pages
        // recorded and the live background switched on, whatever an earlier test left.
        new HomeScreenTest().resetStatics();
    }

    /**
     * Builds a saved place that has only a name and coordinates.
     */
    private static Address place(String name, double lat, double lng) {
        Address address = new Address(name, false);
        address.setGeometry(new Geometry(new Location(lat, lng)));
        return address;
    }

    /** Saved places only (current location off). */
    private static void savePlaces(Address... places) {
        // With current location off, the pager holds only the saved list, so the expected page
        // names come straight from the arguments.
        PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", false, app());
        ApplicationModules.saveAddressList(app(), Arrays.asList(places));
    }

    /**
     * Reads the Address argument of each page fragment and renders the list with List.toString,
     * e.g. "[Ad, Paris, Tokyo]".
     */
    private static String pages(MainActivity activity) {
        WeatherPagerAdapter adapter = (WeatherPagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int p = 0; p < adapter.getCount(); p++) {
            Address a = (Address) adapter.getItem(p).getArguments().getSerializable("Address");
            // Ad pages carry no place name, so they print as "Ad".
            names.add(a.isAdView() ? "Ad" : a.getFormatted_address());
        }
        return names.toString();
    }

    /**
     * The saved list has an ad entry between two places, yet only one Ad page appears, and it
     * comes first. Page 0 is the ad, so the first place is page 1 and Tokyo is page 2.
     */
    @Test
    public void oneAdPageFirstThenThePlacesInOrder() throws Exception {
        savePlaces(place("Paris", 48.8566, 2.3522), new Address("Advertisement", true), place("Tokyo", 35.6762, 139.6503));
        MainActivity activity = start().get();
        // online with current location off: no network prompt
        assertNull(dialog(R.string.msg_network_setttings));
        assertEquals("[Ad, Paris, Tokyo]", pages(activity));
        showPage(activity, 2);
        assertEquals("Tokyo", text(activity.findViewById(R.id.toolbar), R.id.tvTitle));

        // Without an ad entry in the saved list, the ad page is still added at the front.
        savePlaces(place("Paris", 48.8566, 2.3522), place("Tokyo", 35.6762, 139.6503));
        activity.reloadAddresses();
        assertEquals("[Ad, Paris, Tokyo]", pages(activity));
        // An empty list leaves only the ad page.
        savePlaces();
        activity.reloadAddresses();
        assertEquals("[Ad]", pages(activity));
    }

    /**
     * The cached entry's time stamp; a change in it shows that a fetch stored new weather.
     */
    private static long updated(Context context, String id) {
        return cached(context, id).getUpdatedTime();
    }

    /**
     * Traces the cache limits: 20 minutes old is kept when the page loads but fetched on pull; 10
     * minutes old is kept on pull; 31 minutes old is fetched on load.
     */
    @Test
    public void pageKeepsCacheUnder15MinutesFetchesOnPullPast15AndOnLoadPast30() throws Exception {
        Address paris = place("Paris", 48.8566, 2.3522);
        savePlaces(paris);
        String id = ApplicationModules.getAddressId(paris);
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        View page = showPage(activity, 1);

        long stamp = age(activity, id, 20);
        controller.pause().resume(); // loads the page again: 20 minutes old is shown as it is
        settle(4);
        // settle(4) leaves time for a fetch, so an unchanged stamp means none happened.
        assertEquals(stamp, updated(activity, id));
        pullToRefresh(page);
        // Waits for the new stamp to be stored; the assertion after the wait fails if it never
        // changes.
        await(() -> updated(activity, id) != stamp);
        assertTrue(updated(activity, id) > stamp);

        long fresh = age(activity, id, 10);
        pullToRefresh(page);
        settle(4);
        assertEquals(fresh, updated(activity, id));

        // 31 minutes is past the 30-minute load limit, so the resume alone must fetch.
        long stale = age(activity, id, 31);
        controller.pause().resume();
        await(() -> updated(activity, id) != stale);
        assertTrue(updated(activity, id) > stale);
    }

    @Test
    public void failedForecastShowsTheServerErrorAndTheDefaultBackground() throws Exception {
        savePlaces(place("Nowhere", 95, 0)); // the forecast server answers 400
        MainActivity activity = start().get();
        // The error text is msg_request_failed formatted with the HTTP status, here 400.
        await(() -> dialog(activity.getString(R.string.msg_request_failed, 400)) != null);
        assertNotNull(dialog(activity.getString(R.string.msg_request_failed, 400)));
        // On failure the loading dialog must already be gone, and the video background must be
        // hidden.
        assertNull(dialog(R.string.alert_loading_data));
        assertEquals(View.GONE, activity.findViewById(R.id.rll_video).getVisibility());
    }

    /**
     * Writes the wind unit, then formats the speed. The speed is given in mph, so 20 mph is the
     * input for every unit.
     */
    private static String wind(String unit, double mph) {
        SharedPreference.setString(app(), "WIND_SPEED_UNIT", unit);
        return WeatherUtils.getWindSpeedText(app(), mph);
    }

    private static String pressure(String unit, double hPa) {
        SharedPreference.setString(app(), "PRESSURE_UNIT", unit);
        return WeatherUtils.getPressureText(app(), hPa);
    }

    @Test
    public void unitConversionsAndLabels() {
        Context c = app();
        // No wind unit is stored yet: 20 mph × 1.609 = 32.2, shown as 32 with the distance_km
        // label.
        assertEquals("32 " + c.getString(R.string.distance_km), WeatherUtils.getWindSpeedText(c, 20));
        assertEquals(100, WeatherUtils.fahrenheitToCelsius(212), 1e-9);
        assertEquals(-40, WeatherUtils.fahrenheitToCelsius(-40), 1e-9);
        assertEquals("20 " + c.getString(R.string.distance_mi), wind("Mph", 20));
        // 20 × 0.44704 = 8.94 rounds to 9; 20 × 0.869 = 17.4 gives 17 knots; 20 × 1.467 = 29.3
        // gives 29.
        assertEquals("9 " + c.getString(R.string.distance_ms), wind("Ms", 20));
        assertEquals("17 " + c.getString(R.string.distance_knot), wind("Knot", 20));
        assertEquals("29 " + c.getString(R.string.distance_fts), wind("Fts", 20));
        // With no pressure unit stored, hPa values get the mbar label and are rounded to whole
        // numbers: 1013.25 shows as 1013.
        assertEquals("1013 " + c.getString(R.string.unit_mbar), WeatherUtils.getPressureText(c, 1013.25));
        // 1013.25 × 0.750062 = 760.0 mmHg; inHg keeps two decimals, giving 29.92.
        assertEquals("760 " + c.getString(R.string.unit_mmHg), pressure("mmHg", 1013.25));
        assertEquals("29.92 " + c.getString(R.string.unit_inHg), pressure("inHg", 1013.25));
        assertEquals("1013 " + c.getString(R.string.unit_hPa), pressure("hPa", 1013.25));
        assertEquals(25.4, WeatherUtils.inchToMm(1), 1e-9);
        // 22.5-degree sectors: 340 falls in NNW, and 355 wraps back to N.
        String[] compass = {"N", "NNE", "E", "S", "W", "NNW", "N"};
        double[] bearings = {0, 22.5, 90, 180, 270, 340, 355};
        for (int i = 0; i < bearings.length; i++) {
            assertEquals(compass[i], WeatherUtils.getWindDirection(bearings[i], c));
        }
    }

    /**
     * Pro prompt: the third start (counter 2) shows it and moves the counter to 5; later prompts
     * come with counters 9 and 14, five starts apart. Once the disable flag is set, the counter
     * stays put. News prompt: the cancel count starts at 1, so one more cancel is the second and
     * ends the prompt.
     */
    @Test
    public void proPromptOnThirdStartThenEveryFifthAndNewsPromptStopsAfterTwoCancels() throws Exception {
        // counter before the start, counter after it, prompt shown
        int[][] starts = {{0, 1, 0}, {2, 5, 1}, {5, 6, 0}, {9, 10, 1}, {14, 15, 1}};
        for (int[] s : starts) {
            SharedPreference.setInt(app(), "GET_PRO_APP_VERSION", s[0]);
            // A full start-to-destroy cycle per row, so each row counts exactly one start.
            start().pause().stop().destroy();
            assertEquals(s[1], (int) SharedPreference.getInt(app(), "GET_PRO_APP_VERSION", 0));
            Dialog pro = dialog(R.string.lbl_get_pro_version_title);
            assertEquals(s[2] == 1, pro != null);
            // Dismissing here keeps a showing prompt from matching in the next row.
            if (pro != null) pro.dismiss();
        }
        SharedPreference.setBoolean(app(), "GET_PRO_APP_VERSION_DISABLE", true);
        SharedPreference.setInt(app(), "GET_PRO_APP_VERSION", 9);
        SharedPreference.setBoolean(app(), "KEY_WEATHER_NEWS", true);
        // One cancel is already stored, so the cancel below is the second.
        SharedPreference.setInt(app(), "com.live.weather.widget.alert.weatherCOUNT_CANCEL_OVERLAY_PERMISSION", 1);
        start();
        assertNull(dialog(R.string.lbl_get_pro_version_title));
        assertEquals(9, (int) SharedPreference.getInt(app(), "GET_PRO_APP_VERSION", 0));
        Dialog news = dialog(R.string.lbl_description_today_weather_news_permission);
        // button2 is the dialog's negative button.
        news.findViewById(android.R.id.button2).performClick();
        settle(1);
        news.dismiss();
        start();
        assertNull(dialog(R.string.lbl_description_today_weather_news_permission));
        // Two cancels also switch daily news off.
        assertFalse(DailyNewsPrefs.isEnabled(app()));
    }
}
