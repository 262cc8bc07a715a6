/*
 * Drives the screens the home page pushes into fragment_container (hourly list, daily list, one
 * day's hours) and the detail dialogs their rows and links open. openHome starts the app through
 * HomeScreenTest and shows page 1; pushed, list and row always read whatever fragment is currently
 * in the container. Forecast answers come from the stub servers on other threads, so waitFor idles
 * the main looper in real time. AdsUnitIds.livePages and WeatherUtils.liveBackground are statics
 * shared across tests and reset before each test, and the default time zone, which one test
 * changes, is restored after each.
 */
package com.obralix.weather.radar.widget;

import static com.obralix.weather.radar.widget.AppStartTest.settle;
import static com.obralix.weather.radar.widget.AppStartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.database.PreferenceHelper;
import com.obralix.weather.radar.widget.fragments.DailyListFragment;
import com.obralix.weather.radar.widget.fragments.HourlyListFragment;
import com.obralix.weather.radar.widget.fragments.HourlyWeatherFragment;
import com.obralix.weather.radar.widget.models.weather.DataHour;
import com.obralix.weather.radar.widget.utils.WeatherUtils;
import com.obralix.weather.radar.widget.weather.AdsUnitIds;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubservers.StubServers;

/** The screens the home page pushes into fragment_container, and the detail dialogs. */
@RunWith(RobolectricTestRunner.class)
public class PushedScreensTest {
    /**
     * Kept so a test can pause and resume the activity to make it reread unit settings.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    /**
     * Reassigned by dayName, which shows page 1 again and takes its view anew.
     */
    private View page;

    /**
     * Read when the class loads, before any test sets a zone, so restoreZone puts back the JVM's
     * own default.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @Before
    public void resetStatics() {
        AdsUnitIds.livePages.clear();
        WeatherUtils.liveBackground = true;
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(ZONE);
    }

    /** Starts the app and returns once the first place's page shows its forecast. */
    private void openHome() throws Exception {
        controller = HomeScreenTest.start();
        activity = controller.get();
        page = HomeScreenTest.showPage(activity, 1);
        settle(4);
    }

    /** Lets the servers' answers reach the main looper (real time, the clock stands still) until done() holds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 seconds; on timeout it returns quietly and the
        // caller's next assertion reports.
        for (int n = 0; n < 400 && !done.getAsBoolean(); n++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    private Fragment pushed() {
        // Applies a click's pending commit before the lookup; returns null when nothing is pushed.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private ListView list() {
        // Both the hourly and the daily lists use the lvHour id, so this serves every pushed
        // screen.
        return pushed().getView().findViewById(R.id.lvHour);
    }

    private int count(int recyclerId) {
        return ((RecyclerView) page.findViewById(recyclerId)).getAdapter().getItemCount();
    }

    private View row(int i) {
        // A null convertView makes the adapter build a fresh row, so each call yields a new,
        // detached view.
        return list().getAdapter().getView(i, null, list());
    }

    /** The day name of the home page's i-th daily column. */
    private View dayName(int i) throws InterruptedException {
        page = HomeScreenTest.showPage(activity, 1);
        RecyclerView days = page.findViewById(R.id.rvDay);
        // Waits until at least i + 1 day columns are laid out before taking the i-th.
        HomeScreenTest.await(() -> days.getChildCount() > i);
        return days.getChildAt(i).findViewById(R.id.tv_day_of_week);
    }

    private int progress() {
        return pushed().getView().findViewById(R.id.progressBar).getVisibility();
    }

    private static View shown() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void moreHoursAndMoreDaysPushTheListsAndBackReturnsHome() throws Exception {
        openHome();
        String title = text(activity.findViewById(R.id.toolbar), R.id.tvTitle);
        page.findViewById(R.id.llMoreHour).performClick();
        assertTrue(pushed() instanceof HourlyListFragment);
        // The pushed list has as many rows as the home page's hour strip has items.
        assertEquals(count(R.id.rvHour), list().getCount());
        assertTrue(text(pushed().getView(), R.id.tv_address_name).startsWith("New York"));
        assertTrue(text(row(0), R.id.tv_row_temperature).endsWith("°C"));
        // the list's back arrow
        Toolbar bar = pushed().getView().findViewById(R.id.toolbar_hourly);
        // The back arrow has no id, so every ImageButton child of the toolbar is clicked.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        assertEquals(null, pushed());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
        assertEquals(title, text(activity.findViewById(R.id.toolbar), R.id.tvTitle));

        page.findViewById(R.id.llMoreDay).performClick();
        assertTrue(pushed() instanceof DailyListFragment);
        assertEquals(count(R.id.rvDay), list().getCount());
        // A daily row shows two temperatures, e.g. "3°C / 11°C", each possibly negative.
        assertTrue(text(row(0), R.id.tv_row_temperature).matches("-?\\d+°C / -?\\d+°C"));
        activity.onBackPressed();
        assertEquals(null, pushed());
    }

