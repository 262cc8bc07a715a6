/*
 * Tests the request layer against the local stub servers: forecast requests, the IP lookup that
 * stores the current address, the country code lookup, and how HTTP, parse and connection failures
 * reach the callbacks. Host and Page are a BaseActivity and a BaseFragment that only append each
 * callback to a list, so tests count and inspect them; page() attaches a Page to a Host. await is
 * the polling helper the other test classes share.
 */
package com.obralix.weather.radar.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.VolleyError;
import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.activities.BaseActivity;
import com.obralix.weather.radar.widget.database.ApplicationModules;
import com.obralix.weather.radar.widget.fragments.BaseFragment;
import com.obralix.weather.radar.widget.models.location.Address;
import com.obralix.weather.radar.widget.models.weather.WeatherEntity;
import com.obralix.weather.radar.widget.network.IpLocationHelper;
import com.obralix.weather.radar.widget.network.RequestManager;
import com.obralix.weather.radar.widget.network.RequestType;
import com.obralix.weather.radar.widget.network.WeatherPresenter;
import com.obralix.weather.radar.widget.utils.WeatherUtils;
import com.utility.SharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubservers.StubServers;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /** Settles until done holds, at most 200 steps. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Checks before each step, so a condition already true costs no settling; the assert
        // re-checks after the last of at most 200 steps.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) AppStartTest.settle(1);
        assertTrue("timed out", done.getAsBoolean());
    }

    /** An activity and a page that record the request callbacks, as MainActivity and HomeWeatherFragment get them. */
    public static class Host extends BaseActivity {
        /**
         * Entries are "success", "failure <type> <code>" or "error", so tests compare exact
         * strings such as "failure CURRENT_LOCATION_IP 200".
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onRequestSuccess(RequestType type, String response, String tag) {
            calls.add("success");
        }

        @Override
        public void onRequestFailure(RequestType type, int code, String message) {
            calls.add("failure " + type + " " + code);
        }

        @Override
        public void onRequestError(VolleyError error) {
            calls.add("error");
        }
    }

    public static class Page extends BaseFragment {
        /**
         * Success stores {type, response, tag}, request errors {type, code, message}, and Volley
         * errors {error}; tests tell them apart by element 0.
         */
        final List<Object[]> calls = new ArrayList<>();

        @Override
        public void onRequestSuccess(RequestType type, String response, String tag) {
            calls.add(new Object[]{type, response, tag});
        }

        @Override
        public void onRequestError(RequestType type, int code, String message) {
            calls.add(new Object[]{type, code, message});
        }

        @Override
        public void onError(VolleyError error) {
            calls.add(new Object[]{error});
        }
    }

    private static Page page() {
        StubServers.start();
        Page page = new Page();
        // commitNow attaches the fragment at once, so page.getActivity() returns the Host straight
        // away.
        Robolectric.buildActivity(Host.class).setup().get().getSupportFragmentManager().beginTransaction().add(page, "p").commitNow();
        return page;
    }

    @Test
    public void forecastRequestGivesOneParsedWeatherEntity() throws Exception {
        Page page = page();
        WeatherPresenter presenter = new WeatherPresenter(page);
        presenter.requestWeather(48.8566, 2.3522, 0);
        // settle(4) after the first callback gives a late duplicate time to arrive, so the count
        // of 1 proves it was dropped.
        presenter.requestWeather(48.8566, 2.3522, 0); // dropped: the first one is loading
        await(() -> page.calls.size() == 1);
        AppStartTest.settle(4);
        assertEquals(1, page.calls.size());
        assertEquals(RequestType.WEATHER_REQUEST, page.calls.get(0)[0]);
        WeatherEntity entity = WeatherUtils.parseWeatherEntity((String) page.calls.get(0)[1]);
        assertEquals(48.8566, Double.parseDouble(entity.getLatitude()), 1e-6);
        // The full forecast holds 48 hourly and 8 daily entries; the single-day request below
        // returns 24 hourly entries.
        assertEquals(48, entity.getHourly().getData().size());
        assertEquals(8, entity.getDaily().getData().size());
        assertTrue(entity.getCurrently().getSummary().length() > 0);
        // one day's hours: the day's time comes back 2nd, the JSON 3rd
        long day = entity.getDaily().getData().get(1).getTime();
        presenter.fetchHourlyWeather(48.8566, 2.3522, day);
        await(() -> page.calls.size() == 2);
        assertEquals(RequestType.WEATHER_REQUEST_HOURLY, page.calls.get(1)[0]);
        assertEquals(String.valueOf(day), page.calls.get(1)[1]);
        assertEquals(24, WeatherUtils.parseWeatherEntity((String) page.calls.get(1)[2]).getHourly().getData().size());
    }

    @Test
    public void ipLookupSavesTheCurrentLocationEntry() throws Exception {
        StubServers.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> ApplicationModules.getCurrentAddress(activity) != null);
        Address current = ApplicationModules.getCurrentAddress(activity);
        assertEquals("New York,US", current.getFormatted_address());
        assertTrue(current.isCurrentAddress);
        assertEquals(40.7128, current.getGeometry().getLocation().getLat(), 1e-6);
        assertEquals(-74.006, current.getGeometry().getLocation().getLng(), 1e-6);
    }

    @Test
    public void languageListGetsTheCountryCodeFromTheCountryService() {
        StubServers.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Emptied first, so the value checked afterwards can only have come from the country
        // service.
        SharedPreference.setString(activity, "KEY_COUNTRY_CODE_BY_IP", "");
        // blockingFirst waits for the first emission: the method returns lowercase "us" while the
        // preference keeps "US".
        assertEquals("us", MainActivity.navigationDrawerFragment.getCountryCodeByIp().blockingFirst());
        assertEquals("US", SharedPreference.getString(activity, "KEY_COUNTRY_CODE_BY_IP", ""));
    }

    @Test
    public void httpParseAndConnectionErrorsReachTheCallbacks() throws Exception {
        Page page = page();
        Host host = (Host) page.getActivity();
        IpLocationHelper ip = new IpLocationHelper(host);
        // HTTP 400: the forecast service refuses a latitude out of range
        new WeatherPresenter(page).requestWeather(91, 0, 0);
        // unparsable: the country service answers plain text where the IP lookup expects JSON
        new RequestManager(host).request(host.getString(R.string.url_country_code), "t", false, ip, RequestType.CURRENT_LOCATION_IP);
        // Both requests run together; the wait ends only when each listener has exactly one entry.
        await(() -> page.calls.size() == 1 && host.calls.size() == 1);
        assertEquals(RequestType.WEATHER_REQUEST, page.calls.get(0)[0]);
        assertEquals(400, page.calls.get(0)[1]);
        assertEquals("failure CURRENT_LOCATION_IP 200", host.calls.get(0));
        // nothing listening
        int port;
        // Port 0 picks a free port; the socket closes on leaving the block, so nothing listens
        // there when the requests are sent.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String closed = "http://127.0.0.1:" + port + "/";
        new RequestManager(host).request(closed, closed, false, new WeatherPresenter(page), RequestType.WEATHER_REQUEST);
        new RequestManager(host).request(closed, closed, false, ip, RequestType.CURRENT_LOCATION_IP);
        await(() -> page.calls.size() == 2 && host.calls.size() == 2);
        // A refused connection reaches the presenter as a VolleyError in Page.onError, and the IP
        // helper as Host.onRequestError.
        assertTrue(page.calls.get(1)[0] instanceof VolleyError);
        assertEquals("error", host.calls.get(1));
    }
}
