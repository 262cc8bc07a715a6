/*
 * Builds the side navigation menu of the weather app and keeps its settings toggles in step with
 * stored preferences. onCreateView inflates and binds the layout, then initViews sets each toggle
 * from preferences before attaching its handler. After that, onResume and the unlock broadcast
 * receiver refresh the toggles, and the shared ignoreCheckChange flag lets code move the lock
 * screen toggle without running its handler. Row clicks go through onClick, which reports a
 * NavigationSection or null to the host's listener and then opens links, dialogs or activities.
 * Choosing a language first resolves a country code off the main thread from the SIM, the network
 * or an IP lookup, then shows a list dialog and relaunches MainActivity after a change.
 */
package com.obralix.weather.radar.widget.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.AppConfig;
import com.obralix.weather.radar.widget.MainActivity;
import com.obralix.weather.radar.widget.database.PreferenceHelper;
import com.obralix.weather.radar.widget.logging.AppLogger;
import com.obralix.weather.radar.widget.models.Event;
import com.obralix.weather.radar.widget.models.Settings;
import com.obralix.weather.radar.widget.network.HttpFetcher;
import com.obralix.weather.radar.widget.news.DailyNewsPrefs;
import com.obralix.weather.radar.widget.service.ServiceLockScreen;
import com.obralix.weather.radar.widget.utils.ActionHelper;
import com.obralix.weather.radar.widget.utils.AppLinks;
import com.obralix.weather.radar.widget.utils.LanguagePrefs;
import com.obralix.weather.radar.widget.utils.NotificationHelper;
import com.obralix.weather.radar.widget.utils.PermissionChecker;
import com.obralix.weather.radar.widget.utils.WeatherUtils;
import com.obralix.weather.radar.widget.utils.navigation.NavigationSection;
import com.obralix.weather.radar.widget.widget_guide.AppWidgetsGuideActivity;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the click listener for every plain menu row set up in initViews; the toggles use
 * separate checked-change lambdas instead.
 */
