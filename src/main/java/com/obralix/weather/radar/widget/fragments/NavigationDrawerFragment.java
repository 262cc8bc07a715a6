/*
 * Runs the app's navigation drawer: it inflates the drawer layout, turns row taps into drawer
 * closes, screen selections or dialogs, and keeps five settings toggles in step with stored
 * preferences, writing changes back and starting or stopping the matching services and
 * notifications. The host must be a MainActivity that implements NavigationDrawerCallbacks, and
 * setUp must hand the fragment its DrawerLayout before it can close the drawer. The lock screen
 * toggle shares the suppressToggleCallbacks flag with every place that sets it from code. The
 * ongoing notification toggle ignores changes during its first second after initViews. A language
 * change looks up a country by SIM and then by IP, shows a picker and restarts the app.
 */
package com.obralix.weather.radar.widget.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.AppConfig;
import com.obralix.weather.radar.widget.MainActivity;
import com.obralix.weather.radar.widget.database.PreferenceHelper;
import com.obralix.weather.radar.widget.logging.AppLogger;
import com.obralix.weather.radar.widget.models.Event;
import com.obralix.weather.radar.widget.network.HttpFetcher;
import com.obralix.weather.radar.widget.news.DailyNewsPrefs;
import com.obralix.weather.radar.widget.service.ServiceLockScreen;
import com.obralix.weather.radar.widget.utils.ActionHelper;
import com.obralix.weather.radar.widget.utils.AppLinks;
import com.obralix.weather.radar.widget.utils.LanguagePrefs;
import com.obralix.weather.radar.widget.utils.NotificationHelper;
import com.obralix.weather.radar.widget.utils.PermissionChecker;
import com.obralix.weather.radar.widget.utils.WeatherUtils;
import com.obralix.weather.radar.widget.weather.listeners.LockStateListener;
import com.obralix.weather.radar.widget.widget_guide.AppWidgetsGuideActivity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements LockStateListener so that MainActivity can push lock screen changes back into the
 * toggle; onCreateView registers this instance with the activity.
 */
public class NavigationDrawerFragment extends BaseFragment implements View.OnClickListener, LockStateListener {
    /**
     * Static, so one value is shared by every instance; setUp assigns it, and closeDrawer and
     * selectItem skip drawer work while it is still null.
     */
    public static DrawerLayout drawerLayout;
    public static View drawerView;
    /**
     * Created in setUp; onOptionsItemSelected passes toolbar items to it first.
     */
    private static ActionBarDrawerToggle drawerToggle;
    /**
     * Loaded in onCreate from the default preferences; the first drawer open sets it and writes
     * true back under the same key, so the write happens once per install.
     */
    private boolean userLearnedDrawer;
    private View rootView;
    /**
     * The host cast once in onCreate, so that the receiver is registered and unregistered on the
     * same object.
     */
    private MainActivity mainActivity;

