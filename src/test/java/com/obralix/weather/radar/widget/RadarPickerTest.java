/*
 * Tests the location picker and the radar screen that MainActivity starts for a result, and how
 * their results come back to it. open takes the next activity its starter started for a result,
 * checks the request code, builds that activity from the intent and records the request in
 * started; back checks the opened activity is finishing and feeds its result to the starter.
 * Because started holds only the latest request, the radar test keeps its own and restores it
 * before returning home. livePages is cleared after each test because these activities stay alive.
 */
package com.obralix.weather.radar.widget;

import static com.obralix.weather.radar.widget.AppStartTest.settle;
import static com.obralix.weather.radar.widget.AppStartTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.activities.MyLocationActivity;
import com.obralix.weather.radar.widget.activities.radar.RadarActivity;
import com.obralix.weather.radar.widget.database.PreferenceHelper;
import com.obralix.weather.radar.widget.fragments.NavigationDrawerFragment;
import com.obralix.weather.radar.widget.models.location.Address;
import com.obralix.weather.radar.widget.weather.AdsUnitIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The location picker and the radar screen, as MainActivity opens them and takes their results. */
@RunWith(RobolectricTestRunner.class)
public class RadarPickerTest {
    /**
     * The request back() replays as the one being answered; it must belong to the activity being
     * returned from.
     */
    private IntentForResult started;

    /** The pages of this test's activities stay alive: later tests must not refresh them. */
    @After
    public void forgetPages() {
        AdsUnitIds.livePages.clear();
    }

