/*
 * Robolectric tests of MainActivity's drawer after a full start against the stub servers. home()
 * brings the activity to the first place's page and drains its queued service starts and stops.
 * The static helpers then click views, settle the main looper, and read intents, dialogs and
 * toasts from the shadows. Each test drives one feature end to end: what the click saves in
 * preferences, which alarm, service or activity it starts, and what the page, drawer, lock icon,
 * notification or overlay then shows.
 */
package com.obralix.weather.radar.widget;

import static com.obralix.weather.radar.widget.AppStartTest.settle;
import static com.obralix.weather.radar.widget.AppStartTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.activities.MyLocationActivity;
import com.obralix.weather.radar.widget.activities.radar.RadarActivity;
import com.obralix.weather.radar.widget.database.PreferenceHelper;
import com.obralix.weather.radar.widget.service.OngoingNotificationService;
import com.obralix.weather.radar.widget.service.ServiceLockScreen;
import com.obralix.weather.radar.widget.utils.LanguagePrefs;
import com.obralix.weather.radar.widget.weather.AdsUnitIds;
import com.obralix.weather.radar.widget.widget_guide.AppWidgetsGuideActivity;
import com.utility.SharedPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Calendar;
import java.util.Locale;

import stubservers.StubServers;

/** The drawer's rows and toggles, the unit settings, the lock screen and the ongoing notification. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /** The pages of this test's activities stay alive: later tests must not refresh them. */
    @After
    public void forgetPages() {
        AdsUnitIds.livePages.clear();
    }

    /** MainActivity after the splash and the first forecast, on the first place's page. */
    static MainActivity home() throws Exception {
        AdsUnitIds.livePages.clear();
        StubServers.start();
        // setup runs create, start and resume, so the splash and the first request begin here.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Forty steps are 20 s of simulated time, for the splash and the first forecast.
        settle(40);
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        // Waits for the temperature text for at most 100 steps, which is 50 s of simulated time.
        for (int i = 0; i < 100 && text(shownPage(a), R.id.tvTemperature).isEmpty(); i++) settle(1);
        // Two more steps let the page finish. The loop after drains every queued service start and
        // stop, so tests that read getNextStartedService or getNextStoppedService see only what
        // their own clicks cause.
        settle(2);
        while (shadowOf(a).getNextStartedService() != null || shadowOf(a).getNextStoppedService() != null) ;
        return a;
    }

    static View shownPage(MainActivity a) {
        ViewPager p = a.findViewById(R.id.pager);
        return ((Fragment) p.getAdapter().instantiateItem(p, p.getCurrentItem())).getView();
    }

    static View drawer() {
        return MainActivity.navigationDrawerFragment.getView();
    }

    static void click(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        // Every click is followed by 1 s of simulated time, so posted work and dialogs have
        // appeared before the next assertion.
        settle(2);
    }

    static boolean checked(int toggle) {
        return ((ToggleButton) drawer().findViewById(toggle)).isChecked();
    }

    static Intent next(Activity a) {
        // Pops the next started activity from the shadow's queue, so each call returns a different
        // intent, or null when none is left.
        return shadowOf(a).getNextStartedActivity();
    }

    static int lockIcon(MainActivity a) {
        // The drawable resource id that the lock icon was created from, used to tell locked and
        // unlocked apart.
        return shadowOf(((ImageView) a.findViewById(R.id.iv_lock_home)).getDrawable()).getCreatedFromResId();
    }

    static AlertDialog dialog() {
        // The most recently created dialog, which can still be an older one if a click opened
        // none.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(AlertDialog d, int button) throws Exception {
        d.getButton(button).performClick();
        settle(1);
    }

    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        // Depth-first search that checks the view itself first and returns the first match or
        // null; a view that is not a group ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The drawer's unit settings: temperature switched, the given wind and pressure rows picked, then Done. */
    static void changeUnits(MainActivity a, int windRow, int pressureRow) throws Exception {
        click(drawer(), R.id.ll_unit_settings);
        View settings = a.getSupportFragmentManager().findFragmentByTag("dialog").getView();
        click(settings, R.id.tg_temperature);
        // Each pair is a row that opens a list dialog and the list position to pick in that
        // dialog.
        for (int[] pick : new int[][]{{R.id.rl_distance_format, windRow}, {R.id.rl_pressure_format, pressureRow}}) {
            click(settings, pick[0]);
            // The list dialog holds its ListView somewhere in the decor view, hence the search.
            shadowOf(find(dialog().getWindow().getDecorView(), ListView.class)).performItemClick(pick[1]);
        }
        click(settings, R.id.btn_done);
    }

    @Test
    public void unitSettingsReRenderTheOpenPageInFahrenheit() throws Exception {
        MainActivity a = home();
        View page = shownPage(a);
        // The page starts in Celsius.
        assertEquals("C", text(page, R.id.tvTypeTemperature));
        long celsius = Long.parseLong(text(page, R.id.tvTemperature));
        // Row 0 of each list gives mph for wind and mmHg for pressure, as the assertions below
        // check.
        changeUnits(a, 0, 0);
        assertEquals("F", text(page, R.id.tvTypeTemperature));
        assertTrue(text(page, R.id.tv_rain_probability).endsWith(" mph"));
        assertTrue(text(page, R.id.tvPressure).endsWith(" mmHg"));
        // Both values are shown rounded, hence the 1.5 tolerance; for example, 20 °C converts to
        // 68 °F.
        assertEquals(celsius * 9 / 5.0 + 32, Long.parseLong(text(page, R.id.tvTemperature)), 1.5);
        // Done also closes the settings dialog.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void drawerTogglesSaveScheduleAndShow() throws Exception {
        MainActivity a = home();
        Context c = a.getApplicationContext();
        // daily notification: an alarm at the next 7:00 that makes the service post a one-off notification
        click(drawer(), R.id.tg_alarm);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", c));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) c.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // The alarm must be in the future and at hour 7 local time, which is the next 7:00.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis() && at.get(Calendar.HOUR_OF_DAY) == 7);
        // Starts the service with the intent saved in the alarm's PendingIntent, as the alarm
        // would when it fired.
        Robolectric.buildService(OngoingNotificationService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
        Notification daily = shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The daily notification can be swiped away: auto-cancel is set and ongoing is not.
        assertTrue((daily.flags & Notification.FLAG_AUTO_CANCEL) != 0 && (daily.flags & Notification.FLAG_ONGOING_EVENT) == 0);
        click(drawer(), R.id.tg_alarm);
        // Turning the toggle off cancels the alarm and clears the setting.
        assertNull(alarms.getNextScheduledAlarm());
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", c));
        // weather news: on asks for the overlay permission, off asks first
        click(drawer(), R.id.tg_daily_weather_news);
        // The setting is saved as on before the permission dialog is answered.
        assertTrue(SharedPreference.getBoolean(c, "KEY_WEATHER_NEWS", false));
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // The positive button starts the overlay settings screen for a result.
        assertEquals(1103, shadowOf(a).getNextStartedActivityForResult().requestCode);
        // A second tap leaves the toggle on until the confirm dialog is answered; the negative
        // button then turns it off and clears the setting.
        click(drawer(), R.id.tg_daily_weather_news);
        assertTrue(checked(R.id.tg_daily_weather_news));
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(SharedPreference.getBoolean(c, "KEY_WEATHER_NEWS", true));
        assertFalse(checked(R.id.tg_daily_weather_news));
        // dark background
        click(drawer(), R.id.tg_dark_background);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_dark_background).getVisibility());
        click(drawer(), R.id.tg_dark_background);
        assertEquals(View.GONE, a.findViewById(R.id.iv_dark_background).getVisibility());
        // without notification permission a toast says so and nothing is saved
        shadowOf((NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        click(drawer(), R.id.tg_notifi_ongoing);
        assertEquals(a.getString(R.string.txt_enable_notification), ShadowToast.getTextOfLatestToast());
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", c));
    }

    @Test
    public void drawerRowsStartTheirScreens() throws Exception {
        MainActivity a = home();
        click(drawer(), R.id.llShare);
        // next() pops one intent per call, so the clicks and checks must stay in this order.
        Intent share = next(a);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share opens a chooser whose wrapped intent is the actual SEND.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        click(drawer(), R.id.llRate);
        // Rating opens the store page of this app's own package.
        assertEquals("market://details?id=" + a.getPackageName(), next(a).getDataString());
        click(drawer(), R.id.llMoreApp);
        assertTrue(next(a).getDataString().startsWith("market://search"));
        click(drawer(), R.id.ll_report_problem);
        // Reporting a problem composes a message through SENDTO.
        assertEquals(Intent.ACTION_SENDTO, next(a).getAction());
        click(drawer(), R.id.ll_weather_widgets);
        assertEquals(AppWidgetsGuideActivity.class.getName(), next(a).getComponent().getClassName());
        click(drawer(), R.id.llWeatherRadar);
        assertEquals(RadarActivity.class.getName(), next(a).getComponent().getClassName());
        click(drawer(), R.id.llLocation);
        assertEquals(MyLocationActivity.class.getName(), next(a).getComponent().getClassName());
    }

    /** Opens the drawer's language dialog, a new one after the given one, and returns its list. */
    static ListView languageList(AlertDialog before) throws Exception {
        click(drawer(), R.id.ll_languages_settings);
        // the country code is fetched on an io thread
        for (int i = 0; i < 200 && (dialog() == null || dialog() == before || find(dialog().getWindow().getDecorView(), ListView.class) == null); i++) settle(1);
        return find(dialog().getWindow().getDecorView(), ListView.class);
    }

    @Test
    public void languageDialogOffersTheCountrysOwnLanguageAndRestartsInThePickedOne() throws Exception {
        MainActivity a = home();
        ListView list = languageList(null);
        // The country code from the IP lookup is saved under this key.
        assertEquals("US", SharedPreference.getString(a, "KEY_COUNTRY_CODE_BY_IP", ""));
        // Row 0 is Auto, and English, the US language, is row 1.
        assertEquals("Auto", list.getAdapter().getItem(0));
        assertEquals("English", list.getAdapter().getItem(1));
        // the US speaks English, already listed: no language is put before the sorted rest
        assertEquals(a.getResources().getStringArray(R.array.key_language_support).length + 1, list.getCount());
        AlertDialog us = dialog();
        us.dismiss();
        // a Brazilian SIM puts Portuguese, by its own name, after English
        shadowOf(a.getSystemService(TelephonyManager.class)).setSimCountryIso("br");
        // Passing the dismissed dialog makes the wait skip it; the new dialog reflects the SIM
        // country set above.
        list = languageList(us);
        assertEquals("Português", list.getAdapter().getItem(2));
        shadowOf(list).performItemClick(2);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        // OK saves the code at once; the restart follows within settle(7), which is 3.5 s of
        // simulated time.
        assertEquals("pt", LanguagePrefs.getLanguage(a));
        settle(7);
        Intent restart = next(a);
        // CLEAR_TASK drops the old activity stack, so only the restarted activity remains.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        Locale before = Locale.getDefault();
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).create().get();
        // The default locale is saved before and restored after, so a locale that the new activity
        // sets does not leak into later tests.
        Locale.setDefault(before);
        // The new activity's configuration carries the picked language.
        assertEquals("pt", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void autoStartHintOpensTheVendorScreen() throws Exception {
        ComponentName screen = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
        // Registers a vendor auto-start settings activity, so the app finds a screen to open.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(screen);
        MainActivity a = home();
        View warning = a.findViewById(R.id.iv_warning_auto_start_manager);
        // Hidden while no background feature is on.
        assertEquals(View.GONE, warning.getVisibility());
        click(drawer(), R.id.tg_alarm);
        // Turning on the daily alarm shows the warning icon.
        assertEquals(View.VISIBLE, warning.getVisibility());
        warning.performClick();
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(screen, next(a).getComponent());
        // Once that screen has been opened, the warning icon is hidden.
        assertEquals(View.GONE, warning.getVisibility());
        // once opened, a background feature turned on shows the drawer's hint row instead
        click(drawer(), R.id.tg_alarm);
        // Turning the alarm off hides the drawer's hint row.
        assertEquals(View.GONE, drawer().findViewById(R.id.rl_auto_start_manager).getVisibility());
        click(drawer(), R.id.tg_alarm);
        assertEquals(View.GONE, warning.getVisibility());
        assertEquals(View.VISIBLE, drawer().findViewById(R.id.rl_auto_start_manager).getVisibility());
        click(drawer(), R.id.ll_auto_start_manager);
        assertEquals(screen, next(a).getComponent());
        click(drawer(), R.id.iv_auto_start_description);
        assertTrue(dialog().isShowing()); // the hint's explanation
    }

    @Test
    public void lockScreenFromHomeIconAndDrawerAndItsOverlay() throws Exception {
        MainActivity a = home();
        // without the overlay permission the home icon asks for it; granted, the lock screen is on
        click(a.getWindow().getDecorView(), R.id.ll_lock_home);
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1102, ask.requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        // The result code does not decide the outcome: even RESULT_CANCELED turns the lock screen
        // on once the permission is granted.
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals(R.drawable.ic_lock_home, lockIcon(a));
        assertTrue(checked(R.id.tg_lock_screen));
        // Turning the lock screen on also starts the lock-screen service.
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        // the drawer turns it off after asking, and on again
        click(drawer(), R.id.tg_lock_screen);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertFalse(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", a));
        assertEquals(R.drawable.ic_unlock_home, lockIcon(a));
        assertEquals(ServiceLockScreen.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
        click(drawer(), R.id.tg_lock_screen);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", a));
        // Turning it back on needs no confirmation.
        assertEquals(R.drawable.ic_lock_home, lockIcon(a));
        assertNotNull(shadowOf(a).getNextStartedService());
        // the service shows the first place's weather when the screen turns on; a tap sends the unlock
        // broadcast, on which the icon and the drawer re-read the setting
        ServiceLockScreen service = Robolectric.buildService(ServiceLockScreen.class).create().get();
        a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        settle(1);
        ShadowWindowManagerImpl wm = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        // The overlay is the last view added to the service's window manager.
        View overlay = wm.getViews().get(wm.getViews().size() - 1);
        assertEquals("New York,US", text(overlay, R.id.tv_lock_address));
        // The overlay's weather line ends with the Celsius temperature and the page's summary.
        assertTrue(text(overlay, R.id.tv_lock_weather).endsWith("°C, " + text(shownPage(a), R.id.tvSummary)));
        // Turned off beforehand, so the re-read that the unlock broadcast triggers finds the
        // setting off, as the icon and the toggle then show.
        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, a);
        overlay.performClick();
        settle(1);
        // The tap removes the overlay from the window manager.
        assertFalse(wm.getViews().contains(overlay));
        assertEquals(R.drawable.ic_unlock_home, lockIcon(a));
        assertFalse(checked(R.id.tg_lock_screen));
    }

    @Test
    public void ongoingNotificationShowsTheFirstPlacesWeatherInTheChosenUnit() throws Exception {
        MainActivity a = home();
        String temperature = text(shownPage(a), R.id.tvTemperature), summary = text(shownPage(a), R.id.tvSummary);
        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        click(drawer(), R.id.tg_notifi_ongoing);
        assertTrue(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", a));
        // Built with the intent that the toggle started, so the service runs as the app started
        // it.
        ServiceController<OngoingNotificationService> service =
                Robolectric.buildService(OngoingNotificationService.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New York,US", shadowOf(n).getContentTitle());
        // The text is the whole-number temperature in °C, a comma, and the page's summary.
        assertEquals(Integer.parseInt(temperature) + "°C, " + summary, shadowOf(n).getContentText());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // a unit change refreshes it
        changeUnits(a, 1, 3);
        // The unit change starts the service again, and its new intent is delivered as a second
        // command.
        service.withIntent(shadowOf(a).getNextStartedService()).startCommand(0, 2);
        assertEquals(text(shownPage(a), R.id.tvTemperature) + "°F, " + summary, shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
        click(drawer(), R.id.tg_notifi_ongoing);
        assertEquals(OngoingNotificationService.class.getName(), shadowOf(a).getNextStoppedService().getComponent().getClassName());
        // Destroying the service removes its notification.
        service.destroy();
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