public class NavigationMenuRadar extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onCreateView and read by initViews, so initViews must not run before the layout is
     * inflated.
     */
    private View rootView;
    /**
     * Assigned in initViews by findViewById; the handlers and the receiver dereference them, so
     * they are null until the view exists.
     */
    private ToggleButton lockScreenToggle, dailyNotificationToggle, ongoingNotificationToggle, dailyNewsToggle, darkBackgroundToggle;
    /**
     * Created in onCreate with the host activity. Its notification permission check gates both
     * notification toggles and decides at start whether the daily toggle can be tapped.
     */
    private PermissionChecker permissionChecker;
    /**
     * Host callback set through openSection(OnSectionSelectedListener). It may stay null, in which
     * case openSection(NavigationSection) simply drops the section.
     */
    private OnSectionSelectedListener listener;
    // Skips the next lock screen toggle callback when the state is changed from code
    private boolean ignoreCheckChange = false;
    /**
     * Read from the arguments in onCreate; when true, initViews hides the rate row. Stays false
     * when no arguments are set.
     */
    private boolean hideRate = false;
    /**
     * Container of the full-version row, hidden by hideFullVersionIfActive when
     * AppConfig.isFullVersion is set.
     */
    private View fullVersionView;
    /**
     * Holds the ButterKnife bindings made in onCreateView and is released in onDestroyView.
     */
    Unbinder unbinder;

    @BindView(R.id.ll_auto_start_manager)
    LinearLayout llAutoStartManager;

    /**
     * Bound by ButterKnife; initViews always hides this row.
     */
    @BindView(R.id.rl_auto_start_manager)
    RelativeLayout rlAutoStartManager;


    /**
     * Callback to the host. onClick passes null for rows that open a link, dialog or activity
     * instead of a section.
     */
    public interface OnSectionSelectedListener {
        void onSectionSelected(NavigationSection section);
    }

    /**
     * Stores the flag in the arguments bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static NavigationMenuRadar newInstance(boolean hideRate) {
        Bundle bundle = new Bundle();
        // The key "hideRate" must match the one read back in onCreate(Bundle).
        bundle.putBoolean("hideRate", hideRate);
        NavigationMenuRadar navigationMenu = new NavigationMenuRadar();

        navigationMenu.setArguments(bundle);
        return navigationMenu;
    }

    /**
     * Stores the host listener; the overload taking a NavigationSection is the one that calls it.
     */
    public void openSection(OnSectionSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when the fragment is built through the constructor,
        // hideRate keeps its default of false.
        if (getArguments() != null)
            hideRate = getArguments().getBoolean("hideRate");
        // Built here, before onCreateView runs initViews, which reads it.
        permissionChecker = new PermissionChecker(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The receiver is registered here and unregistered in onDestroy(); if registration throws, the
        // error is swallowed and the menu still shows.
        rootView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        // Binding must come before initViews, which uses the bound rlAutoStartManager; this same
        // call also wires onViewClicked.
        unbinder = ButterKnife.bind(NavigationMenuRadar.this, rootView);
        initViews();
        try {
            getActivity().registerReceiver(unlockReceiver, new IntentFilter("com.live.weather.widget.alert.weather.unlock"));
        } catch (Exception e) {
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The daily and ongoing toggles are set without the guard. If a stored value differs from
        // what initViews showed and notification permission is granted, their handlers run, start
        // or cancel the matching notification and write the preference back.
        dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", getActivity())));
        ongoingNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", getActivity()));
        // Showing the stored state must not run the handler, which asks for the overlay permission
        // or starts the service; the flag is cleared again in case the state did not change.
        ignoreCheckChange = true;
        lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        ignoreCheckChange = false;
        dailyNewsToggle.setChecked(DailyNewsPrefs.isEnabled(getActivity()));
        darkBackgroundToggle.setChecked(SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false));
    }

    /**
     * Looks up rows and toggles, sets the initial toggle states and only then attaches the
     * checked-change listeners. Public, but it expects rootView and the ButterKnife bindings to
     * exist already.
     */
    public void initViews() {
        TextView tvAppVersion = (TextView) rootView.findViewById(R.id.tv_version);
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            // If the package lookup fails, the error is swallowed and the version label keeps its
            // layout text.
            tvAppVersion.setText(getResources().getString(R.string.app_version) + " " + packageInfo.versionName);
        } catch (Exception e) {
        }
        LinearLayout
                llNavigation = (LinearLayout) rootView.findViewById(R.id.llNavigation),
                llHome = (LinearLayout) rootView.findViewById(R.id.llHome),
                llShare = (LinearLayout) rootView.findViewById(R.id.llShare),
                llRate = (LinearLayout) rootView.findViewById(R.id.llRate),
                llMoreApp = (LinearLayout) rootView.findViewById(R.id.llMoreApp),
                llLocation = (LinearLayout) rootView.findViewById(R.id.llLocation),
                llGetFullVersion = (LinearLayout) rootView.findViewById(R.id.ll_get_full_version),
                llWeatherRadar = (LinearLayout) rootView.findViewById(R.id.llWeatherRadar),
                llUnitSettings = (LinearLayout) rootView.findViewById(R.id.ll_unit_settings),
                llReportProblem = (LinearLayout) rootView.findViewById(R.id.ll_report_problem),
                llWeatherWidget = (LinearLayout) rootView.findViewById(R.id.ll_weather_widgets),
                llLanguageSetting = (LinearLayout) rootView.findViewById(R.id.ll_languages_settings);
        View iconAutostart = rootView.findViewById(R.id.iv_auto_start_description);

        rlAutoStartManager.setVisibility(View.GONE);
        if (hideRate) {
            llRate.setVisibility(View.GONE);
        }

        fullVersionView = rootView.findViewById(R.id.rl_get_full_version);
        lockScreenToggle = (ToggleButton) rootView.findViewById(R.id.tg_lock_screen);
        dailyNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_alarm);
        ongoingNotificationToggle = (ToggleButton) rootView.findViewById(R.id.tg_notifi_ongoing);
        dailyNewsToggle = (ToggleButton) rootView.findViewById(R.id.tg_daily_weather_news);
        darkBackgroundToggle = (ToggleButton) rootView.findViewById(R.id.tg_dark_background);

        llLocation.setOnClickListener(this);
        llNavigation.setOnClickListener(this);
        llHome.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llRate.setOnClickListener(this);
        llMoreApp.setOnClickListener(this);
        llGetFullVersion.setOnClickListener(this);
        llWeatherRadar.setOnClickListener(this);
        llUnitSettings.setOnClickListener(this);
        llReportProblem.setOnClickListener(this);
        llWeatherWidget.setOnClickListener(this);
        llLanguageSetting.setOnClickListener(this);
        iconAutostart.setOnClickListener(this);
        // The radar row is hidden even though its click listener was attached just above; the dark
        // background row is hidden as well.
        llWeatherRadar.setVisibility(View.GONE);
        rootView.findViewById(R.id.rl_dark_background).setVisibility(View.GONE);

        // Settings is read from a Gson-serialized preference. A missing value falls back to a
        // default Settings object, so the branch below never sees null.
        Settings settings = (Settings) PreferenceHelper.getObjectSPR("KEY_SETTINGS", new com.google.gson.reflect.TypeToken<Settings>() {
        }.getType(), getActivity());
        if (settings == null) {
            settings = new Settings();
        }
        boolean isRemember = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_REMEMBER", getActivity()));

        // Without notification permission the daily toggle cannot be tapped. The ongoing state set
        // here is only a first value that the branch below overwrites.
        if (permissionChecker.hasNotificationPermission()) {
            dailyNotificationToggle.setClickable(true);
            ongoingNotificationToggle.setChecked(true);
        } else {
            dailyNotificationToggle.setClickable(false);
            ongoingNotificationToggle.setChecked(false);
        }
        // KEY_REMEMBER is read as a string and parsed with Boolean.parseBoolean, so a missing
        // value counts as false. When true, the individual preference keys are used; otherwise the
        // fields of the stored Settings object are used.
        if (isRemember) {
            dailyNotificationToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", getActivity()));
            ongoingNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_NOTIFICATION_ONGOING", getActivity())));
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", getActivity()));
        } else {
            dailyNotificationToggle.setChecked(settings.isDailyNotification);
            ongoingNotificationToggle.setChecked(settings.isOngoingNotification);
            lockScreenToggle.setChecked(settings.isLockScreen);
        }
        // Listeners are attached only after every initial setChecked call above, so none of those
        // calls reaches a handler.
        lockScreenToggle.setOnCheckedChangeListener((buttonView, isChecked) ->
                onLockScreenToggled(buttonView, isChecked));
        dailyNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) ->
                onDailyNotificationToggled(buttonView, isChecked));
        ongoingNotificationToggle.setOnCheckedChangeListener((buttonView, isChecked) ->
                onOngoingNotificationToggled(buttonView, isChecked));
        dailyNewsToggle.setOnCheckedChangeListener((buttonView, isChecked) ->
                onDailyNewsToggled(buttonView, isChecked));
        darkBackgroundToggle.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onDarkBackgroundToggled(compoundButton, isChecked);
        });

        // Runs after fullVersionView is assigned above, which it dereferences.
        hideFullVersionIfActive();
    }

    /**
     * Consumes the skip flag once and resets it, so exactly one programmatic change is ignored.
     * Turning on needs overlay permission; without it the permission request is started and
     * KEY_LOCK_SCREEN is not saved yet.
     */
    private void onLockScreenToggled(CompoundButton buttonView, boolean isChecked) {
        if (ignoreCheckChange) {
            ignoreCheckChange = false;
            return;
        }
        // The toggle already shows off here. The prompt decides whether the service is actually
        // stopped or the toggle is moved back on.
        if (!isChecked)
            showLockScreenOffPrompt();
        else {
            if (WeatherUtils.canDrawOverlays(getActivity())) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                startLockScreenService();
            } else
                WeatherUtils.requestOverlayPermission(getActivity());
        }
    }

    /**
     * Without notification permission only a toast is shown; the toggle keeps its new position and
     * nothing is stored. The preference is written as the strings "true" and "false", matching the
     * string read in onResume.
     */
    private void onDailyNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        if (permissionChecker.hasNotificationPermission()) {

            if (isChecked) {
                NotificationHelper.startDailyNotification(getActivity());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "true", getActivity());
            } else {
                NotificationHelper.cancelDailyNotification(getActivity());
                PreferenceHelper.saveStringSPR("KEY_DAILY_NOTIFICATION", "false", getActivity());
            }
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    private void onOngoingNotificationToggled(CompoundButton buttonView, boolean isChecked) {
        if (permissionChecker.hasNotificationPermission()) {
            if (isChecked) {
                // When isNotificationAllowed reports false, that is only logged; the ongoing
                // notification is still requested and the preference is still saved.
                if (!WeatherUtils.isNotificationAllowed(getContext())) {
                    AppLogger.logNotificationDisabled();
                }

                NotificationHelper.showOngoingNotification(getActivity());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", true, getActivity());
            } else {
                NotificationHelper.cancelOngoingNotification(getActivity());
                PreferenceHelper.saveBooleanSPR("KEY_NOTIFICATION_ONGOING", false, getActivity());
            }
        } else {
            Toast.makeText(getActivity(), R.string.txt_enable_notification, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turning on stores the enabled flag first and then asks for overlay permission if needed.
     * showOverlayPermissionPrompt re-checks that flag, so reversing the two steps would suppress
     * the prompt. Turning off stores nothing directly and opens a confirmation instead.
     */
    private void onDailyNewsToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // This check makes re-entry from showDailyNewsOffPrompt a no-op, since that prompt
            // re-checks the toggle while the flag is still true.
            if (!DailyNewsPrefs.isEnabled(getActivity())) {
                DailyNewsPrefs.setEnabled(getActivity(), true);
                if (!RuntimePermissions.checkOverlayPermission(getActivity())) {
                    showOverlayPermissionPrompt();
                }
            }
        } else {
            if (DailyNewsPrefs.isEnabled(getActivity())) {
                showDailyNewsOffPrompt();
            }
        }
    }

    /**
     * The preference is written before the event is posted, and both branches post the same event,
     * so subscribers must read KEY_DARK_BACKGROUND_ENABLE to learn the new state. Widgets are
     * refreshed in either case.
     */
    private void onDarkBackgroundToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", true);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        } else {
            SharedPreference.setBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false);
            EventBus.getDefault().post(Event.DARK_BACKGROUND_ENABLE);
        }
        WeatherUtils.updateWidgets(getContext());
    }

    /**
     * Kept so that a second request while this dialog is on screen returns early instead of
     * stacking dialogs. A dismissed dialog is replaced by a new one.
     */
    private MaterialDialog overlayPermissionDialog;

    /**
     * Shows only while daily news is enabled and overlays cannot be drawn. The positive button
     * starts the overlay permission request; cancel leaves daily news enabled without the
     * permission.
     */
    public void showOverlayPermissionPrompt() {
        if (DailyNewsPrefs.isEnabled(getActivity()) &&
                !WeatherUtils.canDrawOverlays(getActivity())) {
            if (overlayPermissionDialog != null) {
                if (overlayPermissionDialog.isShowing())
                    return;
            }
            overlayPermissionDialog = new MaterialDialog.Builder(getActivity())
                    .title(R.string.lbl_today_weather_news)
                    .content(R.string.lbl_description_today_weather_news_permission)
                    .negativeText(R.string.button_cancel)
                    .positiveText(R.string.lbl_grant)
                    .onPositive((dialog, which) -> {
                        RuntimePermissions.requestOverlayPermission(getActivity());
                    })
                    .build();
            overlayPermissionDialog.show();
        }
    }

    public void showDailyNewsOffPrompt() {
        // The toggle is put back on until the user confirms. That change re-enters
        // onDailyNewsToggled while the flag is still enabled, so it does nothing.
        dailyNewsToggle.setChecked(true);
        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_daily_weather_news)
                .content(R.string.lbl_confirm_turn_off_weather_news)
                .negativeText(R.string.txt_turn_off)
                .onNegative((dialog, which) -> {
                    // The flag is cleared before the toggle moves, so the resulting
                    // onDailyNewsToggled call sees news already disabled and does not reopen this
                    // prompt. Keep only closes the dialog.
                    DailyNewsPrefs.setEnabled(getActivity(), false);
                    dailyNewsToggle.setChecked(false);
                })
                .positiveText(R.string.txt_keep)
                .build()
                .show();
    }

    /**
     * Public and callable after setup, but it only hides the row and never shows it, and it needs
     * initViews to have run.
     */
    public void hideFullVersionIfActive() {
        if (AppConfig.isFullVersion) {
            fullVersionView.setVisibility(View.GONE);
        }
    }

    /**
     * Called from both paths that turn the lock screen on, each right after saving KEY_LOCK_SCREEN
     * as true.
     */
    private void startLockScreenService() {
        Toast.makeText(getActivity(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
        Intent service = new Intent(getActivity(), ServiceLockScreen.class);
        getActivity().startService(service);
    }


    /**
     * Not cancelable, so one of the two buttons always runs. Turn off stops the service and stores
     * false; Keep moves the toggle back on.
     */
    private void showLockScreenOffPrompt() {
        new MaterialDialog.Builder(getActivity())
                .cancelable(false)
                .content(R.string.txt_off_lock_screen)
                .positiveText(R.string.txt_turn_off)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        getActivity().stopService(new Intent(getActivity(), ServiceLockScreen.class));
                        PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, getActivity());
                    }
                })
                .negativeText(R.string.txt_keep)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Set before setChecked so the handler swallows this change instead of
                        // starting the service again. The toggle is off while this prompt is up,
                        // so the change takes place and clears the flag.
                        ignoreCheckChange = true;
                        lockScreenToggle.setChecked(true);
                    }
                })
                .build()
                .show();
    }

    /**
     * Forwards to the host listener when one is set; a null section is passed through unchanged.
     */
    private void openSection(NavigationSection section) {
        if (listener != null)
            listener.onSectionSelected(section);
    }

    /**
     * Removes any fragment already tagged "dialog" and adds the transaction to the back stack. The
     * transaction is used 500 ms later, when showSettingsFragment passes it to show(transaction,
     * tag), which adds the settings dialog and commits.
     */
    private void showUnitSettings() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            transaction.remove(prev);
        }
        transaction.addToBackStack("dialog");
        new Handler().postDelayed(() -> {
            showSettingsFragment(transaction);
        }, 500);
    }

    private static void showSettingsFragment(FragmentTransaction transaction) {
        SettingsFragment.newInstance().show(transaction, "dialog");
    }

    /**
     * Builds the display list in this order: index 0 Auto, index 1 English, then the
     * country-matched language if it is supported and not English, then every other supported
     * language except English, sorted by name. A code of the form xx-YY becomes Locale(xx, YY),
     * and each name is shown in its own language. The country-matched language also keeps its
     * sorted place, so it is listed twice, and both copies map back to the same code.
     */
    private void showLanguageDialog(String country) {
        String[] languages = getContext().getResources().getStringArray(R.array.key_language_support);
        ArrayList<String> languageDisplay = new ArrayList<>();
        int myLangIndex = 0;
        String myLangCurrent = getContext().getString(R.string.lbl_auto);
        String autoLangCurrent = WeatherUtils.getLanguageByCountry(getContext(), country);
        boolean isContainAutoLang = false;

        for (String language : languages) {
            Locale loc;
            String[] langEc = language.split("-");
            if (langEc.length > 1) {
                loc = new Locale(langEc[0], langEc[1]);
            } else {
                loc = new Locale(language);
            }
            // The current language's name is taken even for English, which is left out of the
            // sorted part but added at index 1 below.
            if (language.equalsIgnoreCase(LanguagePrefs.getLanguage(getContext()))) {
                myLangCurrent = loc.getDisplayName(loc);
            }
            if (!language.equalsIgnoreCase("en")) {
                if (language.equalsIgnoreCase(autoLangCurrent))
                    isContainAutoLang = true;
                languageDisplay.add(WeatherUtils.capitalizeFirst(loc.getDisplayName(loc)));
            }
        }
        Collections.sort(languageDisplay);
        if (!autoLangCurrent.equalsIgnoreCase("en") && isContainAutoLang)
            languageDisplay.add(0, WeatherUtils.capitalizeFirst(new Locale(autoLangCurrent).getDisplayName(new Locale(autoLangCurrent))));
        languageDisplay.add(0, WeatherUtils.capitalizeFirst(new Locale("en").getDisplayName(new Locale("en"))));
        languageDisplay.add(0, WeatherUtils.capitalizeFirst(getContext().getString(R.string.lbl_auto)));

        // Finds the current choice by display name. When none matches, for example for the stored
        // value "auto", the index stays 0, which is the Auto entry.
        for (int i = 0; i < languageDisplay.size(); i++) {
            if (languageDisplay.get(i).equalsIgnoreCase(myLangCurrent)) {
                myLangIndex = i;
                break;
            }
        }
        LanguagePrefs.getLanguage(getContext());
        // A separate copy is needed because myLangIndex is reassigned above, and a lambda can
        // capture only effectively final locals.
        int selectedIndex = myLangIndex;

        new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_select_language)
                .items(languageDisplay)
                .itemsCallbackSingleChoice(myLangIndex, (dialog, itemView, which, text) ->
                        isLanguageItemSelectable(dialog, itemView, which, text))
                .positiveText(R.string.Done)
                .onPositive((dialog, which) -> {
                    // Nothing happens if the selection did not change. Index 0 stores "auto". Any
                    // other index is mapped back by comparing its name with each code's own
                    // display name, case-insensitively because of capitalizeFirst; an unmatched
                    // name stores nothing and skips the restart.
                    if (dialog.getSelectedIndex() != selectedIndex) {
                        if (dialog.getSelectedIndex() == 0) {
                            LanguagePrefs.setLanguage(getContext(), "auto");
                            showRestartPrompt();
                        } else {
                            String selectLG = languageDisplay.get(dialog.getSelectedIndex());

                            for (String language : languages) {
                                Locale loc;
                                String[] langEc = language.split("-");
                                if (langEc.length > 1) {
                                    loc = new Locale(langEc[0], langEc[1]);
                                } else {
                                    loc = new Locale(language);
                                }
                                if (selectLG.equalsIgnoreCase(loc.getDisplayName(loc))) {
                                    LanguagePrefs.setLanguage(getContext(), language);
                                    showRestartPrompt();
                                    break;
                                }
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Returning true lets every radio choice stand; the chosen index is read later in onPositive.
     */
    private static boolean isLanguageItemSelectable(MaterialDialog materialDialog, View view, int i, CharSequence charSequence) {
        return true;
    }

    /**
     * Shows a notice that cannot be dismissed and restarts after 3000 ms. The dialog is passed
     * along so that restartApp can close it.
     */
    private void showRestartPrompt() {
        MaterialDialog localeDialog = new MaterialDialog.Builder(getContext())
                .content(R.string.msg_restart_to_change_config)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
        new Handler().postDelayed(() -> {
            restartApp(localeDialog);
        }, 3000);
    }

    /**
     * Before relaunching, re-posts the ongoing notification if its toggle is on and refreshes the
     * widgets. NEW_TASK with CLEAR_TASK finishes the activities of the current task and starts
     * MainActivity as the root of a new task.
     */
    private void restartApp(MaterialDialog localeDialog) {
        localeDialog.dismiss();
        if (ongoingNotificationToggle.isChecked()) {
            NotificationHelper.showOngoingNotification(getContext());
        }
        WeatherUtils.updateWidgets(getContext());

        Intent intent = new Intent(getContext(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getContext().startActivity(intent);
    }

    // Uses the first non-empty country code from the SIM/network or the IP lookup, "US" otherwise
    @SuppressLint("CheckResult")
    void loadCountryAndShowLanguages() {
        // concat subscribes to the IP source only after the SIM source completes, and first stops
        // at the first non-empty code, so a valid SIM or network code means no IP lookup. Both
        // sources run on the io scheduler, while the dialog is built on the main thread.
        Observable.concat(simCountryObservable(), ipCountryObservable())
                .filter(s -> isNotEmpty(s))
                .first("US")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(country -> onCountryDetected(country), error -> onCountryError(error));
    }

    /**
     * Drops the empty strings that the sources emit when a lookup fails.
     */
    private static boolean isNotEmpty(String country) {
        return !TextUtils.isEmpty(country);
    }

    private void onCountryDetected(String country) {
        showLanguageDialog(country);
    }

    /**
     * Any error in the chain falls back to the same default country as an empty result.
     */
    private void onCountryError(Throwable error) {
        showLanguageDialog("US");
    }

    /**
     * Wraps emitCountryByIp; the work runs only on subscription, on whichever scheduler the chain
     * uses.
     */
    public Observable<String> ipCountryObservable() {
        return Observable.create(e -> emitCountryByIp(e));
    }

    /**
     * Emits the cached KEY_COUNTRY_CODE_BY_IP value as stored, or else fetches the code over HTTP,
     * caches the raw response and emits it in lower case. A null response makes toLowerCase throw,
     * which is caught, so the source completes without a value and the chain falls back to "US". A
     * failure while reading the cache emits an empty string, which the filter drops.
     */
    private void emitCountryByIp(ObservableEmitter<String> e) {
        try {
            String countryId = SharedPreference.getString(getContext(), "KEY_COUNTRY_CODE_BY_IP", "");
            if (!countryId.isEmpty()) {
                e.onNext(countryId);
                e.onComplete();
                return;
            }
        } catch (Exception ex) {
            e.onNext("");
            e.onComplete();
            return;
        }
        try {
            String data = new HttpFetcher().fetch(getString(R.string.url_country_code));
            if (data != null && !data.isEmpty()) {
                SharedPreference.setString(getContext(), "KEY_COUNTRY_CODE_BY_IP", data);
            }
            e.onNext(data.toLowerCase());
        } catch (Exception ignore) {

        }
        e.onComplete();
    }

    private Observable<String> simCountryObservable() {
        return Observable.create(e -> emitCountryBySim(e));
    }

    /**
     * Emits the SIM country ISO code when it has two letters; otherwise, except on CDMA phones, it
     * tries the network country ISO. When neither yields a code, nothing is emitted and the chain
     * moves on to the IP source. An exception emits an empty string, which is filtered out with
     * the same effect.
     */
    private void emitCountryBySim(ObservableEmitter<String> e) {
        try {
            TelephonyManager tm = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            String country = tm.getSimCountryIso();
            if (country != null && country.length() == 2) {
                e.onNext(country.toLowerCase(Locale.US));
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                country = tm.getNetworkCountryIso();
                if (country != null && country.length() == 2) {
                    e.onNext(country.toLowerCase(Locale.US));
                }
            }
        } catch (Exception ex) {
            e.onNext("");
        }
        e.onComplete();
    }

    /**
     * Registered in onCreateView for the unlock action. It re-reads the lock screen and daily
     * notification preferences through the context passed with the broadcast.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set before the lock screen toggle moves, so a broadcast-driven update
            // skips the off prompt and the service start; it is cleared again in case the state did
            // not change. The daily notification toggle has no such guard, and a change there runs
            // its handler.
            ignoreCheckChange = true;
            lockScreenToggle.setChecked(PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context));
            ignoreCheckChange = false;
            dailyNotificationToggle.setChecked(Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_DAILY_NOTIFICATION", context)));
        }
    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 1102 the overlay permission is checked again. Without it, a toast is
        // shown and the toggle is turned off with the skip flag set, so no off prompt appears.
        // With it, the same save and service start run as in onLockScreenToggled.
        switch (requestCode) {
            case 1102:
                if (!WeatherUtils.canDrawOverlays(getActivity())) {
                    UtilsLib.showToast(getActivity(), getActivity().getString(R.string.lbl_alert_overlay_permission_denied));
                    ignoreCheckChange = true;
                    lockScreenToggle.setChecked(false);
                } else {
                    PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, getActivity());
                    startLockScreenService();
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering is wrapped because it throws when the receiver was never registered, for
        // example if registration in onCreateView failed.
        try {
            getActivity().unregisterReceiver(unlockReceiver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * Every row except the auto-start icon first reports a section to the host, null for rows that
     * lead elsewhere, and then performs its own action. The casts on null pick the
     * NavigationSection overload; without them the call would be ambiguous between the two
     * openSection methods.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llLocation:
                openSection(NavigationSection.MANAGER_LOCATION);
                break;
            case R.id.llMoreApp:
                openSection((NavigationSection) null);
                AppLinks.openMoreApps(getActivity());
                break;
            case R.id.llRate:
                openSection((NavigationSection) null);
                AppLinks.rateApp(getActivity());
                break;
            case R.id.llShare:
                openSection((NavigationSection) null);
                AppLinks.shareApp(getActivity());
                break;
            case R.id.llHome:
                openSection(NavigationSection.HOME);
                break;
            case R.id.ll_get_full_version:
                openSection((NavigationSection) null);
                AppLinks.getFullVersion(getActivity());
                break;
            case R.id.llWeatherRadar:
                openSection(NavigationSection.WEATHER_FORECAST);
                break;
            case R.id.ll_unit_settings:
                openSection((NavigationSection) null);
                showUnitSettings();
                break;
            case R.id.ll_report_problem:
                openSection((NavigationSection) null);
                AppLinks.reportProblem(getContext());
                break;
            case R.id.ll_weather_widgets:
                openSection((NavigationSection) null);
                startActivity(new Intent(getContext(), AppWidgetsGuideActivity.class));
                break;
            case R.id.ll_languages_settings:
                openSection((NavigationSection) null);
                loadCountryAndShowLanguages();
                break;
            case R.id.iv_auto_start_description:
                showAutoStartDescription();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView. The toggles and rootView are plain fields and
        // keep their references.
        unbinder.unbind();
    }

    /**
     * Wired by ButterKnife.bind in onCreateView rather than by initViews; it passes null as the
     * second argument to the auto-start helper.
     */
    @OnClick(R.id.btn_open_manager)
    public void onViewClicked() {
        ActionHelper.openAutoStartManager(getContext(), null);
    }

    /**
     * A plain information dialog whose only button closes it.
     */
    private void showAutoStartDescription() {
        new MaterialDialog.Builder(getContext())
                .content(R.string.lbl_enable_auto_start_content)
                .positiveText(R.string.lbl_ok_got_it)
                .build()
                .show();
    }
}
