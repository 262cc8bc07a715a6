/*
 * Runs the weather home screen: a splash with a timed interstitial, then a pager over the saved
 * addresses with an advertisement entry kept last, plus the toolbar, drawer, lock-screen toggle
 * and exit flow. onCreate registers five broadcast receivers and an EventBus subscription, which
 * onDestroy removes, builds the views and starts the splash countdown. The end of the countdown,
 * or the ad's opened callback, runs initLocationFlow, which starts GPS-based detection or falls
 * back to an IP lookup. Location results arrive through locationReceiver or
 * onRequestSuccess/onRequestFailure, which refill the shared addressList and then rebuild or
 * notify the pager adapter. Banner and interstitial ads retry on alternate unit ids and the gift
 * ad reloads, each with its own counter. The waitingForAd and exitAdPending flags tell the
 * interstitial listener whether to finish the deferred splash step or the exit step.
 */
package com.obralix.weather.radar.widget;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.activities.BaseActivity;
import com.obralix.weather.radar.widget.activities.MyLocationActivity;
import com.obralix.weather.radar.widget.activities.radar.RadarActivity;
import com.obralix.weather.radar.widget.adapters.WeatherPagerAdapter;
import com.obralix.weather.radar.widget.custom.CustomViewPager;
import com.obralix.weather.radar.widget.database.ApplicationModules;
import com.obralix.weather.radar.widget.database.Preference;
import com.obralix.weather.radar.widget.database.PreferenceHelper;
import com.obralix.weather.radar.widget.fragments.DailyListFragment;
import com.obralix.weather.radar.widget.fragments.HourlyListFragment;
import com.obralix.weather.radar.widget.fragments.HourlyWeatherFragment;
import com.obralix.weather.radar.widget.fragments.NavigationDrawerFragment;
import com.obralix.weather.radar.widget.models.Event;
import com.obralix.weather.radar.widget.models.FamousCity;
import com.obralix.weather.radar.widget.models.LiveBackgroundRes;
import com.obralix.weather.radar.widget.models.LocationNetwork;
import com.obralix.weather.radar.widget.models.location.Address;
import com.obralix.weather.radar.widget.models.location.Geometry;
import com.obralix.weather.radar.widget.models.location.Location;
import com.obralix.weather.radar.widget.network.IpLocationHelper;
import com.obralix.weather.radar.widget.network.RequestType;
import com.obralix.weather.radar.widget.news.DailyNewsPrefs;
import com.obralix.weather.radar.widget.service.LocationService;
import com.obralix.weather.radar.widget.service.OngoingNotificationService;
import com.obralix.weather.radar.widget.service.ServiceLockScreen;
import com.obralix.weather.radar.widget.utils.ActionHelper;
import com.obralix.weather.radar.widget.utils.AdsBannerHelper;
import com.obralix.weather.radar.widget.utils.AppLinks;
import com.obralix.weather.radar.widget.utils.CityHelper;
import com.obralix.weather.radar.widget.utils.LanguagePrefs;
import com.obralix.weather.radar.widget.utils.NotificationHelper;
import com.obralix.weather.radar.widget.utils.WeatherUtils;
import com.obralix.weather.radar.widget.video.VideoBackgroundPlayer;
import com.obralix.weather.radar.widget.weather.AdsUnitIds;
import com.obralix.weather.radar.widget.weather.customview.WeatherPageListener;
import com.obralix.weather.radar.widget.weather.indicator.CirclePageIndicator;
import com.obralix.weather.radar.widget.weather.listeners.LockStateListener;
import com.obralix.weather.radar.widget.weather.listeners.OnSingleClickListener;
import com.obralix.weather.radar.widget.widget_guide.AppWidgetSettingActivity;
import com.utility.DebugLog;
import com.utility.RuntimePermissions;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the drawer's item callback and, through initViews, as the lock-state listener that the
 * drawer fragment reports to.
 */