    @Test
    public void aDayNameShowsThatDaysHoursFetchedOnceThenFromTheCache() throws Exception {
        openHome();
        dayName(2).performClick();
        assertTrue(pushed() instanceof HourlyWeatherFragment);
        // Visible while the day's hours are being fetched; GONE once they arrive.
        assertEquals(View.VISIBLE, progress());
        waitFor(() -> progress() == View.GONE);
        assertEquals(24, list().getCount());
        // the day asked for is the one the column names, and every hour shown falls in it
        long day = pushed().getArguments().getLong("time");
        SimpleDateFormat name = new SimpleDateFormat("EEE", Locale.getDefault());
        // Formatted in the place's zone from the fragment's arguments, so the check does not
        // depend on the device zone.
        name.setTimeZone(TimeZone.getTimeZone(pushed().getArguments().getString("timeZone")));
        assertEquals(((TextView) dayName(2)).getText().toString(), name.format(day * 1000L));
        for (int i = 0; i < 24; i++) {
            long t = ((DataHour) list().getAdapter().getItem(i)).getTime();
            assertTrue(t >= day && t < day + 86400);
        }
        // The toolbar's up item; settle(2) lets the pop finish before the container is checked.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(2);
        assertEquals(null, pushed());
        dayName(2).performClick();
        // no looper run: the hours are there at once, from the cache
        assertEquals(24, list().getCount());
        assertEquals(View.GONE, progress());
    }

    /** The dialog last shown, checked against the page or row it was opened from. */
    private static void sameTexts(View from, int... ids) {
        // Each id must show the same text in the source view and in the latest dialog.
        for (int id : ids) assertEquals(text(from, id), text(shown(), id));
    }

    @Test
    public void detailLinksAndListRowsShowTheValuesOfTheirEntry() throws Exception {
        openHome();
        page.findViewById(R.id.tv_detail_currently).performClick();
        sameTexts(page, R.id.tvTemperature, R.id.tvTypeTemperature, R.id.tvSummary, R.id.tvMaxTemperature, R.id.tvMinTemperature, R.id.tvWind);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.iv_close_dialog).performClick();
        assertTrue(!dialog.isShowing());

        page.findViewById(R.id.tv_detail_weather_detail).performClick();
        sameTexts(page, R.id.tvHumidity, R.id.tvCloudCover, R.id.tvDewPoint, R.id.tvWillHome, R.id.tvSunrise, R.id.tvSunset,
                R.id.tv_moon_phases, R.id.tv_chance_of_rain, R.id.tvPrecipitation, R.id.tv_uv_index);

        page.findViewById(R.id.llMoreHour).performClick();
        View hour = row(5);
        hour.performClick();
        // A row's "21°C" must equal the dialog's "21" + "°" + "C".
        assertEquals(text(hour, R.id.tv_row_temperature), text(shown(), R.id.tvTemperature) + "°" + text(shown(), R.id.tvTypeTemperature));
        // The row's time ends with a space followed by the dialog's hour text.
        assertTrue(text(hour, R.id.tv_row_time).endsWith(" " + text(shown(), R.id.tvTimeHour)));
        assertEquals(text(hour, R.id.tv_row_summary), text(shown(), R.id.tv_summary_item));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void rowsFollowTheUnitSettingsAndADaysHoursNeedTheNetworkOnce() throws Exception {
        // the device is hours behind the place: a day's detail still names the place's date
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Honolulu"));
        openHome();
        page.findViewById(R.id.llMoreDay).performClick();
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", activity);
        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", "true", activity);
        // Pausing and resuming makes the screen reread the Fahrenheit and 12-hour preferences just
        // saved; rows built afterwards use them.
        controller.pause().resume();
        View day = row(1);
        day.performClick();
        Dialog dayDialog = ShadowDialog.getLatestDialog();
        // A daily row reads "min°F / max°F", built here from the dialog's two values.
        assertEquals(text(day, R.id.tv_row_temperature), text(shown(), R.id.tvMinTemperature) + "°F / " + text(shown(), R.id.tvMaxTemperature) + "°F");
        // The row's time minus its first five characters must appear in the dialog's date, even
        // with the device zone hours behind the place.
        assertTrue(text(shown(), R.id.tvDateHourly).contains(text(day, R.id.tv_row_time).substring(5)));
        activity.onBackPressed();
        settle(2);

        // an hour of one day's list: 12-hour time, Fahrenheit, and the day's moon phase in its detail
        dayName(1).performClick();
        waitFor(() -> list().getCount() > 0);
        View hour = row(13);
        // Row 13 of the day's list shows an hour like "01:00 PM" in 12-hour form.
        assertTrue(text(hour, R.id.tv_row_time).matches(".* \\d\\d:00 PM"));
        hour.performClick();
        // Proves the hour's click opened its own dialog instead of leaving the day dialog as the
        // latest.
        assertTrue(ShadowDialog.getLatestDialog() != dayDialog);
        assertEquals("F", text(shown(), R.id.tvTypeTemperature));
        assertTrue(!text(shown(), R.id.tv_moon_phases).isEmpty());
        activity.onBackPressed();
        settle(2);

        // the forecast service down: the wait ends and the user is told
        java.lang.reflect.Field server = StubServers.class.getDeclaredField("server");
        // The stub server is stopped with no delay and its static field cleared; StubServers.start
        // below brings the servers back once the failure is seen.
        server.setAccessible(true);
        ((com.sun.net.httpserver.HttpServer) server.get(null)).stop(0);
        server.set(null, null);
        // Day 3 has not been fetched before, so this click has to use the network.
        dayName(3).performClick();
        waitFor(() -> progress() == View.GONE);
        StubServers.start();
        assertEquals(View.GONE, progress());
        assertEquals(activity.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        settle(2);
        ShadowToast.reset();

        // With no active network the day fails at once, with no looper run: progress hidden, toast
        // shown, list empty.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        dayName(3).performClick();
        assertEquals(View.GONE, progress());
        assertEquals(activity.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list().getCount());
    }
}