    private PermissionChecker permissionChecker;
    /**
     * Set from outside through setLockStateListener; told about every lock screen change made from
     * this drawer, with the source "LOCK_SETTINGS".
     */
    private LockStateListener lockStateListener;
    private LinearLayout rateLayout;
    private ToggleButton lockScreenToggle;
    private ToggleButton dailyNotificationToggle;
    private ToggleButton ongoingNotificationToggle;
    private ToggleButton weatherNewsToggle;
    private ToggleButton darkBackgroundToggle;
    private View fullVersionView;
    Unbinder unbinder;
    /**
     * Holds the source string passed to the last onLockStateChanged call.
     */
    private String selectedTag;
    /**
     * Filled by ButterKnife.bind in onCreateView; initViews relies on it already being bound when
     * it hides this row.
     */
    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;
    /**
     * Last position given to selectItem; onClick uses 0 for the location item.
     */
    private int currentPosition = 1;
    /**
     * Stays true until stopIgnoringOngoingToggle runs 1000 ms after initViews; while it is true
     * the ongoing notification listener returns at once, so setChecked calls made while the view
     * is first set up never start or stop the notification.
     */
    private boolean ignoreInitialToggle = true;
    // Skips the next lock screen toggle callback when the state is changed from code
    private boolean suppressToggleCallbacks = false;
    /**
     * Assigned in onAttach and set to null in onDetach; selectItem checks it before forwarding a
     * position.
     */
    private NavigationDrawerCallbacks callbacks;
    /**
     * Runs for the unlock broadcast registered in onCreate and copies the stored lock screen and
     * daily notification settings into their toggles.
     */
    private BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the lock screen listener reads this flag, so the daily notification toggle's
            // listener still runs for the change made here. It is cleared again in case the state
            // did not change.
            suppressToggleCallbacks = true;
            // Boolean.parseBoolean returns false for null and for any text other than "true" in
            // any letter case, so a missing string key reads as off.
            lockScreenToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_LOCK_SCREEN", NavigationDrawerFragment.this.getActivity())));
            suppressToggleCallbacks = false;
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", NavigationDrawerFragment.this.getActivity())));
        }
    };

    /**
     * Receives lock screen changes made here; the reverse direction is set up in onCreateView,
     * where this fragment becomes MainActivity's listener.
     */
    public void setLockStateListener(LockStateListener lockStateListener) {
        this.lockStateListener = lockStateListener;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the lock toggle's state changes, its listener consumes the flag and returns. If it
        // does not change, the reset at the end of this method clears the flag, so it never leaks
        // into a later user tap.
        suppressToggleCallbacks = true;
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        weatherNewsToggle.setChecked(DailyNewsPrefs.isEnabled(getContext()));
        darkBackgroundToggle.setChecked(SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false));
        suppressToggleCallbacks = false;
    }

    /**
     * Re-reads the lock screen and notification toggles after the lock screen was unlocked.
     */
    public void updateLockScreenState() {
        suppressToggleCallbacks = true;
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        dailyNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", getActivity()));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        suppressToggleCallbacks = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionChecker = new PermissionChecker(getContext());
        userLearnedDrawer = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("navigation_drawer_learned", false);
        if (savedInstanceState != null) {
            // Restores the position written by onSaveInstanceState(Bundle) under the same key. Without saved state
            // it keeps the default of 1, the home item.
            currentPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }
        mainActivity = (MainActivity) getActivity();
        // Registered with the activity here and unregistered in onDestroy(). Both calls have to stay
        // paired, or the receiver outlives the fragment.
        mainActivity.registerReceiver(settingsReceiver, new IntentFilter("com.live.weather.widget.alert.weather.unlock"));
        // Needed for onOptionsItemSelected to be called, which forwards toolbar items to
        // drawerToggle.
        setHasOptionsMenu(true);
        // Paired with the unregister call in onDestroy(). onMessageEvent only receives events between the
        // two.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Uses the mainActivity saved in onCreate rather than getActivity(), pairing this call
        // with the registration.
        mainActivity.unregisterReceiver(settingsReceiver);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread because it touches a view. The null check is needed because
     * EventBus registration in onCreate comes before onCreateView assigns weatherNewsToggle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event eventMessage) {
        // Event is compared by identity, so all other event values are ignored.
        if (eventMessage == Event.WEATHER_NEWS_STATUS_CHANGED) {
            if (weatherNewsToggle != null)
                weatherNewsToggle.setChecked(DailyNewsPrefs.isEnabled(getContext()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate.
        outState.putInt("selected_navigation_drawer_position", currentPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the view that onCreateView
        // returns.
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // The unbinder is released in onDestroyView(). The fields marked @BindView are valid only between
        // these two points.
        unbinder = ButterKnife.bind(this, rootView);
        setHasOptionsMenu(true);
        // Must follow ButterKnife.bind, because initViews hides rlAutoStartManager, a bound field.
        initViews();
        // After this call MainActivity reports lock state changes through onLockStateChanged.
        mainActivity.setLockStateListener(this);
        return rootView;
    }

    /**
     * The lint suppression covers the SDK version check below. Looks up the views, registers click
     * handlers, seeds the toggles and then attaches their listeners.
     */
    @SuppressLint("ObsoleteSdkInt")
    public void initViews() {
        TextView tvVersion = rootView.findViewById(R.id.tv_version);
        // If the package info cannot be read, the version label keeps the layout's text.
        try {
            PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = pInfo.versionName;
            tvVersion.setText(getResources().getString(R.string.app_version) + " " + version);
        } catch (Exception ignored) {
        }

        LinearLayout llNavigation = rootView.findViewById(R.id.llNavigation);
        LinearLayout llHome = rootView.findViewById(R.id.llHome);
        LinearLayout llShare = rootView.findViewById(R.id.llShare);
        LinearLayout llReportProblem = rootView.findViewById(R.id.ll_report_problem);
        LinearLayout llMoreApp = rootView.findViewById(R.id.llMoreApp);
        LinearLayout llLocation = rootView.findViewById(R.id.llLocation);
        LinearLayout llGetFullVersion = rootView.findViewById(R.id.ll_get_full_version);
        LinearLayout llWeatherRadar = rootView.findViewById(R.id.llWeatherRadar);
        LinearLayout llWeatherWidgets = rootView.findViewById(R.id.ll_weather_widgets);
        LinearLayout llUnitSettings = rootView.findViewById(R.id.ll_unit_settings);
        LinearLayout llLanguagesSettings = rootView.findViewById(R.id.ll_languages_settings);
        rateLayout = rootView.findViewById(R.id.llRate);
        // The dark background row is hidden, so the user cannot tap its toggle, yet onResume still
        // sets its state from the preference.
        rootView.findViewById(R.id.rl_dark_background).setVisibility(View.GONE);
        // Stays hidden until showAutoStartManager is called.
        rlAutoStartManager.setVisibility(View.GONE);
        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);
        lockScreenToggle = rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = rootView.findViewById(R.id.tg_notifi_ongoing);
        weatherNewsToggle = rootView.findViewById(R.id.tg_daily_weather_news);
        darkBackgroundToggle = rootView.findViewById(R.id.tg_dark_background);
        // The radar row is removed below API 21 (Lollipop).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            llWeatherRadar.setVisibility(View.GONE);
        }
        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        rateLayout.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llGetFullVersion.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llWeatherWidgets.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);
        llLanguagesSettings.setOnClickListener(this);
        // onClick explains the auto-start hint for this icon.
        rootView.findViewById(R.id.iv_auto_start_description).setOnClickListener(this);

        // With app notifications blocked, the daily toggle cannot be tapped at all.
        if (permissionChecker.isNotificationEnabled()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }

        // These three toggles are seeded before any listener is attached, so this first setChecked
        // pass triggers no saving, service start or notification change.
        dailyNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", getActivity()));
        ongoingNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", getActivity())));
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));

        // The first callback after the flag is set only clears the flag. Unchecking opens a
        // confirmation and leaves the stored setting and the service on until the user confirms.
        // Checking with permission saves, notifies and starts the service. Checking without
        // permission requests it and arms the flag, so the next state change from any source skips
        // this listener once.
        lockScreenToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (suppressToggleCallbacks) {
                suppressToggleCallbacks = false;
                return;
            }
            if (!isChecked) {
                confirmTurnOffLockScreen();
            } else if (WeatherUtils.hasLockScreenPermission(getActivity())) {
                // lockStateListener must already be set through setLockStateListener before this
                // toggle is used.
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                lockStateListener.onLockStateChanged(true, "LOCK_SETTINGS");
                startLockScreen();
            } else {
                suppressToggleCallbacks = true;
                WeatherUtils.requestLockScreenPermission(getActivity());
            }
            ((MainActivity) getContext()).onSettingsChanged();
        });

        // Stores the setting as the string "true" or "false", which the receiver and onResume read
        // back with Boolean.parseBoolean. While notifications are blocked it only shows a toast:
        // the toggle keeps its new state but nothing is saved.
        dailyNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (permissionChecker.isNotificationEnabled()) {
                if (isChecked) {
                    NotificationHelper.enableDailyNotification(getContext());
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
                } else {
                    NotificationHelper.disableDailyNotification(getContext());
                    PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
                }
                ((MainActivity) getContext()).onSettingsChanged();
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });

        // Unlike the daily setting, this one is stored as a boolean. The event is logged only when
        // the notification goes from off to on, as reported by WeatherUtils.
        ongoingNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (ignoreInitialToggle) {
                return;
            }
            if (permissionChecker.isNotificationEnabled()) {
                if (isChecked) {
                    if (!WeatherUtils.isOngoingNotificationEnabled(getContext())) {
                        AppLogger.logOngoingNotificationEnabled();
                    }
                    NotificationHelper.startOngoingNotification(getContext());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
                } else {
                    NotificationHelper.stopOngoingNotification(getContext());
                    PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
                }
                ((MainActivity) getContext()).onSettingsChanged();
            } else {
                Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
            }
        });

        // Each branch acts only when the stored value differs from the toggle. When onMessageEvent
        // or the dialog's turn off button sets the toggle to match the preference, the listener
        // therefore does nothing and does not reopen a dialog.
        weatherNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (!DailyNewsPrefs.isEnabled(getContext())) {
                    DailyNewsPrefs.setEnabled(getContext(), true);
                    ((MainActivity) getContext()).showNewsPermissionDialog(false);
                }
            } else {
                if (DailyNewsPrefs.isEnabled(getContext())) {
                    // MainActivity's turnOffNewsWithoutConfirm flag skips the dialog once and is
                    // reset here, so the next uncheck asks again.
                    if (((MainActivity) getContext()).turnOffNewsWithoutConfirm) {
                        DailyNewsPrefs.setEnabled(getContext(), false);
                        weatherNewsToggle.setChecked(false);
                        ((MainActivity) getContext()).turnOffNewsWithoutConfirm = false;
                    } else {
                        confirmTurnOffWeatherNews();
                    }
                }
            }
        });

        // Saves the flag before posting the event, so a subscriber reading the preference sees the
        // new value. Both branches post the same event, and widgets are refreshed either way.
        darkBackgroundToggle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
                EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
            } else {
                SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
                EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
            }
            WeatherUtils.updateWidgets(getContext());
        });
        updateFullVersionView();
        // Handler() binds to the calling thread's looper, here the main thread; after 1000 ms the
        // ongoing notification toggle starts responding.
        new Handler().postDelayed(this::stopIgnoringOngoingToggle, 1000);
    }

    private void stopIgnoringOngoingToggle() {
        ignoreInitialToggle = false;
    }

    /**
     * The null check covers calls made before onCreateView binds the row or after onDestroyView
     * unbinds it, since ButterKnife's unbind sets bound fields to null.
     */
    public void showAutoStartManager() {
        if (rlAutoStartManager != null) {
            rlAutoStartManager.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the auto-start row only when none of the four background features (ongoing
     * notification, lock screen, daily notification, weather news) is enabled; otherwise it only
     * logs and leaves the row as it is.
     */
    public void hideAutoStartManagerIfUnused() {
        if (!WeatherUtils.isOngoingNotificationEnabled(getContext())
                && !WeatherUtils.isLockScreenEnabled(getContext())
                && !WeatherUtils.isDailyNotificationEnabled(getContext())
                && !WeatherUtils.isWeatherNewsEnabled(getContext())) {
            if (rlAutoStartManager != null) {
                rlAutoStartManager.setVisibility(View.GONE);
            }
        } else {
            DebugLog.loge("RETURN when has at less one background running function have enabled");
        }
    }

    /**
     * rateLayout is null until initViews runs, and then nothing changes.
     */
    public void updateRateView(boolean hideRate) {
        if (rateLayout != null) {
            if (hideRate) {
                rateLayout.setVisibility(View.GONE);
            } else {
                rateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Rechecks the toggle first; the preference is still true, so the listener does nothing. On
     * turn off, the preference is cleared before setChecked(false), so the listener again finds
     * them equal and does not reopen this dialog. Keep only closes it.
     */
    public void confirmTurnOffWeatherNews() {
        weatherNewsToggle.setChecked(true);
        new MaterialDialog.Builder(getContext()).title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off).onNegative((dialog, which) -> {
            DailyNewsPrefs.setEnabled(getContext(), false);
            weatherNewsToggle.setChecked(false);
        }).positiveText(R.string.txt_keep).build().show();
    }

    /**
     * Only hides the row; nothing in this fragment shows it again.
     */
    public void updateFullVersionView() {
        if (AppConfig.isFullVersion) {
            fullVersionView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the confirmation toast and then starts ServiceLockScreen; the caller has already saved
     * the setting.
     */
    private void startLockScreen() {

        Toast.makeText(getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        getActivity().startService(new Intent(getActivity(), ServiceLockScreen.class));
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one of the two buttons. Turn off stops
     * the service, saves false and notifies the listener. Keep arms the flag and rechecks the
     * toggle, so the lock listener returns without a second permission check or service start.
     */
    private void confirmTurnOffLockScreen() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getContext().getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() { // define the 'Yes' button
            public void onClick(DialogInterface dialog, int i) {
                getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                lockStateListener.onLockStateChanged(false, "LOCK_SETTINGS");
                ((MainActivity) getContext()).onSettingsChanged();
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.txt_keep), new DialogInterface.OnClickListener() {  // define the 'No' button
            public void onClick(DialogInterface dialog, int i) {
                suppressToggleCallbacks = true;
                lockScreenToggle.setChecked(true);
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * DialogFragment.show(transaction, tag) adds and commits the transaction it is given, so
     * removing any earlier "dialog" fragment and adding the back stack entry both take effect when
     * the settings dialog shows 500 ms later.
     */
    private void showUnitSettings() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        new Handler().postDelayed(() -> {
            SettingsFragment.newInstance().show(ft, "dialog");
        }, 500);
    }

    /**
     * Builds the picker list: "Auto" at index 0, English at 1, the SIM language at 2 when it is
     * supported and not English, then the other supported names sorted. With keys en, fr, de and
     * SIM language fr, the list is Auto, English, fr, then the sorted names of de and fr.
     */
    private void showLanguageDialog(final String countryCode) {
        boolean isPreferenedSim = false;
        String arrKeyLanguageSupport[] = getContext().getResources().getStringArray(R.array.key_language_support);
        List<String> lstLanguage = new ArrayList<>();
        // Starts as the Auto label and is replaced only when the saved language matches a
        // supported key. The selected row is found by comparing display names without regard to
        // case.
        String currentLang = getContext().getString(R.string.lbl_auto);
        String sim = WeatherUtils.getLanguageForCountry(getContext(), countryCode);

        for (String locate : arrKeyLanguageSupport) {
            Locale locale;
            String[] strlocale = locate.split("-");
            // A key such as "xx-YY" is split into a language and a country code.
            if (strlocale.length > 1) {
                locale = new Locale(strlocale[0], strlocale[1]);
            } else {
                locale = new Locale(locate);
            }

            if (locate.equalsIgnoreCase(LanguagePrefs.getLanguage(getContext()))) {
                currentLang = locale.getDisplayName(locale);
            }

            // English is skipped here because it is inserted later at a fixed index.
            if (!locate.equalsIgnoreCase("en")) {
                if (locate.equalsIgnoreCase(sim)) {
                    isPreferenedSim = true;
                }

                lstLanguage.add(WeatherUtils.capitalize(locale.getDisplayName(locale)));
            }
        }
        // Sorts by String natural order, which compares UTF-16 code units and puts uppercase
        // before lowercase.
        Collections.sort(lstLanguage);

        //Add sim
        if (!sim.equalsIgnoreCase("en") && isPreferenedSim) {
            Locale locale = new Locale(sim);
            lstLanguage.add(0, WeatherUtils.capitalize(locale.getDisplayName(locale)));
        }
        //Add english
        Locale locale = new Locale("en");
        lstLanguage.add(0, WeatherUtils.capitalize(locale.getDisplayName(locale)));
        //Add auto
        lstLanguage.add(0, WeatherUtils.capitalize(getContext().getString(R.string.lbl_auto)));

        // Uses the first matching row, so when the SIM language appears twice, the entry near the
        // top is the one preselected.
        int selectIndex = 0;
        for (int i = 0; i < lstLanguage.size(); i++) {
            if (lstLanguage.get(i).equalsIgnoreCase(currentLang)) {
                selectIndex = i;
                break;
            }
        }
        final int kPosition = selectIndex;
        new MaterialDialog.Builder(getContext()).title(R.string.lbl_select_language)
                .items(lstLanguage)
                .itemsCallbackSingleChoice(kPosition, (dialog, itemView, which, text) -> true)
                .positiveText(R.string.Done)
                .onPositive((dialog, which) -> {
                    // Choosing the preselected row does nothing. Row 0 saves "auto". Any other row
                    // is mapped back to its key by matching display names without regard to case,
                    // and the app restarts only if a key matched.
                    if (dialog.getSelectedIndex() != kPosition) {
                        if (dialog.getSelectedIndex() == 0)//Auto
                        {
                            LanguagePrefs.setLanguage(getContext(), "auto");
                            restartApp();
                            return;
                        }
                        String keyLang = "";
                        String strlang = lstLanguage.get(dialog.getSelectedIndex());
                        for (String locate : arrKeyLanguageSupport) {
                            Locale locale1;
                            String[] strlocale = locate.split("-");
                            if (strlocale.length > 1) {
                                locale1 = new Locale(strlocale[0], strlocale[1]);
                            } else {
                                locale1 = new Locale(locate);
                            }
                            String keylanguage = locale1.getDisplayName(locale1);
                            if (strlang.equalsIgnoreCase(keylanguage)) {
                                keyLang = locate;
                                break;
                            }
                        }
                        if (!keyLang.isEmpty()) {
                            LanguagePrefs.setLanguage(getContext(), keyLang);
                            restartApp();
                        }
                    }
                }).show();
    }

    /**
     * Shows a blocking message for 3000 ms, then restarts the ongoing notification if its toggle
     * is on, refreshes widgets and relaunches MainActivity. The new-task and clear-task flags
     * rebuild the activity stack with the new language.
     */
    private void restartApp() {
        final MaterialDialog progressDialog = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
        new Handler().postDelayed(() -> {
            progressDialog.dismiss();
            if (ongoingNotificationToggle.isChecked()) {
                NotificationHelper.startOngoingNotification(getContext());
            }
            WeatherUtils.updateWidgets(getContext());

            Intent i = new Intent(getContext(), MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            NavigationDrawerFragment.this.getContext().startActivity(i);
        }, 3000);
    }

    @SuppressLint("CheckResult")
    void showLanguageSettings() {
        // concat subscribes to the IP lookup only after the SIM lookup completes, and first()
        // stops once a non-empty code arrives, so a usable SIM code means no network request. Both
        // lookups run on the io scheduler and the result is delivered on the main thread. When
        // neither yields a code, "US" is used.
        Observable.concat(
                getCountryCodeBySim(),
                getCountryCodeByIp()
        ).filter(NavigationDrawerFragment::isNonEmpty)
                .first("US")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onCountryCode, this::onCountryCodeError);
    }

    /**
     * Drops the empty strings that the lookups emit when they fail.
     */
    private static boolean isNonEmpty(String it) {
        return !TextUtils.isEmpty(it);
    }

    private void onCountryCode(String countryCode) {
        showLanguageDialog(countryCode);
    }

    /**
     * first("US") covers an empty result; this handler covers errors. Both paths end in the
     * language dialog.
     */
    private void onCountryCodeError(Throwable error) {
        showLanguageDialog("US");
    }

    /**
     * Emits the cached country code, or the one looked up by IP address.
     */
    public Observable<String> getCountryCodeByIp() {
        return Observable.create(this::emitCountryCodeByIp);
    }

    /**
     * A cached code is emitted as stored, while a freshly fetched one is cached and emitted in
     * lower case. When the fetch fails or returns null, the inner catch swallows the exception and
     * only completion follows, so the stream falls back to "US".
     */
    private void emitCountryCodeByIp(ObservableEmitter<String> emitter) {
        try {

            String country = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
            if (!country.isEmpty()) {
                emitter.onNext(country);
            } else {
                try {
                    HttpFetcher fetcher = new HttpFetcher();
                    String dataFromIp = fetcher.fetch(getString(R.string.url_country_code));
                    if (dataFromIp != null && !dataFromIp.isEmpty()) {
                        SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", dataFromIp);
                    }
                    emitter.onNext(dataFromIp.toLowerCase());
                } catch (Exception e) {

                }
            }
        } catch (Exception x) {
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    /**
     * Emits the country code of the SIM card or of the mobile network.
     */
    private Observable<String> getCountryCodeBySim() {
        return Observable.create(this::emitCountryCodeBySim);
    }

    /**
     * Uses the SIM's ISO code when it has two letters. Otherwise it falls back to the network's
     * code, except on CDMA phones. When neither qualifies it completes without an item, which lets
     * concat move on to the IP lookup.
     */
    private void emitCountryCodeBySim(ObservableEmitter<String> emitter) {
        try {
            TelephonyManager teleMgr = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String country = teleMgr.getSimCountryIso();
            if (country != null && country.length() == 2) {
                emitter.onNext(country.toLowerCase(Locale.US));
            } else if (teleMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                country = teleMgr.getNetworkCountryIso();
                if (country != null && country.length() == 2) {
                    emitter.onNext(country.toLowerCase(Locale.US));
                }
            }
        } catch (Exception x) {
            emitter.onNext("");
        }
        emitter.onComplete();
    }

    /**
     * Does nothing before setUp has stored the drawer.
     */
    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(drawerView);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.llHome:
                selectItem(1, true);
                closeDrawer();
                break;
            case R.id.llLocation:
                closeDrawer();
                // Keeps the drawer closed and stops the user from swiping it open while the
                // location screen is selected.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                selectItem(0, true);
                break;
            case R.id.llShare:
                closeDrawer();
                AppLinks.shareApp(getActivity());
                break;
            case R.id.ll_report_problem:
                closeDrawer();
                AppLinks.reportProblem(getContext());
                break;
            case R.id.llMoreApp:
                closeDrawer();
                AppLinks.openMoreApps(getContext());
                break;
            case R.id.llWeatherRadar:
                closeDrawer();
                // The radar opens only when the context is MainActivity.
                if (getContext() instanceof MainActivity) {
                    ((MainActivity) getContext()).openRadar();
                }
                break;
            case R.id.ll_get_full_version:
                closeDrawer();
                AppLinks.openFullVersion(getContext());
                break;
            case R.id.llRate:
                closeDrawer();
                WeatherUtils.rateApp(getContext());
                break;
            case R.id.ll_unit_settings:
                closeDrawer();
                showUnitSettings();
                break;
            case R.id.ll_weather_widgets:
                closeDrawer();
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_languages_settings:
                closeDrawer();
                showLanguageSettings();
                break;
            case R.id.iv_auto_start_description:
                showAutoStartDescription();
                break;
        }
    }

    private void showAutoStartDescription() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it).build().show();
    }

    /**
     * Stores the drawer and its view in the static fields and builds the toggle. The open and
     * close callbacks return early once the fragment is detached, because getActivity() would then
     * be null. The first open persists the learned flag.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        drawerView = getActivity().findViewById(fragmentId);
        NavigationDrawerFragment.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                if (!userLearnedDrawer) {
                    userLearnedDrawer = true;
                    PreferenceManager.getDefaultSharedPreferences(NavigationDrawerFragment.this.getActivity()).edit().putBoolean("navigation_drawer_learned", true).apply();
                }
                NavigationDrawerFragment.this.getActivity().supportInvalidateOptionsMenu();
            }
        };
        // Posted to the drawer's queue, so hiding the indicator and syncState run after the
        // current layout pass rather than inside setUp.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            callbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the drawer toggle handles are consumed here; all others fall through to the
        // default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void selectItem(int position, boolean closeDrawer) {
        // Stored even when there is no drawer or callback, so onSaveInstanceState(Bundle) can save it.
        currentPosition = position;
        // The drawer is closed only when the caller asks for it and setUp has run.
        if (drawerLayout != null && closeDrawer) {
            drawerLayout.closeDrawer(drawerView);
        }
        // No callback runs after onDetach has cleared the field.
        if (callbacks != null) {
            callbacks.onDrawerItemSelected(position);
        }
    }

    @Override
    public void onLockStateChanged(boolean isLock, String from) {
        suppressToggleCallbacks = true;
        lockScreenToggle.setChecked(isLock);
        suppressToggleCallbacks = false;
        selectedTag = from;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After unbind, the bound fields are null; showAutoStartManager and
        // hideAutoStartManagerIfUnused check for this.
        unbinder.unbind();
    }

    /**
     * Bound by ButterKnife to the swipe hint row; passes MainActivity's pendingAction to
     * ActionHelper.
     */
    @OnClick(R.id.rlSwipeHint)
    public void onViewClicked() {
        // Throws NullPointerException when getContext() returns null.
        ActionHelper.performAction(getContext(), ((MainActivity) Objects.requireNonNull(getContext())).pendingAction);
    }

    /**
     * The host activity must implement this; onAttach enforces it, and selectItem forwards each
     * position through it.
     */
    public interface NavigationDrawerCallbacks {
        void onDrawerItemSelected(int position);
    }
}