    /** Builds the activity the starter started for a result. */
    private <T extends Activity> T open(Activity from, int requestCode, Class<T> type) {
        // Nothing started for a result gives null here, and the next line then throws.
        started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Feeds the finished activity's result back into the starter. */
    private void back(Activity to, Activity finished) throws Exception {
        assertTrue(finished.isFinishing());
        // The original intent, the finished activity's result code and result data reach the
        // starter; settle(4) lets it apply them.
        shadowOf(to).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        settle(4);
    }

    private static String shown(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String row(ListView list, int i) {
        // Rows are Address items, compared by their formatted address.
        return ((Address) list.getAdapter().getItem(i)).getFormatted_address();
    }

    @Test
    public void pickerAddsRemovesAndPicksAndThePagerFollows() throws Exception {
        MainActivity a = DrawerTest.home();
        a.findViewById(R.id.llTitleToolbar).performClick();
        MyLocationActivity m = open(a, 110, MyLocationActivity.class);
        ListView saved = m.findViewById(R.id.lv_my_locations), cities = m.findViewById(R.id.lv_famous_cities);
        // Row 2 is clicked twice but added once: current location plus cities 1, 2 and 3 make 4
        // saved rows.
        for (int i : new int[]{1, 2, 2, 3}) shadowOf(cities).performItemClick(i);
        assertEquals(4, saved.getCount()); // current location + three cities, the second added once
        saved.getAdapter().getView(1, null, saved).findViewById(R.id.iv_remove_location).performClick();
        m.findViewById(R.id.sw_current_location).performClick();
        // Removing row 1 and switching off the current location leaves 4 - 2 = 2 rows.
        assertEquals(2, saved.getCount());
        String city = row(saved, 1);
        shadowOf(saved).performItemClick(1);
        back(a, m);
        ViewPager pager = a.findViewById(R.id.pager);
        // After the pick the pager has 3 pages, shows the picked city on item 2, and the location
        // icon is hidden.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(city, shown(a, R.id.tvTitle));
        assertEquals(View.GONE, a.findViewById(R.id.ivLocation).getVisibility());
        // the drawer locked while the picker was open opens again by swipe
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, NavigationDrawerFragment.drawerLayout.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void radarShowsTheLocationSwitchesLayersAndReturnsToItsPage() throws Exception {
        MainActivity a = DrawerTest.home();
        // The lock screen setting is stored as on before the radar opens.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, a);
        a.openRadar();
        RadarActivity r = open(a, 888, RadarActivity.class);
        IntentForResult toRadar = started;
        // the menu shows the stored lock screen setting without acting on it (no overlay permission asked)
        for (IntentForResult i; (i = shadowOf(r).getNextStartedActivityForResult()) != null; ) assertNotEquals(1102, i.requestCode);
        // turned off there and on again, it asks for the permission through the radar screen (1102)
        ToggleButton lock = r.findViewById(R.id.tg_lock_screen);
        // Turned off by confirming the dialog, then turned on again, which starts the permission
        // request.
        lock.performClick();
        DrawerTest.press(DrawerTest.dialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        lock.performClick();
        IntentForResult ask = shadowOf(r).getNextStartedActivityForResult();
        // Overlays are allowed before the cancelled result arrives, so the radar finds the
        // permission granted, keeps the setting on and starts ServiceLockScreen.
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        shadowOf(r).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", r) && lock.isChecked());
        assertEquals("com.obralix.weather.radar.widget.service.ServiceLockScreen", shadowOf(r).getNextStartedService().getComponent().getClassName());
        // after the unlock broadcast (the lock-screen overlay tapped away) the next tap asks and turns it off
        r.sendBroadcast(new android.content.Intent("com.live.weather.widget.alert.weather.unlock"));
        settle(1);
        // Once the unlock broadcast is handled, a tap shows the confirm dialog; confirming turns
        // the setting off and stops the service.
        lock.performClick();
        assertTrue(DrawerTest.dialog().isShowing());
        DrawerTest.press(DrawerTest.dialog(), android.app.AlertDialog.BUTTON_POSITIVE);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", r));
        assertEquals("com.obralix.weather.radar.widget.service.ServiceLockScreen", shadowOf(r).getNextStoppedService().getComponent().getClassName());
        assertEquals("New York,US", shown(r, R.id.tv_radar_address));
        // The radar page on the stub server, loaded with the current place's coordinates.
        String page = "http://127.0.0.1:18080/radar?lat=40.7128&lng=-74.006";
        assertEquals(page, shadowOf(r.<android.webkit.WebView>findViewById(R.id.web_radar)).getLastLoadedUrl());
        ViewGroup layers = r.findViewById(R.id.ll_radar_layers);
        // Child 4 changes the overlay by script; child 10 reloads with a layer parameter; child 2
        // reloads the plain page.
        layers.getChildAt(4).performClick();
        assertEquals("javascript:W.store.set('overlay', 'rh')", url(r));
        layers.getChildAt(10).performClick();
        assertEquals(page + "&layer=RADAR", url(r));
        assertEquals("Radar", shown(r, R.id.tv_radar_layer));
        layers.getChildAt(2).performClick();
        assertEquals(page, url(r));
        // the menu's unit settings: Done keeps the radar open and sends the new unit to the page
        View menu = r.findViewById(R.id.fl_radar_menu);
        menu.findViewById(R.id.ll_unit_settings).performClick();
        settle(2);
        // The unit settings open as a dialog fragment tagged "dialog"; toggling the temperature
        // and pressing Done sends °F to the page.
        View settings = r.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        settings.findViewById(R.id.tg_temperature).performClick();
        settings.findViewById(R.id.btn_done).performClick();
        settle(1);
        assertFalse(r.isFinishing());
        assertEquals("javascript:W.overlays.temp.setMetric('°F')", url(r));
        // the menu's locations row: a city added and picked there is shown, then back on its page at home
        menu.findViewById(R.id.llLocation).performClick();
        // The radar opens the picker with the same request code 110 and overwrites started.
        MyLocationActivity m = open(r, 110, MyLocationActivity.class);
        shadowOf((ListView) m.findViewById(R.id.lv_famous_cities)).performItemClick(1);
        ListView saved = m.findViewById(R.id.lv_my_locations);
        String city = row(saved, 1);
        shadowOf(saved).performItemClick(1);
        back(r, m);
        assertEquals(city, shown(r, R.id.tv_radar_address));
        // Picking a city reloads the radar page for its coordinates, so the URL no longer matches
        // the first place's.
        assertNotEquals(page, url(r));
        // Restores the radar's own request (888) so back(a, r) answers that one.
        started = toRadar;
        r.onBackPressed();
        back(a, r);
        assertEquals(city, shown(a, R.id.tvTitle));
        assertEquals(2, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
    }

    private static String url(RadarActivity r) {
        return shadowOf(r.<android.webkit.WebView>findViewById(R.id.web_radar)).getLastLoadedUrl();
    }
}
