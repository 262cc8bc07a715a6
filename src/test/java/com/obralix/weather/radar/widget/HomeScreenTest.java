/*
 * Shared harness for the home-screen tests, plus tests that drive MainActivity through the page,
 * back navigation, prompts, network changes and background. start() runs the stub servers and the
 * full activity lifecycle. The static helpers then step the looper, swipe to pages, find dialogs
 * by their text, age cached weather and pull to refresh, and HomeRulesTest reuses them. Cached
 * weather, preferences and shown dialogs persist within a test, so steps inside one test depend on
 * the order they run in.
 */
package com.obralix.weather.radar.widget;

import static com.obralix.weather.radar.widget.AppStartTest.settle;
import static com.obralix.weather.radar.widget.AppStartTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.*;
import android.graphics.*;
import android.location.LocationManager;
import android.net.*;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.ads.InterstitialAd;
import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.database.ApplicationModules;
import com.obralix.weather.radar.widget.database.PreferenceHelper;
import com.obralix.weather.radar.widget.fragments.HomeWeatherFragment;
import com.obralix.weather.radar.widget.fragments.NavigationDrawerFragment;
import com.obralix.weather.radar.widget.models.weather.Currently;
import com.obralix.weather.radar.widget.models.weather.WeatherEntity;
import com.obralix.weather.radar.widget.utils.WeatherUtils;
import com.obralix.weather.radar.widget.weather.AdsUnitIds;
import com.utility.SharedPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stubservers.StubServers;