public class MainActivity extends BaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback,
        NavigationDrawerFragment.NavigationDrawerCallbacks, LockStateListener {


    //lock view
    private LinearLayout lockHomeLayout;
    private ImageView lockIcon;
    private TextView lockHomeText;
    /**
     * Set from outside. onLockClick, showTurnOffLockDialog and the overlay-result branch of
     * onActivityResult call it without a null check, so it must be set before the lock control is
     * used.
     */
    private LockStateListener lockStateListener;
    /**
     * Cached copy of the "KEY_LOCK_SCREEN" preference, read again by onLockClick and
     * updateLockIcon before each use.
     */
    private boolean lockScreenOn;
    public void setLockStateListener(LockStateListener lockStateListener) {
        this.lockStateListener = lockStateListener;
    }
    /**
     * onCreate assigns the running activity here, so callers that go through getInstance after
     * creation get that activity.
     */
    public static MainActivity instance;
    public static MainActivity getInstance() {
        if (instance == null) {
            instance = new MainActivity();
        }
        return instance;
    }
    /**
     * Mirrors the lock state from the drawer onto the home lock icon; the tag is not used here.
     */
    @Override
    public void onLockStateChanged(boolean isChecked, String tag) {
        if (isChecked) {
            lockIcon.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockIcon.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    /*
     * LOADING
     * */
    private ProgressDialog progressDialog;

    /**
     * Built by showExitDialog and dismissed by confirmExit before the delayed finish.
     */
    private AlertDialog exitDialog;//Dialog exit app
    /**
     * Copy of the "KEY_CURRENT_LOCATION" preference. It is read again in initViews,
     * initAddressList and at the start of onActivityResult, because the location picker can change
     * it.
     */
    private boolean currentLocationEnabled;
    /**
     * Static and found in initViews. Receivers, the auto-start callback and showNetworkError check
     * it for null because they can run before or outside that setup.
     */
    public static NavigationDrawerFragment navigationDrawerFragment;
    private Toolbar toolbar;
    private LinearLayout locationLayout;
    private RelativeLayout optionHomeLayout;
    private LinearLayout titleToolbarLayout;
    private ImageView locationIcon;
    private ImageView giftIcon;
    private TextView titleText;
    /**
     * Last title actually shown. handleBack and openNavigationDrawer restore it after a pushed
     * screen is popped.
     */
    private String currentTitle;
    /**
     * News overlay-permission dialog. showNewsPermissionDialog checks it so that no second copy
     * opens while one is showing.
     */
    private MaterialDialog materialDialog;
    /**
     * Built at most once. It is never reset to null, so later showProVersionDialog calls on the
     * same activity show nothing.
     */
    private MaterialDialog proDialog;
    private CustomViewPager pager;
    /**
     * These three list fragments exist only while a pushed screen holds them. refreshViews
     * null-checks them and handleBack clears them after popping.
     */
    public HourlyListFragment hourlyListFragment;
    public DailyListFragment dailyListFragment;
    public HourlyWeatherFragment hourlyWeatherFragment;

    private ConnectivityManager connectivityManager;
    private AlertDialog alertDialog;
    private InterstitialAd interstitialAd;

    /**
     * Responses tagged CURRENT_LOCATION_IP are handled in onRequestSuccess and onRequestFailure.
     * isRequesting() stops requestLocationIp from starting a second lookup.
     */
    private IpLocationHelper ipLocationHelper;

    /**
     * Read from the launch intent in initViews. Page selection by this name is retried after a
     * delay, after reloads and after IP detection.
     */
    private String widgetAddress;
    /**
     * Cleared when the user taps the location icon, so a later detection result no longer jumps to
     * the widget's address.
     */
    private boolean openedFromWidget;
    /**
     * Null until setupViewPager first succeeds. Receivers and result handlers either create it or
     * call notifyDataSetChanged depending on that.
     */
    private WeatherPagerAdapter pagerAdapter;
    private ImageView homeBackground;
    private VideoBackgroundPlayer videoBackground;
    private RelativeLayout videoContainer;
    private WeatherPageListener pageChangeListener;
    private CirclePageIndicator pageIndicator;
    /**
     * With the live background off it holds a drawable resource id, and zero means "use bg1". With
     * it on, applyBackground stores a color here and the code passes it to setBackgroundColor.
     */
    private int backgroundRes;
    /**
     * Set only by showNetworkError and never cleared here. While true, handleBack skips the exit
     * prompt and openRadar passes it as HIDE_RATE.
     */
    public boolean networkUnavailable = false;
    /** One-shot: the drawer turns daily news off once without the confirm dialog. */
    public boolean turnOffNewsWithoutConfirm = false;
    /** Action that the drawer's swipe hint runs through ActionHelper.performAction. */
    public int pendingAction;

    /**
     * Shown or hidden by updateDarkBackground according to "KEY_DARK_BACKGROUND_ENABLE".
     */
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;

    /**
     * Hidden in initViews and shown only by checkAutoStartManager when the helper allows a warning
     * icon.
     */
    @BindView(R.id.iv_warning_auto_start_manager)
    AppCompatImageView ivWarningAutoStartManager;

    /**
     * Opens the helper's auto-start dialog; autoStartCallback runs when the user answers it.
     */
    @OnClick(R.id.iv_warning_auto_start_manager)
    void showDialogAutoStartManager() {
        ActionHelper.showAutoStartDialog(getContext(), autoStartCallback);
    }

    /*
     * Callback of the auto start manager dialog
     */
    public MaterialDialog.SingleButtonCallback autoStartCallback = new MaterialDialog.SingleButtonCallback() {
        // Whatever the button, hides the warning icon and lets the drawer drop its auto-start
        // entry.
        @Override
        public void onClick(final MaterialDialog dialog, final DialogAction which) {
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.hideAutoStartManagerIfUnused();
            }
        }
    };

    /**
     * Each ad kind keeps its own counter from 0 to 2. It is reset to 0 on a successful load and
     * again once both retries have failed.
     */
    private int bannerRetryCount = 0;
    private int interstitialRetryCount = 0;
    /**
     * Counts returns from pushed screens. showInterstitialIfDue uses it to pick the 1st, 4th, 7th,
     * and so on.
     */
    private int interstitialShowCount = 0;
    /**
     * Set only when showInterstitialIfDue shows the ad. After that, showExitAd goes straight to
     * the exit dialog.
     */
    public volatile boolean interstitialShown = false;
    /**
     * Set by onSplashFinished when it hands the splash over to the ad. It is consumed once in the
     * listener's onAdOpened() callback, which then runs initLocationFlow.
     */
    private volatile boolean waitingForAd = false;

    /**
     * Loading overlay shown during the splash. handleBack ignores back presses while it is
     * visible, and it is hidden when the splash hands over.
     */
    @BindView(R.id.progress_loading)
    FrameLayout mProgressLoading;
    private View splashView;
    /**
     * exitCheckRunnable sets this to null after a confirmed exit, which is why onDestroy
     * null-checks it.
     */
    private Handler exitCheckHandler = new Handler();
    private CountDownTimer splashTimer;

    /**
     * Base splash length. Non-pro builds add 5000 ms on top while waiting for the interstitial.
     */
    private static int splashDelayMs = 2000;

    /**
     * Shared with the pager adapter and WeatherPageListener, and moveAdToEnd keeps the
     * advertisement entry last. Most loaders refill it in place; reloadAddresses swaps in a new
     * list just before creating a new adapter.
     */
    private ArrayList<Address> addressList = new ArrayList<Address>();

    /**
     * True between onStop and onResume. onSplashFinished does not show the interstitial while it
     * is set.
     */
    public volatile boolean stopped = false;
    /**
     * Cleared first in onDestroy. The IP-lookup callbacks check it so they do not touch views
     * after the activity is gone.
     */
    public volatile boolean activityAlive = true;//Biến dùng để check activity có bị finish hay chưa
    /**
     * Marks that the interstitial was opened from the exit path. It is consumed in the listener's
     * onAdClosed() callback.
     */
    private volatile boolean exitAdPending = false;

    /**
     * Posted 3 s after each title change. It switches the title from end-ellipsis to a marquee
     * that repeats without limit, since -1 means forever for TextView.
     */
    Runnable marqueeRunnable = new Runnable() {
        @Override
        public void run() {
            MainActivity.this.titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            MainActivity.this.titleText.setMarqueeRepeatLimit(-1);
            MainActivity.this.titleText.setSingleLine(true);
            MainActivity.this.titleText.setFocusable(true);
        }
    };
    /**
     * Created lazily by startTitleMarquee and reused, so removeCallbacks can cancel a pending
     * marquee switch.
     */
    Handler titleHandler;
    /**
     * Loaded from "KEY_FIRT_SETTINGS". While true, the first time GPS is found off the settings
     * dialog is shown and the flag is saved as false.
     */
    private boolean firstSettings = false;
    /**
     * Set by the location icon. A successful detection then jumps the pager to position 1;
     * declining the GPS or permission prompts clears it.
     */
    private boolean selectCurrentLocationPage = false;
    /**
     * Set from the "OPEN_APP_SETTINGS" extra. It opens the drawer shortly after the location flow
     * and stops scheduleBannerLoad from running the pro prompt.
     */
    public boolean openAppSettings = false;

    /**
     * Gift ad failures reload up to three times before this resets to 0.
     */
    private int giftRetryCount = 0;

    //EXIT BANNER ADS
    private int exitBannerRetryCount = 0;

    /**
     * Set by localeReceiver and checked in onRestoreInstanceState to restart the task in the new
     * language.
     */
    public volatile boolean localeChanged = false;
    /**
     * Zero until applyBackground picks a video. updateBackground and openNavigationDrawer replay
     * it.
     */
    private int videoBackgroundRes = 0;
    /**
     * Last iconText applied with the live background. It lets applyBackground skip changeVideo
     * when the same key comes again.
     */
    private String currentBackgroundKey = null;
    /**
     * Polls every 100 ms after the exit prompt opens, and keeps re-posting itself until the exit
     * flag is set or onDestroy() removes it. The flag is cleared before finishing so that the next
     * launch does not close at once. The handler and this runnable are then set to null.
     */
    private Runnable exitCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (com.obralix.lib.LibManager.isExitConfirmed()) {
                com.obralix.lib.LibManager.setExitConfirmed(false);
                MainActivity.this.exitCheckHandler.removeCallbacks(MainActivity.this.exitCheckRunnable);
                MainActivity.this.exitCheckRunnable = null;
                MainActivity.this.exitCheckHandler = null;
                MainActivity.this.finish();
            } else {
                MainActivity.this.exitCheckHandler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Two kinds of broadcast arrive here: one carrying DETECT_LOCATION asks for an IP lookup, and
     * any other reloads the stored addresses into the pager.
     */
    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("DETECT_LOCATION")) {
                requestLocationIp(true);
            } else {
                dismissProgressDialog();
                // The stored list is copied into the shared addressList in place, so an existing
                // adapter sees the change after notifyDataSetChanged.
                List<Address> addressList = ApplicationModules.getAddressList(context);
                MainActivity.this.addressList.clear();
                MainActivity.this.addressList.addAll(addressList);
                moveAdToEnd(MainActivity.this.addressList);

                if (pagerAdapter == null) {
                    MainActivity.this.setupViewPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }

                // Pager positions are list index plus one, as selectAddressByName uses, so
                // position 1 is the first address. The jump needs one real entry besides the
                // advertisement entry.
                if (pager != null && MainActivity.this.addressList.size() >= 2 && selectCurrentLocationPage) {
                    pager.setCurrentItem(1);
                }
                // Loads page 1 whether it was just selected or was already current, so the first
                // address's data follows the refreshed list.
                if (pager.getCurrentItem() == 1) {
                    pagerAdapter.loadPage(1);
                }
            }
        }
    };

    /**
     * Only records the change. The restart itself happens in onRestoreInstanceState.
     */
    private BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            localeChanged = true;
        }
    };
    /**
     * On each connectivity change it works out the current state again rather than trusting the
     * intent, and swallows any failure in the handling.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = false;
            try {
                connected = WeatherUtils.isNetworkConnected(MainActivity.this);
            } catch (Exception e) {
                connected = false;
            }
            try {
                if (connected) {
                    // Closes the no-network dialog from showNoNetworkDialog once the connection is
                    // back.
                    if ((alertDialog != null) && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    boolean currentLocation = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", MainActivity.this);
                    Address currentAddress = ApplicationModules.getCurrentAddress(getContext());
                    // When current location is enabled but no current address is stored, a new IP
                    // lookup is started; in every other case the whole list is rebuilt through
                    // reloadAddresses.
                    if (currentAddress == null && currentLocation) {
                        //recall location IP when load data wrong
                        requestLocationIp(true);
                    } else {
                        reloadAddresses();
                    }
                } else {
                    // Offline: drops any progress dialog so the user is not left waiting, then
                    // shows a toast.
                    dismissProgressDialog();
                    Toast.makeText(getContext(), getContext().getString(R.string.network_not_found), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
            }
        }
    };
    /**
     * Re-syncs the home lock icon and the drawer's lock item with the "KEY_LOCK_SCREEN" preference
     * after the unlock broadcast.
     */
    private BroadcastReceiver unlockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context)) {
                lockIcon.setImageResource(R.drawable.ic_lock_home);
            } else {
                lockIcon.setImageResource(R.drawable.ic_unlock_home);
            }
            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.updateLockScreenState();
            }
        }
    };

    /**
     * ACTION_TIME_TICK arrives once a minute to registered receivers and drives the date/time
     * refresher.
     */
    public BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AdsUnitIds.DateTimeRefresher.refresh();
        }
    };
    private int bannerPageRetryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved-state bundle is not handed to the superclass, so whatever it would restore
        // from the bundle is skipped.
        super.onCreate(null);
        setContentView(R.layout.activity_home);
        // Binding must follow setContentView. initViews, checkAutoStartManager and
        // startSplashCountdown use the bound views.
        ButterKnife.bind(this);

        com.obralix.lib.LibManager.language = LanguagePrefs.getLocale(getResources()).getLanguage();
        BaseApplication.mainActivityAlive = true;
        UtilsLib.preventCrashError(this);
        ipLocationHelper = new IpLocationHelper(this);
        firstSettings = PreferenceHelper.getBooleanSPR("KEY_FIRT_SETTINGS", this);

        // All five receivers registered here are unregistered in onDestroy.
        registerReceiver(connectivityReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(localeReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
        registerReceiver(locationReceiver, new IntentFilter("com.live.weather.widget.alert.weatherBROADCAST_LOCATION_SERVICE_ACTION"));
        registerReceiver(unlockReceiver, new IntentFilter("com.live.weather.widget.alert.weather.unlock"));
        registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));

        instance = this;

        connectivityManager = (ConnectivityManager)this.getSystemService(CONNECTIVITY_SERVICE);

        // initViews must run before checkAutoStartManager and startSplashCountdown, because they
        // use views and the drawer fragment that initViews looks up.
        initViews();
        checkAutoStartManager();

        // The interstitial request is made before the countdown starts. With ads off or no network
        // the field stays null, and the countdown's first tick ends the splash.
        new Thread(() -> loadInterstitialAds()).run();

        startSplashCountdown();
        handleWidgetSettingsIntent();
        loadCitiesInBackground();
        // Library setup and the three banner loads wait 2 s after creation.
        new Handler().postDelayed(() -> initLibAndLoadAds(), 2000);
        scheduleDataCleanup();

        EventBus.getDefault().register(this);

        // With no connection at start, showNetworkError marks the network unavailable, which hides
        // rate views and the exit prompt.
        if (!UtilsLib.isNetworkConnect(this)) {
            showNetworkError();
        }
    }

    private void loadInterstitialAds() {
        loadInterstitialAd(getString(R.string.interstitial_open_app));
    }

    private void initLibAndLoadAds() {
        initLib();
        loadAds();
    }

    /**
     * Delivered on the main thread. Each of the four event kinds maps to one action, and any other
     * event is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(Event event) {
        if (event == Event.DARK_BACKGROUND_ENABLE) {
            updateDarkBackground();
        } else if (event == Event.RECREATE_APP) {
            recreate();
        } else if (event == Event.OPEN_NAV_MENU) {
            openNavigationDrawer();
        } else if (event == Event.CHECK_AUTO_START_MANAGER) {
            checkAutoStartManager();
        }
    }

    public void checkAutoStartManager() {
        // When none of the four background features is enabled, the auto-start warning is
        // pointless, so it is hidden both on the home screen and in the drawer.
        if (!WeatherUtils.isOngoingNotificationEnabled(getContext()) && !WeatherUtils.isLockScreenEnabled(getContext())
                && !WeatherUtils.isDailyNotificationEnabled(getContext())
                && !WeatherUtils.isWeatherAlertEnabled(getContext())) {
            DebugLog.loge("RETURN when do not any background running function have enabled");
            if (ivWarningAutoStartManager != null) {
                ivWarningAutoStartManager.setVisibility(View.GONE);
            }

            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.hideAutoStartManagerIfUnused();
            }
            return;
        }

        // An icon already showing is left as it is, so the checks below do not run again.
        if (ivWarningAutoStartManager != null
                && ivWarningAutoStartManager.getVisibility() == View.VISIBLE) {
            return;
        }

        if (ActionHelper.shouldShowEnableAutoStart(getContext())) {
            DebugLog.loge("shouldShowEnableAutoStart");
            // The helper decides between the home icon and, when the icon may not be shown, an
            // entry in the drawer.
            if (ActionHelper.canShowWarningIcon(getContext())) {
                ivWarningAutoStartManager.setVisibility(View.VISIBLE);
            } else {
                if (navigationDrawerFragment != null) {
                    navigationDrawerFragment.showAutoStartManager();
                }
            }
        } else {
            ivWarningAutoStartManager.setVisibility(View.GONE);
            if (navigationDrawerFragment != null) {
                navigationDrawerFragment.hideAutoStartManagerIfUnused();
            }
        }
    }

    /** A drawer toggle changed a background feature, so the auto-start warning is checked again. */
    public void onSettingsChanged() {
        checkAutoStartManager();
    }

    /**
     * Runs once the splash hands over. Location work needs a connection, but lock-screen sync, the
     * settings intent, the pro prompt and the news dialog run either way.
     */
    private void initLocationFlow() {
        if (WeatherUtils.isNetworkConnected(this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                if (!isGpsEnabled()) {
                    // Example: with the permission granted, GPS off and firstSettings true, the
                    // dialog shows and the flag is saved as false. On the next launch with GPS
                    // still off, the service starts directly.
                    if (firstSettings) {
                        firstSettings = false;
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", firstSettings, getContext());
                        showGpsSettingsDialog();
                    } else {
                        startLocationService();
                    }
                } else {
                    startLocationService();
                }
            } else {
                // Without the location permission, it asks for it; the answer is handled in
                // onRequestPermissionsResult.
                RuntimePermissions.requestLocationPermission(getContext());
            }
        }
        updateLockScreenService();
        checkAppSettingsIntent();
        scheduleBannerLoad();
        showNewsPermissionDialog(true);
    }

    /**
     * When an ad is shown, initLocationFlow and hiding of the overlay are deferred to the
     * interstitial listener's onAdOpened() through waitingForAd. Otherwise they run here. While the
     * activity is stopped the ad is never shown.
     */
    private void onSplashFinished() {
        if (!stopped && interstitialAd != null && interstitialAd.isLoaded()) {
            waitingForAd = true;
            interstitialAd.show();
        } else {
            initLocationFlow();
            mProgressLoading.setVisibility(View.GONE);
        }
        // Hidden in both branches. In the ad branch the loading overlay stays until onAdOpened
        // hides it.
        splashView.setVisibility(View.GONE);
    }

    private void startSplashCountdown() {
        splashView.setVisibility(View.VISIBLE);
        mProgressLoading.setVisibility(View.VISIBLE);

        final long delay = splashDelayMs;
        // Total length is 2000 ms for pro builds and 7000 ms otherwise, with a tick every 100 ms.
        long proDelay = AppConfig.isProVersion ? 0 : 5000;
        final long totalDelay = delay + proDelay;

        splashTimer = new CountDownTimer(totalDelay, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ends early on the first 100 ms tick if no ad object was created, for example
                // when ads are off or there is no network. It also ends early once the ad passes
                // its isLoaded() check while the app is visible. cancel() comes first so that onFinish
                // does not run onSplashFinished a second time.
                if (interstitialAd == null ||
                        (interstitialAd != null && interstitialAd.isLoaded() && BaseApplication.isAppVisible())) {
                    splashTimer.cancel();
                    onSplashFinished();
                } else if (totalDelay - millisUntilFinished >= delay) {
                    splashView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                // Reached only when no tick ended the countdown early. onSplashFinished then shows
                // the ad only if it has loaded and the activity is not stopped.
                onSplashFinished();
            }
        };
        splashTimer.start();
    }

    public void handleWidgetSettingsIntent() {
        if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey("OPEN_WIDGET_SETTINGS")) {
            Intent intent = new Intent(getContext(), AppWidgetSettingActivity.class);
            startActivity(intent);
            // The extra is removed so that a later check of the same intent does not open widget
            // settings again.
            getIntent().removeExtra("OPEN_WIDGET_SETTINGS");
        }
    }

    public void checkAppSettingsIntent() {
        if ((getIntent().getExtras() != null) && getIntent().getExtras().containsKey("OPEN_APP_SETTINGS")) {
            // The extra stays on the intent and the flag stays set. scheduleBannerLoad therefore
            // keeps skipping the pro prompt for this activity.
            openAppSettings = true;
        }
        // The 200 ms delay lets the layout settle before the drawer is opened.
        new Handler().postDelayed(() -> openSettingsIfRequested(), 200);
    }

    private void openSettingsIfRequested() {
        if (openAppSettings) {
            openNavigationDrawer();
        }
    }

    /**
     * If the interstitial is ready and has not been shown yet, the exit dialog is deferred.
     * exitAdPending makes the listener's onAdClosed() callback open it after the ad.
     */
    public void showExitAd() {
        if (interstitialAd != null && interstitialAd.isLoaded() && !interstitialShown) {
            exitAdPending = true;
            interstitialAd.show();
        } else {
            showExitDialog();
        }
    }

    private void incrementOverlayCancelCount() {
        // Persistent count of cancels on the news overlay dialog, read by shouldSkipOverlayPrompt.
        int currentCount = SharedPreference.getInt(this, "com.live.weather.widget.alert.weatherCOUNT_CANCEL_OVERLAY_PERMISSION", 0).intValue();
        SharedPreference.setInt(this, "com.live.weather.widget.alert.weatherCOUNT_CANCEL_OVERLAY_PERMISSION", currentCount + 1);
    }

    private boolean shouldSkipOverlayPrompt() {
        // True after two cancels. For example, a count of 2 stops the first-time prompt.
        return SharedPreference.getInt(this, "com.live.weather.widget.alert.weatherCOUNT_CANCEL_OVERLAY_PERMISSION", 0).intValue() >= 2;
    }

    public void showNewsPermissionDialog(boolean firstTime) {
        // No dialog when daily news is off, the overlay permission is already granted, or the
        // dialog is already showing.
        if (!DailyNewsPrefs.isEnabled(getContext())) return;
        if (WeatherUtils.canDrawOverlays(this)) return;
        if ((materialDialog != null) && materialDialog.isShowing()) return;

        // After two cancels, a first-time call turns daily news off instead of asking again. Calls
        // with firstTime false still show the dialog.
        if (shouldSkipOverlayPrompt() && firstTime) {
            DailyNewsPrefs.setEnabled(getContext(), false);
            return;
        }

        materialDialog = new MaterialDialog.Builder(getContext())
                .title(R.string.lbl_today_weather_news)
                .content(R.string.lbl_description_today_weather_news_permission)
                .negativeText(R.string.button_cancel)
                .onNegative((dialog, which) -> onNewsPermissionCancel(dialog, which))
                .positiveText(R.string.lbl_grant)
                .onPositive((dialog, which) -> onNewsPermissionGrant(dialog, which))
                .build();
        materialDialog.show();
    }

    private void onNewsPermissionCancel(MaterialDialog dialog, DialogAction which) {
        incrementOverlayCancelCount();
    }

    private void onNewsPermissionGrant(MaterialDialog dialog, DialogAction which) {
        RuntimePermissions.requestOverlayPermission(this);
    }

    private void loadInterstitialAd(String adsId) {
        // Returns without creating an ad when ads are disabled or offline, so interstitialAd keeps
        // its previous value, which is null at start.
        if (!AppConfig.adsEnabled || !UtilsLib.isNetworkConnect(this.getContext())) return;
        this.interstitialAd = AdsBannerHelper.createInterstitialAd(getContext(), adsId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // With retries off the field becomes null at once, which also lets the splash tick
                // end early.
                if (!WeatherUtils.isAdsRetryEnabled()) {
                    interstitialAd = null;
                } else {
                    DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadInterstitialOPA: " + interstitialRetryCount + "\n---");
                    // Example: the first failure sets the count to 1 and loads retry_1, and the
                    // second sets it to 2 and loads retry_2. A third failure nulls the ad and
                    // resets the count to 0.
                    if (interstitialRetryCount < 2) {
                        interstitialRetryCount++;
                        if (interstitialRetryCount == 1) {
                            loadInterstitialAd(getString(R.string.interstitial_open_app_retry_1));
                        } else if (interstitialRetryCount == 2) {
                            loadInterstitialAd(getString(R.string.interstitial_open_app_retry_2));
                        }
                    } else {
                        interstitialAd = null;
                        interstitialRetryCount = 0;
                    }
                }
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Acts only for the exit path. Closing an ad opened from the splash or from back
                // navigation does nothing here.
                if (exitAdPending) {
                    exitAdPending = false;
                    showExitDialog();
                }
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Acts only for the splash path. The overlay is hidden and the location flow
                // starts while the ad is on screen.
                if (waitingForAd) {
                    waitingForAd = false;
                    mProgressLoading.setVisibility(View.GONE);
                    initLocationFlow();
                }
            }
        });
    }

    private void scheduleDataCleanup() {
        // Old hourly data is cleared 3 s after creation, off the startup path.
        new Handler().postDelayed(this::clearOldHourlyWeather, 3000);
    }

    private void clearOldHourlyWeather() {
        ApplicationModules.getInstance().clearOldDataOfHourlyWeather(getContext());
    }

    private void scheduleBannerLoad() {
        // Despite its name this schedules the pro-version prompt, skipped for pro builds and when
        // the app was opened for settings.
        if (AppConfig.isProVersion || openAppSettings) return;
        new Handler().postDelayed(this::checkProVersionPrompt, 500);
    }

    private void checkProVersionPrompt() {
        // Once any button that sets the disable flag is pressed, the prompt never runs again.
        if (SharedPreference.getBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", false)) return;

        int promptCount = SharedPreference.getInt(getContext(), "GET_PRO_APP_VERSION", 0).intValue() + 1;
        SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", promptCount);

        // Example: the counter reads 3 on the third launch, shows the dialog and is set to 5. The
        // next launches reach 6 to 9 silently and show it again at 10, 15, 20.
        if (promptCount > 0 && (promptCount == 3 || promptCount % 5 == 0)) {
            if (promptCount == 3) {
                SharedPreference.setInt(getContext(), "GET_PRO_APP_VERSION", 5);
            }
            showProVersionDialog();
        }
    }

    public void showProVersionDialog() {
        if (proDialog == null) {
            // Positive and neutral both save the disable flag. The negative button has no handler,
            // so after it the launch count keeps going.
            proDialog = new MaterialDialog.Builder(this)
                    .content(R.string.lbl_get_pro_version_title)
                    .neutralText(getString(R.string.lbl_later))
                    .positiveText(getString(R.string.lbl_ok))
                    .onPositive((dialog, which) -> onProVersionAccept(dialog, which))
                    .negativeText(getString(R.string.lbl_no_thanks))
                    .onNeutral((dialog, which) -> onProVersionDecline(dialog, which))
                    .build();
            try {
                // Showing can throw if the window is no longer valid, so the exception is printed
                // and the prompt is skipped.
                proDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void onProVersionAccept(MaterialDialog dialog, DialogAction which) {
        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
        AppLinks.openProVersion(getContext());
    }

    private void onProVersionDecline(MaterialDialog dialog, DialogAction action) {
        SharedPreference.setBoolean(getContext(), "GET_PRO_APP_VERSION_DISABLE", true);
    }

    public boolean startLocationService() {
        // The low-accuracy dialog appears only when the GPS provider is on but the location mode
        // is not high accuracy. The service is started in every case and true is returned.
        if (!isLocationModeOn()) {
            if (isGpsEnabled()) {
                showGpsLowAccuracyDialog();
            }
        }
        Intent intent = new Intent(this, LocationService.class);
        startService(intent);
        return true;
    }

    public boolean isLocationModeOn() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)) {
            int locationMode = 0;
            try {
                // A missing setting leaves locationMode at 0, which equals LOCATION_MODE_OFF, so
                // the result is false.
                locationMode = android.provider.Settings.Secure.getInt(this.getContext().getContentResolver(), android.provider.Settings.Secure.LOCATION_MODE);
            } catch (android.provider.Settings.SettingNotFoundException ex) {
                ex.printStackTrace();
            }
            // Only high-accuracy mode counts as on, since the equality already excludes OFF.
            // Battery-saving and device-only modes return false.
            return (locationMode != android.provider.Settings.Secure.LOCATION_MODE_OFF
                    && locationMode == android.provider.Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        } else {
            String locationProviders = android.provider.Settings.Secure.getString(this.getContext().getContentResolver(), android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            // Below KitKat any non-empty list of allowed providers counts as on.
            return (!TextUtils.isEmpty(locationProviders));
        }
    }

    private void showGpsLowAccuracyDialog() {
        // Not cancelable, so the user must pick. Cancel drops the pending page jump and the
        // progress dialog; Settings opens location settings with code 116.
        new MaterialDialog.Builder(this.getContext())
                .content(R.string.lbl_alert_gps_low_accuracy_mode)
                .cancelable(false)
                .negativeText(R.string.button_cancel)
                .onNegative((dialog, which) -> onGpsDialogCancel(dialog, which))
                .positiveText(R.string.settings)
                .onPositive((dialog, which) -> openLocationSettings(dialog, which))
                .build().show();
    }

    private void onGpsDialogCancel(MaterialDialog dialog, DialogAction action) {
        selectCurrentLocationPage = false;
        dismissProgressDialog();
    }

    private void openLocationSettings(MaterialDialog dialog, DialogAction action) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The 116 result is handled in onActivityResult: GPS on starts the service, otherwise an
        // IP lookup runs.
        startActivityForResult(intent, 116);
    }

    /**
     * Each target is null-checked, because the adapter or the list fragments may not exist yet or
     * may already have been popped.
     */
    private void refreshViews() {
        if (pagerAdapter != null && pager != null) {
            pagerAdapter.refreshPage(pager.getCurrentItem());
        }
        if (dailyListFragment != null) {
            dailyListFragment.refreshData();
        }
        if (hourlyListFragment != null) {
            hourlyListFragment.refreshData();
        }
        if (hourlyWeatherFragment != null) {
            hourlyWeatherFragment.refreshData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // videoBackground is created in initViews only when the live background is on, so resume
        // and pause are guarded by the same check.
        if (WeatherUtils.isLiveBackgroundEnabled()) {
            videoBackground.resume();
        }
        // Cleared before the rest of resume, so a splash that ends after this may show its ad
        // again.
        stopped = false;
        BaseApplication.activityResumed();
        updateLockIcon();
        refreshViews();
        if (pagerAdapter != null) {
            pagerAdapter.resumePage(pager.getCurrentItem());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.activityPaused();
        if (WeatherUtils.isLiveBackgroundEnabled()) {
            videoBackground.pause();
        }
    }

    @Override
    protected void onStop() {
        // Set before super so that a splash ending during the stop does not show the interstitial.
        stopped = true;
        WeatherUtils.setKeyboardVisible(MainActivity.this, false);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        activityAlive = false;
        // Matches the five registerReceiver calls in onCreate.
        unregisterReceiver(locationReceiver);
        unregisterReceiver(localeReceiver);
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(unlockReceiver);
        unregisterReceiver(timeTickReceiver);
        EventBus.getDefault().unregister(this);
        BaseApplication.mainActivityAlive = false;
        // After a confirmed exit the handler has already been set to null, hence the check.
        // Otherwise pending polls are removed.
        if (exitCheckHandler != null) exitCheckHandler.removeCallbacks(exitCheckRunnable);
        // Cancelling stops onFinish from calling onSplashFinished on a destroyed activity.
        if (splashTimer != null) splashTimer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // super is not called, so the framework's default view-state restore is skipped. After a
        // locale change the activity starts again in a fresh task and this one finishes.
        if (localeChanged) {
            Intent restartIntent = new Intent(this, MainActivity.class);
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(restartIntent);
            finish();
        }
    }

    private void loadAds() {
        if (!AppConfig.adsEnabled) return;
        // Returns at once when ads are disabled. Otherwise the three banner kinds are requested
        // one after another.
        new Thread(() -> loadBannerAdsOnThread()).run();
        new Thread(() -> loadBannerPageAdOnThread()).run();
        new Thread(() -> loadExitBannerAdOnThread()).run();
    }

    private void loadBannerAdsOnThread() {
        loadBannerAds(getContext().getResources().getString(R.string.banner_ads));
    }

    private void loadBannerPageAdOnThread() {
        loadBannerPageAds(getString(R.string.banner_medium_ads_page));
    }

    private void loadExitBannerAdOnThread() {
        loadExitBannerAds(getString(R.string.banner_medium_exit_dialog));
    }

    private void loadBannerAds(String adsId) {
        // The banner view is a static shared through AdsUnitIds, and each retry replaces it with a
        // new view.
        AdsUnitIds.bannerAdView = AdsBannerHelper.createBannerAd(getContext(), adsId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (AdsUnitIds.bannerAdView != null) {
                    AdsUnitIds.bannerAdView.setVisibility(View.GONE);
                }
                if (!WeatherUtils.isAdsRetryEnabled()) return;
                DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAds: " + bannerRetryCount + "\n---");
                if (bannerRetryCount < 2) {
                    // The failed view is detached from its parent before the retry, so the
                    // replacement is the only one that can be placed.
                    if (AdsUnitIds.bannerAdView != null && AdsUnitIds.bannerAdView.getParent() != null) {
                        ((ViewGroup) AdsUnitIds.bannerAdView.getParent()).removeView(AdsUnitIds.bannerAdView);
                    }
                    bannerRetryCount++;
                    if (bannerRetryCount == 1) {
                        loadBannerAds(getString(R.string.banner_ads_retry_1));
                    } else if (bannerRetryCount == 2) {
                        loadBannerAds(getString(R.string.banner_ads_retry_2));
                    }
                } else {
                    bannerRetryCount = 0;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Success resets the retry count. refreshViews then asks the current page and any
                // open list fragments to refresh.
                bannerRetryCount = 0;
                AdsUnitIds.bannerAdView.setVisibility(View.VISIBLE);
                refreshViews();
            }
        });
    }

    private void loadBannerPageAds(String adsId) {
        // Same retry pattern as loadBannerAds, with its own counter and the medium page unit ids.
        AdsUnitIds.bannerPageAdView = AdsBannerHelper.createMediumBannerAd(getContext(), adsId, new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdsUnitIds.bannerPageAdView.setVisibility(View.GONE);
                if (!WeatherUtils.isAdsRetryEnabled()) return;
                DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerAdsPage: " + bannerPageRetryCount + "\n---");
                if (bannerPageRetryCount < 2) {
                    if (AdsUnitIds.bannerPageAdView != null && AdsUnitIds.bannerPageAdView.getParent() != null) {
                        ((ViewGroup) AdsUnitIds.bannerPageAdView.getParent()).removeView(AdsUnitIds.bannerPageAdView);
                    }
                    MainActivity.this.bannerPageRetryCount++;
                    if (MainActivity.this.bannerPageRetryCount == 1) {
                        loadBannerPageAds(getString(R.string.banner_medium_ads_page_retry_1));
                    } else if (MainActivity.this.bannerPageRetryCount == 2) {
                        loadBannerPageAds(getString(R.string.banner_medium_ads_page_retry_2));
                    }
                } else {
                    MainActivity.this.bannerPageRetryCount = 0;
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerPageRetryCount = 0;
                AdsUnitIds.bannerPageAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The exit banner is attached later by showExitDialog. The same three-step retry applies, with
     * its own counter.
     */
    private void loadExitBannerAds(String adsId) {
        if (AppConfig.adsEnabled) {
            AdsUnitIds.exitBannerAdView = AdsBannerHelper.createMediumBannerAd(this, adsId, new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (AdsUnitIds.exitBannerAdView != null) {
                        AdsUnitIds.exitBannerAdView.setVisibility(View.VISIBLE);
                    }
                    exitBannerRetryCount = 0;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (AdsUnitIds.exitBannerAdView != null) {
                        AdsUnitIds.exitBannerAdView.setVisibility(View.GONE);
                    }

                    if (!WeatherUtils.isAdsRetryEnabled()) return;
                    DebugLog.loge("\n---\nadsId: " + adsId + "\ntryToReloadBannerDialogQuitApp: " + exitBannerRetryCount + "\n---");
                    if (exitBannerRetryCount < 2) {
                        if (AdsUnitIds.exitBannerAdView != null && AdsUnitIds.exitBannerAdView.getParent() != null) {
                            ((ViewGroup) AdsUnitIds.exitBannerAdView.getParent()).removeView(AdsUnitIds.exitBannerAdView);
                        }

                        exitBannerRetryCount++;
                        if (exitBannerRetryCount == 1) {
                            loadExitBannerAds(getString(R.string.banner_medium_exit_dialog_retry_1));
                        } else if (exitBannerRetryCount == 2) {
                            loadExitBannerAds(getString(R.string.banner_medium_exit_dialog_retry_2));
                        }
                    } else {
                        exitBannerRetryCount = 0;
                    }
                }
            });
        }
    }

    /**
     * The gift icon shows only while an ad is loaded. After the ad is used in its onAdOpened() callback,
     * another one is requested at once.
     */
    private void loadGiftAd() {
        // Hidden until this load completes, so the icon never points at an ad that is not ready.
        giftIcon.setVisibility(View.GONE);
        if (AppConfig.adsEnabled && UtilsLib.isNetworkConnect(this)) {
            AdsUnitIds.giftAd = AdsBannerHelper.createGiftInterstitialAd(getContext());
            AdsUnitIds.giftAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    giftIcon.setVisibility(View.VISIBLE);
                    super.onAdLoaded();
                }

                @Override
                public void onAdOpened() {
                    giftIcon.setVisibility(View.GONE);
                    giftRetryCount = 0;
                    // A fresh request is made as soon as the ad opens, so the next tap can have a
                    // loaded ad.
                    AdsUnitIds.giftAd.loadAd(AdsBannerHelper.buildAdRequest(getContext()));
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    giftIcon.setVisibility(View.GONE);
                    // Example: failures one to three each reload and raise the count to 3. The
                    // fourth failure resets it to 0 without reloading.
                    if (giftRetryCount < 3) {
                        AdsUnitIds.giftAd.loadAd(AdsBannerHelper.buildAdRequest(getContext()));
                        giftRetryCount++;
                    } else {
                        giftRetryCount = 0;
                    }
                }
            });
        }
    }

    public boolean isGpsEnabled() {
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider counts. Network-based location being on still returns false.
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return true;
        }
        return false;
    }


    /**
     * Show dialog to redirect to location settings screen
     */
    private void showGpsSettingsDialog() {
        // Not cancelable. Settings opens location settings with code 116; Cancel falls back to an
        // IP lookup when the user asked for current location, and starts the location service
        // otherwise.
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        // dialog title
        builder.setTitle(R.string.title_gps_settings);
        // dialog content
        builder.setMessage(R.string.msg_gps_settings);
        // Open GPS setting
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 116);
            }
        });

        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (selectCurrentLocationPage) {
                    requestLocationIp(true);
                } else {
                    startService(new Intent(MainActivity.this, LocationService.class));
                }
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        // Showing Alert Message
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1004:
                // An empty result array counts as denied.
                boolean isGranted = grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED);
                if (isGranted) {
                    // Granted with GPS off: the settings dialog opens and "KEY_FIRT_SETTINGS" is
                    // saved false, so initLocationFlow does not show it again.
                    if (!this.isGpsEnabled()) {
                        this.showGpsSettingsDialog();
                        PreferenceHelper.saveBooleanSPR("KEY_FIRT_SETTINGS", false, this.getContext());
                    } else {
                        startLocationService();
                    }
                } else {
                    // Denied: the page jump is dropped and the IP lookup is used instead.
                    selectCurrentLocationPage = false;
                    requestLocationIp(true);
                }
                break;
            case 1010: {
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                // The toast appears only when the user denied but the system still allows asking
                // again. After a permanent denial it stays silent.
                if (!granted && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                    UtilsLib.showToast(this, getString(R.string.lbl_alert_phone_state_permission_denied));
                }
                break;
            }
        }
    }

    /**
     * Open Wifi settings if network connection not found
     */
    public boolean openWifiSettingsIfOffline() {
        // Check network connection is available or not
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns true only when it launched Wi-Fi settings. The 115 result is handled in
        // onActivityResult.
        if (networkInfo == null || !networkInfo.isConnected()) {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivityForResult(intent, 115);
            return true;
        }
        return false;
    }

    private void updateLockScreenService() {
        // Brings the lock-screen service in line with the stored preference at each location-flow
        // start.
        if (PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this)) {
            startLockScreenService();
        } else {
            stopLockScreenService();
        }
    }

    private void startLockScreenService() {
        Intent intent = new Intent(this, ServiceLockScreen.class);
        startService(intent);
    }

    private void stopLockScreenService() {
        Intent intent = new Intent(this, ServiceLockScreen.class);
        stopService(intent);
    }

    private void initLib() {
        // Failures are printed so that initLibAndLoadAds still goes on to load the banners.
        try {
            com.obralix.lib.LibInitializer.init(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * show dialog wait
     */
    private void showProgressDialog(String message) {
        try {
            // Any earlier dialog is dismissed first, so only one is ever referenced. It cannot be
            // cancelled, so it stays until dismissProgressDialog runs on a result path.
            dismissProgressDialog();
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Load address from Database
     */
    private void initAddressList() {
        // Refilled in place and then given its trailing advertisement entry before the pager
        // exists.
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getContext()));
        moveAdToEnd(this.addressList);

        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Offline shows the network dialog. With current location off there is nothing to detect,
        // so both cases stop here.
        if (!WeatherUtils.isNetworkConnected(this) || !currentLocationEnabled) {
            // Check network connection is available or not
            // if there is no network, show network settings dialog
            if (!WeatherUtils.isNetworkConnected(this)) this.showNoNetworkDialog();
            return;
        }
        // when current location has no data
        Address currentAddress = ApplicationModules.getCurrentAddress(getContext());
        // A stored current address without geometry counts as missing and triggers the IP lookup.
        if ((currentAddress == null || currentAddress.getGeometry() == null)) {
            requestLocationIp(true);
        }
    }

    private void requestLocationIp(boolean showDialog) {
        // Skips while a lookup is already running, which prevents stacked progress dialogs. It
        // also needs a connection and the current-location preference.
        if (ipLocationHelper.isRequesting()) return;
        if (WeatherUtils.isNetworkConnected(this) && PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            DebugLog.loge("requestLocationIP");
            if (showDialog) {
                showProgressDialog(getString(R.string.alert_detecting_data));
            }
            ipLocationHelper.requestLocation(getContext());
        }
    }

    /**
     * Show dialog to redirect to Wifi settings screen
     */
    private void showNoNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        // dialog title
        builder.setTitle(R.string.network_not_found);
        // dialog content
        builder.setMessage(R.string.msg_network_setttings);
        // Open network setting
        builder.setPositiveButton(R.string.button_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only opens Wi-Fi settings if still offline when the button is pressed.
                openWifiSettingsIfOffline();
                dialog.dismiss();
            }
        });

        // Cancel setting network
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        // Showing Alert Message
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Set viewpager control Page
     */
    private void setupViewPager() {
        try {
            // Each call builds a new adapter over the current addressList, so callers that
            // replaced or refilled the list call this or notifyDataSetChanged.
            pagerAdapter = new WeatherPagerAdapter(getSupportFragmentManager(), this.addressList);
            pager.setAdapter(pagerAdapter);
            pageIndicator.setViewPager(pager);

            final float density = this.getResources().getDisplayMetrics().density;
            // Radius is 5 dp in pixels. For example, a density of 2.0 gives 10 px.
            pageIndicator.setRadius(density * 5.0F);
            // WeatherPageListener wraps the pager and forwards page selection to the inner
            // listener, which tells the adapter which page to load.
            pageChangeListener = new WeatherPageListener(pager, pagerAdapter, this.addressList);
            pageChangeListener.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (pagerAdapter != null) {
                        pagerAdapter.selectPage(position);
                    }
                }

                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            pageIndicator.setOnPageChangeListener(pageChangeListener);
            // At least one address plus the advertisement entry, so the first address at position
            // 1 is shown.
            if (addressList.size() >= 2) {
                pager.setCurrentItem(1);
            }
            // moveAdToEnd leaves the list non-empty, so index 0 exists. With only the
            // advertisement entry, its label becomes the title.
            setToolbarTitle(addressList.get(0).getFormatted_address());
            // A lone entry is never reached through setCurrentItem(1), so page 0 is loaded
            // directly.
            if (addressList.size() == 1) {
                pagerAdapter.loadPage(0);
            }
            // Each call to this listener's onPageSelected(position) resets the home background to the
            // partly-cloudy color and hides the video; applyBackground restores the page's own
            // background.
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    int color = ContextCompat.getColor(MainActivity.this, R.color.color_bg_partly_cloudy_day);
                    homeBackground.setBackgroundColor(color);
                    videoContainer.clearAnimation();
                    videoContainer.setVisibility(View.GONE);
                }

                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        } catch (Exception e) {
        }
    }

    private void selectAddressByName(String address) {
        if (pager == null) return;
        // The first case-insensitive match wins and maps list index x to pager position x + 1. For
        // example, index 2 selects position 3. No match leaves the page unchanged.
        for (int x = 0; x < addressList.size(); x++) {
            if (addressList.get(x).getFormatted_address().equalsIgnoreCase(address)) {
                pager.setCurrentItem(x + 1);
                break;
            }
        }

    }

    public void reloadAddresses() {
        // A new list object is built before setupViewPager creates a new adapter over it. The
        // widget address is then selected again if the app came from a widget.
        ArrayList<Address> addresses = new ArrayList<>(ApplicationModules.getAddressList(this.getContext()));
        moveAdToEnd(addresses);
        this.addressList = addresses;
        setupViewPager();
        if (openedFromWidget) {
            selectAddressByName(this.widgetAddress);
        }
    }

    private void initViews() {
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);

        // Runs before the views are found. That is why setupViewPager's title call finds no title
        // view on this first pass.
        initAddressList();

        widgetAddress = this.getIntent().getStringExtra("KEY_LOCATION_WIDGET");
        openedFromWidget = this.getIntent().getBooleanExtra("KEY_HAS_WIDGET", false);
        pager = (CustomViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicatorHome);
        setupViewPager();
        // Selecting the widget's address waits 1 s after the adapter is set.
        new Handler().postDelayed(() -> applyWidgetAddress(), 1000);

        splashView = (View) findViewById(R.id.rl_splash);
        locationLayout = (LinearLayout) findViewById(R.id.llLocation);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View drawerView = (View) findViewById(R.id.navigation_drawer);
        optionHomeLayout = (RelativeLayout) findViewById(R.id.rl_option_home);
        titleToolbarLayout = (LinearLayout) findViewById(R.id.llTitleToolbar);
        homeBackground = (ImageView) findViewById(R.id.ivHome);
        locationIcon = (ImageView) findViewById(R.id.ivLocation);
        giftIcon = (ImageView) findViewById(R.id.iv_gift_home);
        lockIcon = (ImageView) findViewById(R.id.iv_lock_home);
        lockHomeLayout = (LinearLayout) findViewById(R.id.ll_lock_home);
        lockHomeText = (TextView) findViewById(R.id.tv_lock_home);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        assert this.toolbar != null;
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        titleText = (TextView) toolbar.findViewById(R.id.tvTitle);
        // Placeholder shown until a later setToolbarTitle call, since the first pager setup ran
        // before this view was found.
        titleText.setText(getString(R.string.txt_advertisement));
        titleText.setSelected(true);
        giftIcon.setVisibility(View.GONE);

        // The video player and its container are created only here, so they stay null when the
        // live background is off.
        if (WeatherUtils.isLiveBackgroundEnabled()) {
            VideoView videoView = (VideoView) findViewById(R.id.videoViewHome);
            videoContainer = (RelativeLayout) findViewById(R.id.rll_video);
            videoBackground = new VideoBackgroundPlayer(videoView, this.getPackageName());
            videoBackground.init();
            int defaultColor = ContextCompat.getColor(this, R.color.color_bg_partly_cloudy_day);
            homeBackground.setBackgroundColor(defaultColor);
            videoContainer.setBackgroundColor(defaultColor);
            videoContainer.setVisibility(View.VISIBLE);
        } else {
            WeatherUtils.loadBackground(this, R.drawable.bg1, homeBackground);
        }

        // Starts hidden; checkAutoStartManager decides afterwards whether it appears.
        ivWarningAutoStartManager.setVisibility(View.GONE);

        // Must be found before setUp below and before checkAutoStartManager or showNetworkError
        // use it.
        navigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer);
        navigationDrawerFragment.setLockStateListener(this);

        // the drawer takes 80% of the screen width
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        assert drawerView != null;
        ViewGroup.LayoutParams params = drawerView.getLayoutParams();
        // The drawer takes 80% of the screen width. For example, 1080 px wide gives 864 px.
        params.width = width * 8 / 10;
        if (currentLocationEnabled) {
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }

        splashView.setVisibility(View.VISIBLE);
        // Set up the drawer.
        navigationDrawerFragment.setUp(R.id.navigation_drawer, drawerLayout, toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        //  disable pager when drawer is open
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerOpened(View v) {
                pager.setClickable(false);
            }

            @Override
            public void onDrawerStateChanged(int status) {
            }

            @Override
            public void onDrawerSlide(View v, float factor) {
            }

            @Override
            public void onDrawerClosed(View v) {
                pager.setClickable(true);
            }
        });

        // openNavigationDrawer pops a pushed screen if there is one; otherwise it toggles the
        // drawer.
        toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));

        titleToolbarLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Taps are ignored while the drawer is open.
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    return;
                }
                // Check network connection is available or not
                if (WeatherUtils.isNetworkConnected(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    // Code 110 opens the location picker. The drawer stays locked closed until the
                    // picker returns RESULT_OK.
                    startActivityForResult(intent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    // if there is no network, show network settings dialog
                    showNoNetworkDialog();
                }
            }
        });
        assert locationLayout != null;
        // The location icon starts detection of the current location and jumps to its page.
        locationIcon.setOnClickListener(view -> onLocationIconClick(view));

        giftIcon.setOnClickListener(view -> onGiftClick(view));


        lockHomeLayout.setOnClickListener(view -> onLockClick(view));

        updateLockIcon();

        updateDarkBackground();
    }

    private void applyWidgetAddress() {
        if (openedFromWidget) {
            selectAddressByName(this.widgetAddress);
        }
    }

    private void onNavigationClick(View v) {
        openNavigationDrawer();
    }

    private void onLocationIconClick(View v) {
        // Widget selection is dropped and the jump to position 1 is requested for when detection
        // succeeds.
        openedFromWidget = false;
        selectCurrentLocationPage = true;
        if (WeatherUtils.isNetworkConnected(MainActivity.this)) {
            if (RuntimePermissions.checkAccessLocationPermission(getContext())) {
                if (isGpsEnabled()) {
                    // The progress dialog stays up until locationReceiver or a failure path
                    // dismisses it.
                    showProgressDialog(getString(R.string.alert_detecting_data));
                    startLocationService();
                } else {
                    showGpsSettingsDialog();
                }
            } else {
                RuntimePermissions.requestLocationPermission(getContext());
            }
        } else {
            this.showNoNetworkDialog();
        }
    }

    private void onGiftClick(View v) {
        if (WeatherUtils.isNetworkConnected(this.getContext())) {
            // Online: show or load the gift ad. Offline: open Wi-Fi settings.
            openGiftOrSettings();
        } else {
            openWifiSettingsIfOffline();
        }
    }

    private void onLockClick(View v) {
        lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this.getContext());
        AdsUnitIds.lockActionPending = false;

        // Turning the lock screen on needs the overlay permission, which is requested when
        // missing. Turning it off goes through a confirmation dialog.
        if (!lockScreenOn) {
            if (WeatherUtils.canDrawOverlays(this)) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, this.getContext());
                lockIcon.setImageResource(R.drawable.ic_lock_home);
                lockStateListener.onLockStateChanged(true, "LOCK_HOME");
                Toast.makeText(this.getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreenService();
                // Enabling a background feature may now require the auto-start warning.
                checkAutoStartManager();
            } else {
                WeatherUtils.requestOverlayPermission(this);
            }
        } else {
            showTurnOffLockDialog();
        }
    }


    public void updateDarkBackground() {
        // The dark overlay follows the "KEY_DARK_BACKGROUND_ENABLE" preference, off by default.
        if (!SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }

    public TextView getLockText() {
        return lockHomeText;
    }

    // swallows clicks on these views
    @OnClick({R.id.progress_loading, R.id.rl_splash})
    void fakeClick() {
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation goes through the same handleBack logic as the back button.
        handleBack();
        return super.onSupportNavigateUp();
    }

    /**
     * Not cancelable. Only "turn off" changes the preference and stops the service; "keep" just
     * closes.
     */
    private void showTurnOffLockDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.txt_off_lock_screen);
        builder.setPositiveButton(getString(R.string.txt_turn_off), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", false, MainActivity.this.getContext());
                lockIcon.setImageResource(R.drawable.ic_unlock_home);
                lockStateListener.onLockStateChanged(false, "LOCK_HOME");
                stopLockScreenService();
                // Disabling a background feature may remove the need for the auto-start warning.
                checkAutoStartManager();
            }
        });
        builder.setNegativeButton(getString(R.string.txt_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void updateLockIcon() {
        // Re-read each time, so the icon matches changes made elsewhere, such as the drawer or the
        // lock screen.
        lockScreenOn = PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", this.getContext());
        if (lockScreenOn) {
            lockIcon.setImageResource(R.drawable.ic_lock_home);
        } else {
            lockIcon.setImageResource(R.drawable.ic_unlock_home);
        }
    }

    public void setLocationLayoutClickable(boolean clickable) {
        // Same effect as setLocationLocked with the opposite flag.
        locationLayout.setClickable(clickable);
        titleToolbarLayout.setClickable(clickable);
    }

    public void setPagerScrollEnabled(boolean enabled) {
        pager.setPagingEnabled(enabled);
    }

    public void setToolbarIcon(Drawable icon) {
        toolbar.setNavigationIcon(icon);
    }

    public void setToolbarTitle(String title) {
        // The first setupViewPager runs before initViews has found the title view.
        if (titleText == null) return;
        titleText.setText(title);
        startTitleMarquee();
        // Stored only once the view exists, so back navigation restores the last title that was
        // actually shown.
        currentTitle = title;
    }

    public void startTitleMarquee() {
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setSingleLine(true);
        titleText.setFocusable(true);
        if (titleHandler == null) {
            titleHandler = new Handler();
        }
        // A pending switch is removed first, so quick title changes restart the 3 s wait instead
        // of stacking runs.
        titleHandler.removeCallbacks(marqueeRunnable);
        titleHandler.postDelayed(marqueeRunnable, 3000);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBackgroundRes(int res) {
        // Hides the home pager, options and location icon for a pushed screen. handleBack and
        // openNavigationDrawer make them visible again.
        homeBackground.setBackgroundResource(res);
        locationIcon.setVisibility(View.GONE);
        pager.setVisibility(View.GONE);
        optionHomeLayout.setVisibility(View.GONE);
    }

    /**
     * Restore the home background, or show the search background.
     *
     * @param isSearched show the search location background instead
     */
    public void updateBackground(boolean isSearched) {
        if (!isSearched) {
            if (!WeatherUtils.isLiveBackgroundEnabled()) {
                // Zero means no weather background has been chosen yet, so bg1 is shown.
                if (backgroundRes != 0) {
                    homeBackground.setBackgroundResource(backgroundRes);
                } else {
                    homeBackground.setBackgroundResource(R.drawable.bg1);
                }
            } else {
                // With the live background on, backgroundRes holds a color, so it goes to
                // setBackgroundColor, and the last chosen video is played again.
                videoBackground.play(videoBackgroundRes);
                videoContainer.setBackgroundColor(backgroundRes);
                homeBackground.setBackgroundColor(backgroundRes);
            }
        } else {
            homeBackground.setBackgroundResource(R.drawable.bg_search_location);
        }
    }

    public void applyBackground(String iconText) {
        if (!WeatherUtils.isLiveBackgroundEnabled()) {
            // With the live background off, the icon text maps directly to an image resource.
            backgroundRes = WeatherUtils.getBackgroundRes(iconText);
            homeBackground.setImageResource(backgroundRes);
        } else {
            LiveBackgroundRes liveRes = WeatherUtils.getLiveBackgroundRes(iconText, this);
            // A null live resource leaves the background as it is.
            if (liveRes != null) {
                // A new key changes the background. DEFAULT_BACKGROUND hides the video and shows
                // the color only; any other key also switches the video.
                if (!TextUtils.equals(currentBackgroundKey, iconText)) {
                    currentBackgroundKey = iconText;

                    if (TextUtils.equals(iconText, "DEFAULT_BACKGROUND")) {
                        backgroundRes = liveRes.getColorBackgroundRes();
                        homeBackground.setBackgroundColor(backgroundRes);
                        videoContainer.setBackgroundColor(backgroundRes);
                        videoContainer.setVisibility(View.GONE);
                    } else {
                        backgroundRes = liveRes.getColorBackgroundRes();
                        homeBackground.setBackgroundColor(backgroundRes);
                        videoContainer.setBackgroundColor(backgroundRes);
                        videoContainer.setVisibility(View.VISIBLE);

                        videoBackgroundRes = liveRes.getVideoBackgroundRes();
                        videoBackground.changeVideo(videoBackgroundRes);
                    }
                } else {
                    // The same iconText twice in a row refreshes visibility and color without
                    // calling changeVideo again.
                    videoContainer.setVisibility(TextUtils.equals(iconText, "DEFAULT_BACKGROUND") ? View.GONE : View.VISIBLE);
                    backgroundRes = liveRes.getColorBackgroundRes();
                    homeBackground.setBackgroundColor(backgroundRes);
                    videoContainer.setBackgroundColor(backgroundRes);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refreshed first, because the picker or settings screens may have changed the preference.
        // The branches below are independent checks, not a chain.
        currentLocationEnabled = PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this);
        // Return from Wi-Fi settings opened by openWifiSettingsIfOffline. It is handled whatever
        // resultCode the settings screen gives.
        if (requestCode == 115) {
            Address currentAddress = ApplicationModules.getCurrentAddress(this);
            if (WeatherUtils.isNetworkConnected(this)) {
                if ((alertDialog != null) && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // show GPS setting dialog if it has no first setting
                if (RuntimePermissions.checkAccessLocationPermission(getContext())
                        && currentLocationEnabled
                        && !isGpsEnabled()
                        && firstSettings
                        ) {
                    this.showGpsSettingsDialog();
                }
                // show current data if it's added
                if ((currentAddress != null && currentAddress.getGeometry() != null) || !currentLocationEnabled) {
                    if (pagerAdapter != null) {
                        pagerAdapter.loadPage(pager.getCurrentItem());
                    }
                } else if (WeatherUtils.isLocationServiceEnabled(getContext()) && RuntimePermissions.checkAccessLocationPermission(getContext())) {
                    startLocationService();
                } else {
                    requestLocationIp(true);
                }
            } else {
                // Check network connection is available or not
                // if there is no network, show network settings dialog
                this.showNoNetworkDialog();
            }
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == 110) {
                // The picker is an activity, not a pushed screen, so handleBack does not unlock the drawer.
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                updateLocationButton();
                // data is used without a null check, so RESULT_OK from the picker must come with
                // an intent.
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    reloadAddressesAfterChange();
                    setupViewPager();
                    WeatherUtils.notifyAddressListChanged(getContext());
                }
                if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                    selectAddressByName(data.getStringExtra("KEY_FORMATTED_ADDRESS"));
                }
            }
        }
        // after change settings
        if (requestCode == 116) {
            if (this.isGpsEnabled()) {
                showProgressDialog(getString(R.string.alert_detecting_data));
                startLocationService();
            } else {
                requestLocationIp(true);
            }
        }
        if (requestCode == 1102) {
            // Without the overlay permission the listener is told the lock is off. With it, the
            // lock is turned on as in onLockClick.
            if (!WeatherUtils.canDrawOverlays(this)) {
                lockStateListener.onLockStateChanged(false, "LOCK_HOME");
            } else {
                PreferenceHelper.saveBooleanSPR("KEY_LOCK_SCREEN", true, this.getContext());
                lockIcon.setImageResource(R.drawable.ic_lock_home);
                lockStateListener.onLockStateChanged(true, "LOCK_HOME");
                Toast.makeText(this.getContext(), R.string.msg_lock_screen_on, Toast.LENGTH_LONG).show();
                startLockScreenService();
                checkAutoStartManager();
            }
            updateLockIcon();
        }
        if (resultCode == RESULT_OK) {
            // Return from the radar screen opened by openRadar. A changed list is reloaded, then
            // the returned address is selected.
            if ((requestCode == 888) && (data.getExtras() != null) && data.getExtras().containsKey("ADDRESS_NAME")) {
                if (data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED")) {
                    reloadAddressesAfterChange();
                    setupViewPager();
                    WeatherUtils.notifyAddressListChanged(getContext());
                }
                selectAddressByName(data.getExtras().getString("ADDRESS_NAME"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void reloadAddressesAfterChange() {
        // Refilled in place, so the current adapter keeps the same list object until
        // setupViewPager replaces the adapter.
        addressList.clear();
        addressList.addAll(ApplicationModules.getAddressList(getContext()));
        moveAdToEnd(addressList);
        // A current-address entry first in the list without coordinates triggers the IP lookup.
        if ((!addressList.isEmpty()) && addressList.get(0).isCurrentAddress && addressList.get(0).getGeometry() == null) {
            requestLocationIp(true);
        }
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", getContext())) {
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Set to null so that later calls do nothing. Dismiss failures, for example after
                // the window has gone, are only printed.
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fallbackToSavedAddresses() {
        try {
            dismissProgressDialog();
            addressList.clear();
            // Reads the other address store, Preference, and builds a new adapter over it.
            if (Preference.getAddressList(this) != null) {
                addressList.addAll(Preference.getAddressList(this));
            }
            moveAdToEnd(addressList);
            setupViewPager();
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestError(VolleyError error) {
        // Any request error marks the network unavailable and removes the progress dialog.
        super.onRequestError(error);
        this.showNetworkError();
        this.dismissProgressDialog();
    }

    @Override
    public void onRequestFailure(RequestType requestCode, int statusCode, String message) {
        super.onRequestFailure(requestCode, statusCode, message);
        // Only IP-location failures matter here, and only while the activity is alive.
        if (requestCode.equals(RequestType.CURRENT_LOCATION_IP)) {
            if (activityAlive) {
                this.showNetworkError();
                this.dismissProgressDialog();
                Address address = (Address) PreferenceHelper
                        .getObjectSPR(
                                "KEY_OBJECT_ADDRESS",
                                new TypeToken<Address>() {}
                                        .getType(), getContext());
                // Falls back to the saved list and shows the server message only when no stored
                // address with coordinates exists under "KEY_OBJECT_ADDRESS".
                if ((address == null) || (address.getGeometry() == null)) {
                    fallbackToSavedAddresses();
                    UtilsLib.showToast(this, message);
                }
            }
        }
    }

    @Override
    public void onRequestSuccess(RequestType requestCode, String response, String tag) {
        super.onRequestSuccess(requestCode, response, tag);
        try {
            // The body must contain "country_code" to count as a location answer. A body without
            // it is treated as a failure.
            if (requestCode.equals(RequestType.CURRENT_LOCATION_IP) && activityAlive && response.contains("country_code")) {
                locationIcon.setVisibility(View.VISIBLE);
                LocationNetwork location = parseLocationNetwork(response);
                Address currentAddress = ApplicationModules.getCurrentAddress(getContext());
                // With no current address stored, a new one is created and marked as the current
                // address.
                if (currentAddress == null) {
                    currentAddress = new Address();
                    currentAddress.isCurrentAddress = true;
                }
                try {
                    // Example: city Lyon with code FR gives "Lyon,FR". If parsing failed, the
                    // catch gives an empty name the current-location label instead.
                    currentAddress.setFormatted_address(
                            location.getCity()
                                    + ","
                                    + location.getCountryCode()
                    );
                    currentAddress.setGeometry(new Geometry(new Location(location.getLatitude(), location.getLongitude())));
                    PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", true, this);
                } catch (Exception e) {
                    if (currentAddress.getFormatted_address() == null || currentAddress.getFormatted_address().isEmpty()) {
                        currentAddress.setFormatted_address(getString(R.string.txt_current_location));
                    }
                }
                if (WeatherUtils.isOngoingNotificationEnabled(this) && ApplicationModules.getCurrentAddress(this) == null) {
                    // show notification
                    NotificationHelper.showNotification(this);
                }
                // save to preferences
                PreferenceHelper.saveObjectSPR(currentAddress, "KEY_OBJECT_ADDRESS", getContext());
                // cập nhật lại notification khi có dữ liệu của current location
                if (WeatherUtils.isOngoingNotificationEnabled(getContext()) && (!WeatherUtils.isEmpty(addressList) || addressList.get(0).isAdView())) {
                    OngoingNotificationService.start(getContext(), new Intent());
                }
                // Refilled in place, so notifyDataSetChanged below is enough for an existing
                // adapter.
                addressList.clear();
                addressList.addAll(ApplicationModules.getAddressList(getContext()));
                moveAdToEnd(addressList);
                dismissProgressDialog();

                if (pagerAdapter == null) {
                    setupViewPager();
                } else {
                    pagerAdapter.notifyDataSetChanged();
                }
                if (pager != null && addressList.size() >= 2 && selectCurrentLocationPage) {
                    // Cleared after one jump, so later updates do not move the pager again.
                    selectCurrentLocationPage = false;
                    pager.setCurrentItem(1);
                }
                // Loads page 1 whether it was just selected or already current.
                if (pager.getCurrentItem() == 1) {
                    pagerAdapter.loadPage(1);
                }

                if (openedFromWidget) {
                    selectAddressByName(this.widgetAddress);
                }
                // The country code is stored for other parts of the app that use it.
                CityHelper.saveCountryCode(this, location.getCountryCode());
            } else {
                this.showNetworkError();
            }
        } catch (Exception e) {
            dismissProgressDialog();
            this.showNetworkError();
        }
    }

    private LocationNetwork parseLocationNetwork(String response) {
        try {
            Gson gson = new Gson();
            // Parsed into a tree first and then into LocationNetwork. Malformed JSON returns null.
            com.google.gson.JsonObject rootObj = gson.fromJson(response, com.google.gson.JsonObject.class);
            Type type = new TypeToken<LocationNetwork>() {}.getType();
            return gson.fromJson(rootObj, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void showFragment(Fragment fragment, boolean addToBackStack) {
        try {
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();
            // Replaces whatever occupies the container. Any exception from the transaction is
            // swallowed.
            ft.replace(R.id.fragment_container, fragment);
            if (addToBackStack) {
                ft.addToBackStack(null);
            }
            ft.commit();
        } catch (Exception e) {
        }
    }

    /**
     * Interstitial on returning from a pushed screen: it shows on the 1st call and then on every
     * 3rd. With counts 0, 3, 6 that is the 1st, 4th and 7th call. An ad object must exist and pass
     * its isLoaded() check.
     */
    private void showInterstitialIfDue() {
        if (!AppConfig.adsEnabled) return;
        if ((interstitialShowCount == 0 || interstitialShowCount % 3 == 0)
                && interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
            interstitialShown = true;
        }
        // The count rises on every call, even when no ad was shown.
        interstitialShowCount++;
    }

    @Override
    public synchronized void onBackRequested() {
        handleBack();
    }

    public void handleBack() {
        try {
            // Back is ignored while the splash loading overlay is visible.
            if ((mProgressLoading != null) && (mProgressLoading.getVisibility() == View.VISIBLE)) {
                return;
            }
            // With a pushed screen: pop it, restore the home pager, options, drawer, background,
            // title and menu icon, and maybe show an interstitial.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                try {
                    dailyListFragment = null;
                    hourlyListFragment = null;
                    hourlyWeatherFragment = null;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                pager.setVisibility(View.VISIBLE);
                optionHomeLayout.setVisibility(View.VISIBLE);
                WeatherUtils.setKeyboardVisible(MainActivity.this, false);
                showInterstitialIfDue();
                NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                // apply background when search on map
                updateBackground(false);
                setToolbarTitle(currentTitle);
                setToolbarIcon(getResources().getDrawable(R.drawable.ic_menu));
                updateLocationButton();
                optionHomeLayout.setVisibility(View.VISIBLE);
                setLocationLocked(false);
            } else {
                // At the home screen an open drawer is closed first. Otherwise the exit prompt is
                // tried, unless the network was marked unavailable.
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                } else if (!networkUnavailable &&
                        com.obralix.lib.LibManager.showExitPrompt(
                                this,
                                1,
                                AdsUnitIds.exitAdId,
                                getString(com.utility.R.string.app_name)
                        )) {
                    // Starts the 100 ms polling of exitCheckRunnable that finishes the activity
                    // once the exit prompt reports confirmation.
                    scheduleExitCheck();
                } else {
                    SharedPreferences preferences = getSharedPreferences(
                            "com.obralix.weatherforecast.EXIT_APP_PREF", MODE_PRIVATE);
                    boolean isSel = preferences.getBoolean(
                            "EXIT_APP_SEL", false);
                    // "EXIT_APP_SEL" is set by the exit dialog's checkbox. When set, the app
                    // finishes with no dialog and no ad.
                    if (isSel) {
                        finish();
                    } else {
                        showExitAd();
                    }
                }
            }
            // Runs after every path, including the exit paths, so visible pages refresh.
            refreshViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleExitCheck() {
        // Starts the 100 ms polling; the runnable keeps re-posting itself until confirmation.
        exitCheckHandler.postDelayed(exitCheckRunnable, 100);
    }

    private void updateLocationButton() {
        // Re-enables the title tap and shows the location icon only when current location is on.
        titleToolbarLayout.setEnabled(true);
        if (PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this)) {
            locationIcon.setEnabled(true);
            locationIcon.setVisibility(View.VISIBLE);
        } else {
            locationIcon.setVisibility(View.GONE);
        }
    }

    private void showExitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle(R.string.msg_exit_app);

            LayoutInflater inflater = getLayoutInflater();
            final View viewBannerExitDialog = inflater.inflate(
                    R.layout.dialog_exit_app, null);
            RelativeLayout bannerAds = (RelativeLayout) viewBannerExitDialog
                    .findViewById(R.id.ll_ads_container_exit);

            // The shared exit banner from loadExitBannerAds is placed inside the dialog.
            AdsBannerHelper.addAdToContainer(bannerAds, AdsUnitIds.exitBannerAdView);

            CheckBox checkboxNeverShowAgain = (CheckBox) viewBannerExitDialog
                    .findViewById(R.id.cb_never_show_again);
            // The choice is saved as soon as the box is toggled, so it holds even if the user then
            // presses No.
            checkboxNeverShowAgain
                    .setOnCheckedChangeListener(
                            (buttonView, checked) -> onNeverShowAgainToggled(buttonView, checked));

            builder.setView(viewBannerExitDialog);
            builder.setPositiveButton(R.string.btn_yes,
                    (dialog, which) -> confirmExit(dialog, which));
            builder.setNegativeButton(R.string.btn_no,
                    (dialog, which) -> cancelDialog(dialog, which));

            exitDialog = builder.create();
            exitDialog.show();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    private void onNeverShowAgainToggled(CompoundButton buttonView, boolean checked) {
        SharedPreferences mPre = getSharedPreferences(
                "com.obralix.weatherforecast.EXIT_APP_PREF", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPre.edit();
        // apply() writes the preference in the background.
        editor.putBoolean("EXIT_APP_SEL", checked);
        editor.apply();
    }

    private void confirmExit(DialogInterface dialog, int which) {
        exitDialog.dismiss();
        // finish runs 150 ms later, after the dismissal.
        scheduleFinish();
    }

    private static void cancelDialog(DialogInterface dialog, int which) {
        dialog.cancel();
    }

    public void openGiftOrSettings() {
        // A loaded gift ad is shown. Otherwise a fresh load starts, and the icon stays hidden
        // until it completes.
        if ((AdsUnitIds.giftAd != null) && AdsUnitIds.giftAd.isLoaded()) {
            AdsUnitIds.giftAd.show();
        } else {
            loadGiftAd();
        }
    }

    private void scheduleFinish() {
        new Handler().postDelayed(this::finishActivity, 150);
    }

    private void finishActivity() {
        finish();
    }

    public void openNavigationDrawer() {
        try {
            // With a pushed screen this behaves like back: pop it and restore the home pager and
            // background instead of opening the drawer.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
                pager.setVisibility(View.VISIBLE);
                optionHomeLayout.setVisibility(View.VISIBLE);
                // apply background
                if (!WeatherUtils.isLiveBackgroundEnabled()) {
                    homeBackground.setBackgroundResource(backgroundRes);
                } else {
                    videoBackground.play(videoBackgroundRes);

                    homeBackground.setBackgroundColor(backgroundRes);
                    videoContainer.setBackgroundColor(backgroundRes);
                }
                WeatherUtils.setKeyboardVisible(MainActivity.this, false);
                // popBackStack runs asynchronously, so the count still includes the entry being
                // popped. More than one means a screen remains, and the back arrow is kept.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    setToolbarIcon(getResources().getDrawable(R.drawable.ic_back));
                } else {
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    // apply background
                    updateBackground(false);
                    setToolbarIcon(getResources().getDrawable(R.drawable.ic_menu));
                    updateLocationButton();
                    setToolbarTitle(currentTitle);
                    setLocationLocked(false);
                    optionHomeLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // toggle menu drawer
                if (NavigationDrawerFragment.drawerLayout.isDrawerOpen(Gravity.START)) {
                    NavigationDrawerFragment.drawerLayout.closeDrawer(NavigationDrawerFragment.drawerView);
                } else {
                    NavigationDrawerFragment.drawerLayout.openDrawer(NavigationDrawerFragment.drawerView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDrawerItemSelected(int position) {
        // Position 0 opens the location picker when online, and position 1 jumps to the first
        // address. Other positions do nothing.
        switch (position) {
            case 0:
                if (WeatherUtils.isNetworkConnected(MainActivity.this)) {
                    Intent intent = new Intent(MainActivity.this, MyLocationActivity.class);
                    startActivityForResult(intent, 110);
                    NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                } else {
                    // Check network connection is available or not
                    // if there is no network, show network settings dialog
                    showNoNetworkDialog();
                }
                break;
            case 1:
                pager.setCurrentItem(1);
                break;
        }
    }

    public void openLocationPicker() {
        // Same as drawer position 0 but without the network check.
        Intent locationIntent = new Intent(MainActivity.this, MyLocationActivity.class);
        startActivityForResult(locationIntent, 110);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void setLocationLocked(boolean locked) {
        if (locked) {
            locationLayout.setClickable(false);
            titleToolbarLayout.setClickable(false);
        } else {
            locationLayout.setClickable(true);
            titleToolbarLayout.setClickable(true);
        }
    }

    private void moveAdToEnd(ArrayList<Address> addressList) {
        Address adAddress = null;
        try {
            // A null argument is replaced only in the local variable, so the caller's reference
            // stays null.
            if (addressList == null) {
                addressList = new ArrayList<>();
            }

            // Only the first advertisement entry is moved. Example: [A, ad, B] becomes [A, B, ad],
            // and [A, B] becomes [A, B, new ad].
            for (int i = 0; i < addressList.size(); i++) {
                Address address = addressList.get(i);
                if (address.isAdView()) {
                    adAddress = address;
                    addressList.remove(i);
                    break;
                }
            }

            if (adAddress != null) {
                addressList.add(adAddress);
            } else {
                // With no advertisement entry one is appended, so the list is never empty
                // afterwards.
                adAddress = new Address(getString(R.string.txt_advertisement), true);
                addressList.add(adAddress);
            }
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    @SuppressLint("CheckResult")
    public void loadCitiesInBackground() {
        // The seeding work runs on the io scheduler and results come back on the main thread. Only
        // errors are acted on, by logging.
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> loadFamousCities(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        aBoolean -> onCheckComplete(aBoolean),
                        throwable -> logError(throwable)
                );
    }

    private void loadFamousCities(ObservableEmitter emitter) {
        try {
            List<FamousCity> cities = ApplicationModules.getInstance().getFamousCities(this);
            // The database is seeded from the "Famous_Cities" asset only when it has no famous
            // cities yet.
            if (cities == null || cities.isEmpty()) {
                String json = WeatherUtils.readAssetFile(this, "Famous_Cities");
                CityHelper.saveFamousCities(this, json);
            }
            emitter.onNext(true);
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }
        emitter.onComplete();
    }

    private static void onCheckComplete(Boolean success) {
    }

    private static void logError(Throwable throwable) {
        DebugLog.loge(throwable.getMessage());
    }

    public void showNetworkError() {
        // Hides rate views in the drawer and on the pages, and stops handleBack from using the
        // exit prompt.
        networkUnavailable = true;
        if (navigationDrawerFragment != null) navigationDrawerFragment.updateRateView(true);
        if (pagerAdapter != null) pagerAdapter.setRateHidden(true);
    }

    public void openRadar() {
        // Needs a connection and at least one stored address before opening the radar.
        if (!UtilsLib.isNetworkConnect(this)) {
            UtilsLib.showToast(this ,getString(R.string.network_not_found));
            return;
        }
        // check empty list
        if (WeatherUtils.isEmpty(ApplicationModules.getAddressList(this))) {
            UtilsLib.showToast(this, R.string.lbl_location_not_found);
            return;
        }

        if (pagerAdapter != null) {
            try {
                // The adapter maps the pager position to a list index. The advertisement entry is
                // replaced by the first entry when at least one real address exists.
                int index = pagerAdapter.getAddressIndex(pager.getCurrentItem());
                Address address = addressList.get(index);
                if (address.isAdView() && addressList.size() >= 2) {
                    address = addressList.get(0);
                }
                // An address without coordinates gets a 0,0 location so the radar still receives
                // an id.
                if ((address == null) || (address.getGeometry() == null) || (address.getGeometry().getLocation() == null)) {
                    if (address == null) {
                        address = new Address();
                    }
                    Location location = new Location(0.0, 0.0);
                    address.setGeometry(new Geometry(location));
                }
                String addressId = ApplicationModules.getAddressId(address);
                Intent intent = new Intent(getContext(), RadarActivity.class);
                intent.putExtra("ADDRESS_ID", addressId);
                intent.putExtra("HIDE_RATE", this.networkUnavailable);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Code 888 comes back to onActivityResult, which selects the address the radar
                // returns.
                startActivityForResult(intent, 888);
            } catch (Exception ex) {
                DebugLog.loge(ex);
            }
        }
    }

}