/** The home screen's jobs, through MainActivity as the app starts it (the start is in AppStartTest). */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void resetStatics() {
        // Both are statics that MainActivity reads and changes. Without this reset, one test's ads
        // and background choice would carry into the next.
        AdsUnitIds.livePages.clear();
        WeatherUtils.liveBackground = true;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static ActivityController<MainActivity> start() throws InterruptedException {
        // The stub servers must be up before setup() creates the activity, because its first
        // requests go out during the lifecycle.
        StubServers.start();
        // setup() runs create, start, post-create, resume and visible in order; settle(10) then
        // lets the first loads finish.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(10);
        return controller;
    }

    /** Runs the looper until the condition holds (the stub servers answer on real threads), 60 s of looper time at most. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Stops after 120 steps even if the condition never holds, so callers assert the condition
        // again after waiting.
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) settle(1);
    }

    /** Swipes to the page once it exists, waits for its weather and returns its view. */
    static View showPage(MainActivity activity, int position) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.pager);
        // The adapter may be built only after the weather or location arrives, so wait until it
        // exists and holds the position.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > position);
        pager.setCurrentItem(position);
        // One-element holder, because the lambda cannot assign a local; the last visible fragment
        // found wins.
        View[] page = new View[1];
        await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof HomeWeatherFragment && f.getUserVisibleHint() && f.getView() != null) page[0] = f.getView();
            }
            // An empty temperature means the page exists but has no weather yet.
            return page[0] != null && !text(page[0], R.id.tvTemperature).isEmpty();
        });
        return page[0];
    }

    /** Switches the network and sends the broadcast the activity listens to. */
    static void network(MainActivity activity, boolean on) throws InterruptedException {
        online(on);
        // online() only changes what the next connectivity query returns; the broadcast is what
        // makes the activity react.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(1);
    }

    static void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; otherwise a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The cache key of the detected place. */
    static String here(Context context) {
        // Cache entries are keyed by the address id, so the detected place is turned into its id.
        return ApplicationModules.getAddressId(ApplicationModules.getCurrentAddress(context));
    }

    static WeatherEntity cached(Context context, String id) {
        return ApplicationModules.getInstance().getWeatherData(context, id);
    }

    /** Makes the cached weather the given minutes old; returns its new time stamp. */
    static long age(Context context, String id, int minutes) {
        WeatherEntity entity = cached(context, id);
        // The L keeps the product in long arithmetic; for 16 minutes the stamp is 960000 ms before
        // now.
        entity.setUpdatedTime(System.currentTimeMillis() - minutes * 60 * 1000L);
        // Saving writes the aged entity back, so the activity reads the older time on its next
        // check.
        ApplicationModules.getInstance().saveWeatherData(context, id, entity);
        return entity.getUpdatedTime();
    }

    static void pullToRefresh(View page) {
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
    }

    /** Draws a few frames, which run the drawer's slide. */
    static void frames(MainActivity activity) throws InterruptedException {
        // The drawer moves only while frames are drawn; 400×600 is just a canvas to draw into.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 3; i++) {
            settle(1);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Presses the dialog's positive button; the dialog passes the click on through the looper. */
    static void confirm(Dialog dialog) throws InterruptedException {
        // button1 is the dialog's positive button.
        dialog.findViewById(android.R.id.button1).performClick();
        settle(1);
    }

    /** The showing dialog that has the text, or null. */
    static Dialog dialog(int textRes) {
        return dialog(app().getString(textRes));
    }

    static Dialog dialog(String text) {
        // The shown-dialogs list also keeps dismissed dialogs, so only those still showing count.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && has(d.getWindow().getDecorView(), text)) return d;
        }
        return null;
    }

    private static boolean has(View v, String s) {
        // Exact text match, not substring; contentEquals also covers styled CharSequence text.
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) return true;
        // Depth-first walk over the child views.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), s)) return true;
        }
        return false;
    }

    /** The next started activity with the action, skipping others (permission requests). */
    static Intent started(String action) {
        // Takes intents off the started-activity queue; skipped ones are consumed and lost, and
        // null means the queue ran out.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (action.equals(i.getAction())) return i;
        }
        return null;
    }

    @Test
    public void j2WeatherPageShowsForecastInChosenUnitsRefreshesAndWarnsOffline() throws Exception {
        // The Fahrenheit choice is stored as the string "true", not a boolean.
        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", "true", app());
        SharedPreference.setString(app(), "WIND_SPEED_UNIT", "Ms");
        SharedPreference.setString(app(), "PRESSURE_UNIT", "mmHg");
        MainActivity activity = start().get();
        View page = showPage(activity, 1);
        String id = here(activity);
        WeatherEntity entity = cached(activity, id);
        Currently now = entity.getCurrently();
        assertEquals(Math.round(now.getTemperature()) + "F", text(page, R.id.tvTemperature) + text(page, R.id.tvTypeTemperature));
        // The forecast gives mph, so m/s is mph × 0.44704; the pressure is hPa × 0.750062.
        assertEquals(Math.round(now.getWindSpeed() * 0.44704) + " m/s", text(page, R.id.tv_rain_probability));
        assertEquals(Math.round(now.getPressure() * 0.750062) + " mmHg", text(page, R.id.tvPressure));
        // 48 hourly rows and 8 daily rows, and the hourly chart plots the same 48 points.
        assertEquals(48, ((RecyclerView) page.findViewById(R.id.rvHour)).getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) page.findViewById(R.id.rvDay)).getAdapter().getItemCount());
        assertEquals(8, ((RecyclerView) page.findViewById(R.id.rvChartDaily)).getAdapter().getItemCount());
        LineDataSet line = (LineDataSet) ((LineChart) page.findViewById(R.id.line_chart_hourly)).getData().getDataSetByIndex(0);
        assertEquals(48, line.getValues().size());
        // Chart values are rounded temperatures, so the y value compares exactly.
        assertEquals(Math.round(entity.getHourly().getData().get(5).getTemperature()), line.getValues().get(5).y, 0);

        // pull to refresh with data older than 15 minutes fetches again
        long stamp = age(activity, id, 16);
        pullToRefresh(page);
        await(() -> cached(activity, id).getUpdatedTime() != stamp);
        assertTrue(cached(activity, id).getUpdatedTime() > stamp);

        // offline: no fetch, a toast
        age(activity, id, 16);
        online(false);
        pullToRefresh(page);
        settle(2);
        assertEquals(activity.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        // An offline pull must also end the spinner, or the page would stay in its refreshing
        // state.
        assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void j14BackClosesDrawerPopsScreenThenAsksToExit() throws Exception {
        MainActivity activity = start().get();
        View page = showPage(activity, 1);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Clicks every ImageButton in the toolbar; the drawer toggle is one of them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        frames(activity);
        assertTrue(NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START));
        // Back is handled in order: the drawer first, then the fragment back stack, then the exit
        // dialog.
        activity.onBackPressed();
        frames(activity);
        assertFalse(NavigationDrawerFragment.drawerLayout.isDrawerOpen(GravityCompat.START));

        // More-days opens a screen on the back stack, so the next back pops it instead of exiting.
        page.findViewById(R.id.llMoreDay).performClick();
        settle(2);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        settle(2);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pager).getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        Dialog exit = dialog(R.string.msg_exit_app);
        ViewGroup banner = exit.findViewById(R.id.ll_ads_container_exit);
        // The exit dialog shows the banner kept in AdsUnitIds.exitBannerAdView.
        assertSame(AdsUnitIds.exitBannerAdView, banner.getChildAt(0));
        exit.findViewById(R.id.cb_never_show_again).performClick();
        // "Never show again" is written at once into its own preferences file, before any button
        // is pressed.
        assertTrue(activity.getSharedPreferences("com.obralix.weatherforecast.EXIT_APP_PREF", 0).getBoolean("EXIT_APP_SEL", false));
        confirm(exit);
        assertTrue(activity.isFinishing());
        // the stored choice exits at once next time
        MainActivity again = start().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void j14ExitInterstitialRunsBeforeTheExitDialog() throws Exception {
        StubServers.start();
        // the user leaves during the splash, so the opening interstitial is kept for the exit
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        controller.pause().stop();
        settle(16);
        controller.restart().resume();
        settle(2);
        InterstitialAd ad = ReflectionHelpers.getField(controller.get(), "interstitialAd");
        assertTrue(ad.isLoaded());
        controller.get().onBackPressed();
        // Back uses up the loaded ad before anything else. The exit dialog appears only after one
        // more looper step.
        assertFalse(ad.isLoaded());
        assertNull(dialog(R.string.msg_exit_app));
        settle(1);
        assertNotNull(dialog(R.string.msg_exit_app));
    }

    @Test
    public void j15ProVersionPromptOnTheThirdStart() throws Exception {
        // A counter of 2 makes this start the third.
        SharedPreference.setInt(app(), "GET_PRO_APP_VERSION", 2);
        start();
        confirm(dialog(R.string.lbl_get_pro_version_title));
        assertTrue(SharedPreference.getBoolean(app(), "GET_PRO_APP_VERSION_DISABLE", false));
        // Confirming disables future prompts and opens the store page for the package name with
        // ".pro" added.
        assertEquals("market://details?id=" + app().getPackageName() + ".pro", started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void j15NewsOverlayPermissionDialog() throws Exception {
        // With weather news on, the start asks for overlay permission.
        SharedPreference.setBoolean(app(), "KEY_WEATHER_NEWS", true);
        MainActivity activity = start().get();
        confirm(dialog(R.string.lbl_description_today_weather_news_permission));
        Intent overlay = started(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // granted for the news, which must not switch the lock screen on
        ShadowSettings.setCanDrawOverlays(true);
        // The settings screen returns RESULT_CANCELED while the overlay check reports granted; the
        // lock-screen preference must stay false.
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", activity));
    }

    @Test
    public void j15GpsSettingsDialogOnFirstRunWithGpsOff() throws Exception {
        // With location granted but GPS off, the first run asks for the GPS settings and leaves
        // KEY_FIRT_SETTINGS false.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", app()));
        confirm(dialog(R.string.msg_gps_settings));
        assertNotNull(started(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Test
    public void j19NetworkBackOnReloadsAndLocaleChangeRestarts() throws Exception {
        // Starting offline shows the network-settings dialog.
        online(false);
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        Dialog noNetwork = dialog(R.string.msg_network_setttings);
        assertNotNull(noNetwork);
        network(activity, true);
        assertFalse(noNetwork.isShowing());
        assertFalse(text(showPage(activity, 1), R.id.tvTemperature).isEmpty());
        // "New York,US" is the place the stub servers report.
        assertEquals("New York,US", text(activity.findViewById(R.id.toolbar), R.id.tvTitle));
        // lost: a toast; back with a place stored: the pages are built again
        network(activity, false);
        assertEquals(activity.getString(R.string.network_not_found), ShadowToast.getTextOfLatestToast());
        Object pages = ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
        network(activity, true);
        assertFalse(text(showPage(activity, 1), R.id.tvTemperature).isEmpty());
        // A new adapter instance shows the pages were built again, not just refreshed.
        assertNotSame(pages, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter());

        // A locale change makes the activity relaunch itself with a cleared task and finish.
        activity.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        settle(1);
        controller.restoreInstanceState(new Bundle());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void j20DarkBackgroundToggleAndLiveVideoBackground() throws Exception {
        MainActivity activity = start().get();
        showPage(activity, 1);
        String icon = cached(activity, here(activity)).getCurrently().getIcon();
        // Raw resource names cannot contain '-', so an icon "a-b" maps to live_a_b.
        int raw = activity.getResources().getIdentifier("live_" + icon.replace('-', '_'), "raw", activity.getPackageName());
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoViewHome));
        // The video plays from that raw resource URI and is in the started state.
        assertEquals("android.resource://" + activity.getPackageName() + "/" + raw, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rll_video).getVisibility());

        View toggle = activity.findViewById(R.id.tg_dark_background);
        // Each click flips the dark overlay between visible and gone.
        toggle.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_dark_background).getVisibility());
        toggle.performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_dark_background).getVisibility());
    }
}
