/*
 * Shows the weather for one saved address: current conditions, an hourly temperature line chart, a
 * daily bar chart, hourly and daily lists, an optional radar web page and ad layouts.
 * updateAddress either binds a cached WeatherEntity from ApplicationModules or calls fetchWeather.
 * fetchWeather reuses a cache entry younger than fifteen minutes or asks WeatherPresenter.
 * onRequestSuccess then parses, binds, saves and may refresh the notification. bindWeatherEntity
 * fills the text views and rebuilds the adapters, which in turn redraw both charts, and the unit
 * and format callbacks re-render from the stored currently and todayData. The radar flags
 * pageLoading, pageFinished and paused are shared by refreshRadar, the web view callbacks and the
 * lifecycle methods. onCreateView must run before updateAddress, because it creates the views and
 * the presenter.
 */
package com.obralix.weather.radar.widget.fragments;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.MainActivity;
import com.obralix.weather.radar.widget.adapters.BarChartAdapter;
import com.obralix.weather.radar.widget.adapters.DailyForecastAdapter;
import com.obralix.weather.radar.widget.adapters.HourlyForecastAdapter;
import com.obralix.weather.radar.widget.custom.ChartMarkerView;
import com.obralix.weather.radar.widget.database.ApplicationModules;
import com.obralix.weather.radar.widget.database.Preference;
import com.obralix.weather.radar.widget.database.PreferenceHelper;
import com.obralix.weather.radar.widget.network.RequestType;
import com.obralix.weather.radar.widget.network.WeatherPresenter;
import com.obralix.weather.radar.widget.utils.AdsBannerHelper;
import com.obralix.weather.radar.widget.utils.AppLinks;
import com.obralix.weather.radar.widget.utils.DateTimeUtils;
import com.obralix.weather.radar.widget.utils.NotificationHelper;
import com.obralix.weather.radar.widget.utils.ScreenUtils;
import com.obralix.weather.radar.widget.utils.WeatherUtils;
import com.obralix.weather.radar.widget.overlays.WeatherOverlay;
import com.obralix.weather.radar.widget.models.BarChartItem;
import com.obralix.weather.radar.widget.models.Precipitation;
import com.obralix.weather.radar.widget.models.location.Address;
import com.obralix.weather.radar.widget.models.weather.Currently;
import com.obralix.weather.radar.widget.models.weather.DataDay;
import com.obralix.weather.radar.widget.models.weather.DataHour;
import com.obralix.weather.radar.widget.models.weather.WeatherEntity;
import com.obralix.weather.radar.widget.weather.AdsUnitIds;
import com.obralix.weather.radar.widget.weather.listeners.ForecastClickListener;
import com.obralix.weather.radar.widget.weather.listeners.ForecastItemListener;
import com.obralix.weather.radar.widget.weather.listeners.WeatherUpdateListener;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

/**
 * A simple {@link Fragment} subclass.
 */
public class HomeWeatherFragment extends BaseFragment implements
    SwipeRefreshLayout.OnRefreshListener,
    View.OnClickListener,
    ForecastClickListener,
    ForecastItemListener,
    WeatherUpdateListener {

  /**
   * Static, so every instance shares it and the last onCreate wins; the initial 70 is replaced by
   * 50 or 65 there. setupHourlyAdapter reads it only in 12-hour mode.
   */
  public static int hourWidthDp = 70; // dp

  /**
   * Created on the first tap of either detail link and reused for later taps.
   */
  private WeatherDetailDialogs detailDialog;
  /**
   * Replaced from the "Address" argument in onCreateView and again by each updateAddress call.
   */
  private Address address = new Address();
  /**
   * The last bound entity; it stays null until the first bind. fetchWeather binds cached data only
   * while it is null, and the radar, charts and detail dialog read it.
   */
  private WeatherEntity weatherEntity;
  /**
   * The unit-change handlers read this and todayData directly, so both start as empty objects
   * rather than null; after a bind, todayData is the first daily entry.
   */
  private Currently currently = new Currently();
  private DataDay todayData = new DataDay();// use the lowest/maximum point of the temperature for today
  private ArrayList<DataHour> hourlyData = new ArrayList<>();
  private ArrayList<DataDay> dailyData = new ArrayList<>();
  private HourlyForecastAdapter hourlyAdapter;
  private DailyForecastAdapter dailyAdapter;

  /**
   * Copied from the entity's timezone in bindWeatherEntity; onTimeFormatChanged treats a non-null
   * value as proof that data has been bound.
   */
  private String timeZoneId;
  private WeatherPresenter weatherPresenter;
  private SwipeRefreshLayout refreshLayout;
  /**
   * Set by updateAddress; when true, bindWeatherEntity also writes the entity to shared
   * preferences under a fixed key.
   */
  private boolean saveToDatabase;
  /**
   * Set by onPageFinished and cleared by onRadarError and releaseRadarView; refreshRadar uses it
   * to only resume an already loaded page.
   */
  private volatile boolean pageFinished;
  /**
   * True from onDestroyView until onResume; loadRadarWebView runs two seconds after it is
   * scheduled, so it checks this flag and skips the load once the view is gone.
   */
  private volatile boolean paused = false;
  /**
   * True between onPageStarted and onPageFinished or an error; while set, refreshRadar keeps the
   * web view hidden and does not start another load.
   */
  private volatile boolean pageLoading = false;

  /**
   * Created lazily by removeRadarHideCallbackOnly.
   */
  private Handler handler;
  /**
   * Starts from MainActivity.networkUnavailable and then follows setHomeRateHidden; when true the
   * rate icon is hidden.
   */
  private boolean hideAdsFlag = false;
  /**
   * Offset of the location's clock from UTC in milliseconds, used for every displayed time and
   * date and passed to the list screens.
   */
  private int timeZoneOffset = 0;

  /**
   * Shows the static map image and hides the spinner; if a page load started but never finished,
   * it resets pageLoading and tears down the web view.
   */
  private Runnable showRadarRunnable = new Runnable() {
    @Override
    public void run() {
      try {
        fakeRadarMap.setVisibility(View.VISIBLE);
        radarProgressBar.setVisibility(View.GONE);
        if (!pageFinished) {
          if (pageLoading && radarWebView != null) {
            pageLoading = false;
            clearWebView(radarWebView);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };

  private TextView
      hourText
      , dateText
      , temperatureText
      , temperatureTypeText
      , hourTypeText
      , maxTemperatureText
      , minTemperatureText
      , windText
      , rainProbabilityText
      , summaryText
      , humidityText
      , precipitationText
      , apparentTemperatureText
      , sunriseText
      , dewPointText
      , cloudCoverText
      , uvIndexText, pressureText
      , sunsetText
      , detailCurrentlyText
      , detailWeatherText
      , chanceOfRainText
      , moonPhaseText;

  private ImageView
      weatherIcon
      , moonPhaseIcon
      , precipTypeIcon
      , shareIcon
      , rateIcon
      , radarAddressButton;
  /**
   * Static map image that showRadarRunnable makes visible in place of the live radar.
   */
  private ImageView fakeRadarMap;

  private RecyclerView dailyRecycler, hourlyRecycler
      , dailyChartRecycler;
  private RelativeLayout adsLayout;
  private LinearLayout weatherLayout, locationClickLayout;
  private LineChart temperatureChart;
  private View radarContainer;
  private LinearLayout detailCurrentlyLayout;
  private LinearLayout detailWeatherLayout, adBottomLayout;
  private LinearLayout nativeHomeLayout, adsTwoLayout, nativeAdLayout, nativeAdBottomLayout;

  private ScrollView weatherScrollView, adsScrollView;
  private View rootView;
  private WebView radarWebView;
  private ProgressBar radarProgressBar;
  private TextView radarOverlayText;

  /**
   * Stores the address as a Serializable argument; onCreateView reads the "Address" argument back
   * into the address field.
   */
  public static HomeWeatherFragment newInstance(Address addressEntity, boolean isLoad) {
    HomeWeatherFragment homeWeatherFragment = new HomeWeatherFragment();
    Bundle args = new Bundle();
    args.putBoolean("Load", isLoad);
    args.putSerializable("Address", addressEntity);
    homeWeatherFragment.setArguments(args);
    return homeWeatherFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The screen width is compared in pixels: wider than 1080 gives 50 dp hour cells, otherwise 65
    // dp.
    if (getActivity() != null && ScreenUtils.getScreenWidth(getActivity()) > 1080) {
      hourWidthDp = 50;
    } else {
      hourWidthDp = 65;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_home, container, false);

    // Any failure here, such as a null activity or an activity of another class, leaves
    // hideAdsFlag at false.
    try {
      hideAdsFlag = ((MainActivity) Objects.requireNonNull(getActivity())).networkUnavailable;
    } catch (Exception e) {
    }

    // Runs before the address argument is read, so the radar check reached through scrollToTop
    // still sees the default Address.
    initViews();

    // The lock text is hidden only when more than three addresses are saved, for example when
    // there are four; with three or fewer, or no list, it is shown.
    if (Preference.getAddressList(getActivity()) != null && Preference.getAddressList(getActivity()).size() > 3) {
      mainActivity.getLockText().setVisibility(View.GONE);
    } else {
      mainActivity.getLockText().setVisibility(View.VISIBLE);
    }

    // This assert does nothing unless assertions are enabled, so a missing bundle surfaces as a
    // NullPointerException on the next line.
    assert getArguments() != null;
    address = (Address) getArguments().getSerializable("Address");
    // The presenter is built with this fragment; fetchWeather uses it for network requests, and
    // onRequestSuccess and onRequestError reset its loading flag.
    weatherPresenter = new WeatherPresenter(this);
    pageLoading = false;
    return rootView;
  }

  /**
   * Switches the page between the ad placeholder and the weather layout. For a weather page it
   * shows cached data immediately and fetches when there is no cache or it is stale. The title and
   * lock text are refreshed on every call.
   */
  public void updateAddress(Address addressEntity, boolean saveDatabase) {
    address = addressEntity;
    saveToDatabase = saveDatabase;
    boolean isAdView = address.isAdView();
    assert mainActivity != null;
    if (Preference.getAddressList(getActivity()) != null && Preference.getAddressList(getActivity()).size() > 3) {
      mainActivity.getLockText().setVisibility(View.GONE);
    } else {
      mainActivity.getLockText().setVisibility(View.VISIBLE);
    }

    // A current-location entry without a name gets the localized label, which then becomes the
    // toolbar title and the name stored with the next fetched entity.
    if ((address.getFormatted_address() == null || address.getFormatted_address().isEmpty()) && address.isCurrentAddress) {
      address.setFormatted_address(getString(R.string.txt_current_location));
    }
    mainActivity.setToolbarTitle(address.getFormatted_address());

    if (isAdView) {
      weatherLayout.setVisibility(View.GONE);
      adsLayout.setVisibility(View.VISIBLE);
      adsScrollView.fullScroll(View.FOCUS_UP);
      mainActivity.applyBackground("ADD_LOCATION_BACKGROUND");
    } else {
      weatherLayout.setVisibility(View.VISIBLE);
      adsLayout.setVisibility(View.GONE);
      if (address != null && address.getGeometry() != null) {
        // Cached data is looked up by the address id; a location without geometry shows the
        // weather layout but nothing is bound or fetched.
        WeatherEntity data = ApplicationModules.getInstance().getWeatherData(getActivity(), ApplicationModules.getAddressId(address));
        if (data != null) {
          mainActivity.applyBackground(data.getCurrently().getIcon());
          // Thirty minutes is 1,800,000 ms. An entry 40 minutes old triggers a fetch, while one 20
          // minutes old is only displayed. fetchWeather applies its own fifteen-minute rule
          // afterwards.
          if (System.currentTimeMillis() - data.getUpdatedTime() > 30 * 60 * 1000) {
            fetchWeather();
          }
          // The cached entity is displayed whether or not a fetch was started, so a stale page
          // stays readable until a response rebinds it.
          bindWeatherEntity(data);
        } else {
          fetchWeather();
        }
      }
    }
  }

  /**
   * Ad placeholder pages fill two ad slots and scroll to the top; weather pages only request the
   * bottom banner.
   */
  public void showAdLayout() {
    if (address.isAdView()) {
      weatherLayout.setVisibility(View.GONE);
      adsLayout.setVisibility(View.VISIBLE);
      AdsBannerHelper.showAd(nativeHomeLayout, AdsUnitIds.HOME_PAGE_AD);
      AdsBannerHelper.showAd(adsTwoLayout, AdsUnitIds.BANNER_AD);
      adsScrollView.fullScroll(View.FOCUS_UP);

    } else {
      AdsBannerHelper.showAd(adBottomLayout, AdsUnitIds.BANNER_AD);
    }
  }

  /**
   * Before initViews has run, rateIcon is null and the call changes nothing, not even the flag.
   */
  public void setHomeRateHidden(boolean hidden) {
    if (rateIcon != null) {
      hideAdsFlag = hidden;
      if (hideAdsFlag) {
        rateIcon.setVisibility(View.GONE);
      } else {
        rateIcon.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Returns early without an activity or without coordinates, and reuses the database copy when it
   * is younger than fifteen minutes. Otherwise it requests fresh data, or reports that no network
   * is available. Exceptions are caught, and the method returns quietly.
   */
  private void fetchWeather() {
    if (getActivity() == null) {
      return;
    }
    if (address == null || address.getGeometry() == null || address.getGeometry().getLocation() == null) {
      return;
    }

    double longitude = address.getGeometry().getLocation().getLng();
    double latitude = address.getGeometry().getLocation().getLat();
    DebugLog.logd("\nlatitude, longitude: " + latitude + "," + longitude);
    try {
      WeatherEntity weatherEntity = ApplicationModules.getInstance().getWeatherData(getActivity(), ApplicationModules.getAddressId(address));
      // Fifteen minutes is 900,000 ms. An entry saved 10 minutes ago is reused, and it is bound
      // only when nothing is shown yet, which avoids re-rendering the same data.
      if (weatherEntity != null && System.currentTimeMillis() - weatherEntity.getUpdatedTime() < 15 * 60 * 1000) {
        DebugLog.logd("\nUse data in DB - Data updated: " + UtilsLib.getDateTime(weatherEntity.getUpdatedTime(), "dd-MM-yyyy HH:mm:ss"));

        if (this.weatherEntity == null) {
          bindWeatherEntity(weatherEntity);
        }
        // The cache path never reaches the presenter callbacks, so it has to stop the refresh
        // spinner and unlock pager scrolling itself.
        refreshLayout.setRefreshing(false);
        mainActivity.setPagerScrollEnabled(true);
        return;
      }

      if (WeatherUtils.isNetworkAvailable(getActivity())) {
        // The loading dialog stays up until onRequestSuccess or onRequestError hides it.
        WeatherUtils.showLoadingDialog(getActivity(), getActivity().getString(R.string.alert_loading_data));
        weatherPresenter.requestWeather(latitude, longitude, 0);
      } else {

        // Offline, the page falls back to the default background and the spinner is stopped at
        // once.
        mainActivity.applyBackground("DEFAULT_BACKGROUND");
        refreshLayout.setRefreshing(false);
        UtilsLib.showToast(getActivity(), getActivity().getString(R.string.network_not_found));
      }
    } catch (Exception e) {
    }
  }

  @Override
  public void onRefresh() {
    // The spinner is shown before fetching; fetchWeather or the request callbacks turn it off
    // again.
    refreshLayout.setRefreshing(true);
    fetchWeather();
    mainActivity.setPagerScrollEnabled(true);
  }

  /**
   * Looks up every view from rootView, so it needs onCreateView to have inflated the layout first.
   * It hides the ad containers and the detail-current link, hooks up the click and scroll
   * listeners, and applies the rate-icon flag.
   */
  public void initViews() {
    radarContainer = rootView.findViewById(R.id.fl_container_radar);

    locationClickLayout = rootView.findViewById(R.id.ll_click_location);
    locationClickLayout.setOnClickListener(view -> onLocationClick(view));

    nativeHomeLayout = rootView.findViewById(R.id.ll_native_home_page);
    adsTwoLayout = rootView.findViewById(R.id.ll_ads_two);
    nativeAdLayout = rootView.findViewById(R.id.ll_native_adview);
    adBottomLayout = rootView.findViewById(R.id.ll_AdView_Botton);
    nativeAdBottomLayout = rootView.findViewById(R.id.ll_native_adview_bottom);
    weatherLayout = rootView.findViewById(R.id.ll_home_weather);
    adsLayout = rootView.findViewById(R.id.ll_adsview);

    weatherLayout.setVisibility(View.VISIBLE);
    radarWebView = rootView.findViewById(R.id.web_radar_address);
    fakeRadarMap = rootView.findViewById(R.id.iv_fake_radar_map);
    radarProgressBar = rootView.findViewById(R.id.progress_bar_radar);
    radarAddressButton = rootView.findViewById(R.id.btn_radar_address);
    temperatureChart = rootView.findViewById(R.id.line_chart_hourly);
    dailyChartRecycler = rootView.findViewById(R.id.rvChartDaily);
    radarOverlayText = rootView.findViewById(R.id.tv_overlay_web_radar);
    detailCurrentlyLayout = rootView.findViewById(R.id.ll_detail_currently);
    detailWeatherLayout = rootView.findViewById(R.id.ll_detail_weather_detail);
    weatherLayout.setVisibility(View.VISIBLE);

    // The current-detail link starts hidden and the weather-detail link visible; after a bind, the
    // posted ellipsis checks decide both.
    detailCurrentlyLayout.setVisibility(View.GONE);
    detailWeatherLayout.setVisibility(View.VISIBLE);

    detailCurrentlyText = rootView.findViewById(R.id.tv_detail_currently);
    detailWeatherText = rootView.findViewById(R.id.tv_detail_weather_detail);
    chanceOfRainText = rootView.findViewById(R.id.tv_chance_of_rain);
    refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setColorSchemeResources(R.color.red_strip);
    weatherScrollView = rootView.findViewById(R.id.scrollWeather);
    adsScrollView = rootView.findViewById(R.id.scroll_page_ads);

    assert mainActivity != null;

    hourTypeText = rootView.findViewById(R.id.tvHourType);
    dateText = rootView.findViewById(R.id.tvDate);
    hourText = rootView.findViewById(R.id.tvHour);
    temperatureText = rootView.findViewById(R.id.tvTemperature);
    temperatureTypeText = rootView.findViewById(R.id.tvTypeTemperature);
    maxTemperatureText = rootView.findViewById(R.id.tvMaxTemperature);
    minTemperatureText = rootView.findViewById(R.id.tvMinTemperature);
    windText = rootView.findViewById(R.id.tvWind);
    rainProbabilityText = rootView.findViewById(R.id.tv_rain_probability);
    summaryText = rootView.findViewById(R.id.tvSummary);
    precipTypeIcon = rootView.findViewById(R.id.ivPrecipType);

    rateIcon = rootView.findViewById(R.id.iv_rate_home);
    shareIcon = rootView.findViewById(R.id.iv_share_home);
    humidityText = rootView.findViewById(R.id.tvHumidity);
    precipitationText = rootView.findViewById(R.id.tvPrecipitation);
    apparentTemperatureText = rootView.findViewById(R.id.tvWillHome);
    sunriseText = rootView.findViewById(R.id.tvSunrise);
    dewPointText = rootView.findViewById(R.id.tvDewPoint);
    cloudCoverText = rootView.findViewById(R.id.tvCloudCover);
    uvIndexText = rootView.findViewById(R.id.tv_uv_index);
    pressureText = rootView.findViewById(R.id.tvPressure);
    sunsetText = rootView.findViewById(R.id.tvSunset);
    weatherIcon = rootView.findViewById(R.id.ivWeatherHome);
    moonPhaseText = rootView.findViewById(R.id.tv_moon_phases);
    moonPhaseIcon = rootView.findViewById(R.id.iv_moon_phases);
    dailyRecycler = (RecyclerView) rootView.findViewById(R.id.rvDay);
    hourlyRecycler = (RecyclerView) rootView.findViewById(R.id.rvHour);
    // The "more" links are only needed for their click listeners, so they are not kept in fields.
    TextView llMoreHour = rootView.findViewById(R.id.llMoreHour);
    TextView llMoreDay = rootView.findViewById(R.id.llMoreDay);

    // All three ad containers start hidden; showAdLayout later requests ads into them.
    nativeAdLayout.setVisibility(View.GONE);
    nativeAdBottomLayout.setVisibility(View.GONE);
    adBottomLayout.setVisibility(View.GONE);

    radarProgressBar.setVisibility(View.GONE);
    // A transparent background lets the container behind the web view show until a page draws.
    radarWebView.setBackgroundColor(Color.TRANSPARENT);
    String pk = "com.live.weather.widget.alert";
    // The radar container is hidden when the package string matches, the SDK is below Lollipop, or
    // radar is disabled; refreshRadar repeats these checks before loading.
    if (pk.startsWith("com.live.weather.widget.alert") || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || WeatherUtils.isRadarDisabled()) {
      radarContainer.setVisibility(View.GONE);
    }

    llMoreHour.setOnClickListener(this);
    llMoreDay.setOnClickListener(this);
    hourlyRecycler.setOnClickListener(this);
    dailyRecycler.setOnClickListener(this);
    radarAddressButton.setOnClickListener(this);
    radarOverlayText.setOnClickListener(this);
    detailCurrentlyText.setOnClickListener(this);
    detailWeatherText.setOnClickListener(this);
    // weatherEntity is still null at this point, so the refreshRadar reached from scrollToTop
    // cannot start a page load.
    scrollToTop();
    // Pull-to-refresh is allowed only while the scroll view is at the very top, so swiping down
    // inside scrolled content scrolls instead of refreshing.
    weatherScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> toggleRefreshOnScroll());
    shareIcon.setOnClickListener(view -> onShareClick(view));
    rateIcon.setOnClickListener(view -> onRateClick(view));
    // Applies the flag read from the activity now that rateIcon exists.
    setHomeRateHidden(hideAdsFlag);
  }

  private void onLocationClick(View view) {
    mainActivity.openLocationPicker();
  }

  /**
   * A scroll position of exactly 0 enables the refresh gesture; any other value, such as 1 pixel,
   * disables it.
   */
  private void toggleRefreshOnScroll() {
    if (weatherScrollView.getScrollY() == 0) {
      refreshLayout.setEnabled(true);
    } else {
      refreshLayout.setEnabled(false);
    }
  }

  private void onShareClick(View view) {
    AppLinks.shareApp(getActivity());
  }

  private void onRateClick(View view) {
    WeatherUtils.rateApp(getActivity());
  }

  /**
   * Sets equal left and right chart margins of 16 dp in 12-hour mode and 7 dp in 24-hour mode,
   * converted to pixels for the current screen.
   */
  public void updateChartMargins() {
    LinearLayout.LayoutParams chartParams = (LinearLayout.LayoutParams) temperatureChart.getLayoutParams();
    if (isTwelveHourFormat()) {
      chartParams.leftMargin = UtilsLib.convertDPtoPixel(getActivity(), 16);
      chartParams.rightMargin = UtilsLib.convertDPtoPixel(getActivity(), 16);
    } else {
      chartParams.leftMargin = UtilsLib.convertDPtoPixel(getActivity(), 7);
      chartParams.rightMargin = UtilsLib.convertDPtoPixel(getActivity(), 7);
    }

    temperatureChart.setLayoutParams(chartParams);
  }

  /**
   * Hides the loading dialog and spinner first so the UI is released on every path. A weather
   * response is parsed, stamped, bound, saved and may update the notification. If parsing returns
   * null, the previously shown data stays. The base class is called last.
   */
  @Override
  public void onRequestSuccess(RequestType requestType, String response, String errorMessage) {
    Log.e(getClass().getSimpleName(), "onSuccess: " + address.getFormatted_address());
    WeatherUtils.hideLoadingDialog();
    refreshLayout.setRefreshing(false);

    if (requestType.equals(RequestType.WEATHER_REQUEST)) {
      weatherPresenter.setLoading(false);
      WeatherEntity entity = WeatherUtils.parseWeatherEntity(response);
      if (entity != null) {
        entity.setAddressFormatted(address.getFormatted_address());
        // This timestamp is what the fifteen- and thirty-minute freshness checks in fetchWeather
        // and updateAddress compare against.
        entity.setUpdatedTime(System.currentTimeMillis());
        bindWeatherEntity(entity);

        if (address != null) {
          // The entity is saved under the same address id that updateAddress and fetchWeather read
          // back.
          ApplicationModules.getInstance().saveWeatherData(context, ApplicationModules.getAddressId(address), entity);

          // With notifications on, the current-location page always updates the notification. Any
          // other address does so only when the default-address option is set and its formatted
          // name equals that of the first saved address.
          if (WeatherUtils.isNotificationEnabled(context)) {
            if (address.isCurrentAddress) {
              NotificationHelper.updateNotification(context);
            } else {
              List<Address> pickerList = ApplicationModules.getAddressList(context);
              if (WeatherUtils.isNotifyDefaultAddress(context) && !WeatherUtils.isEmpty(pickerList)) {
                // first item same as default address selected
                if (address.getFormatted_address().equals(pickerList.get(0).getFormatted_address()))
                  NotificationHelper.updateNotification(context);
              }
            }
          }
        }

        WeatherUtils.notifyWeatherUpdated(getActivity());
      }

      refreshLayout.setRefreshing(false);
      mainActivity.setPagerScrollEnabled(true);
      // Starts a radar load only when no page is loaded or loading; refreshRadar applies its own
      // checks as well.
      if (!pageFinished && !pageLoading) {
        refreshRadar();
      }

    }
    // The base class is also called for request types other than WEATHER_REQUEST.
    super.onRequestSuccess(requestType, response, errorMessage);
  }

  /**
   * The scrolls are posted so they run after the pending layout pass; otherwise fullScroll could
   * act on the old content height. The radar refresh runs as well.
   */
  public void scrollToTop() {
    if (weatherScrollView != null) {
      weatherScrollView.post(() -> scrollWeatherToTop());
      adsScrollView.post(() -> scrollAdsToTop());
      refreshRadar();
    }
  }

  private void scrollWeatherToTop() {
    weatherScrollView.fullScroll(View.FOCUS_UP);
  }

  private void scrollAdsToTop() {
    adsScrollView.fullScroll(View.FOCUS_UP);
  }


  /**
   * Stores the entity, then works out the location's UTC offset before formatting any time. It
   * fills every current-condition view in the selected units and rebuilds both adapters, which
   * also redraw the charts. It then sets the background, refreshes the radar and posts the checks
   * that show the detail links.
   */
  @SuppressLint("DefaultLocale")
  private void bindWeatherEntity(WeatherEntity input) {
    if (input == null) {
      return;
    }
    DebugLog.logd("updateUI");
    weatherEntity = input;

    try {
      // The offset is given in hours: "-5" becomes -18,000,000 ms and "5.5" becomes 19,800,000 ms.
      // A value that cannot be parsed keeps the previous offset.
      timeZoneOffset = (int) (Float.parseFloat(input.getOffset()) * 60f * 60f * 1000f);
    } catch (NumberFormatException e) {
      //
    }
    if (saveToDatabase) {
      PreferenceHelper.saveObjectSPR(weatherEntity, "KEY_ADD_DATABASE_WEATHER", getActivity());
    }

    // When daylight saving is in effect now, the offset is replaced by raw offset plus DST
    // savings. The device zone is used for the current location, otherwise the entity's zone id.
    // Example: raw -5 h plus 1 h gives -14,400,000 ms. Outside DST the parsed offset stays.
    if (address.isCurrentAddress) {
      TimeZone tz = TimeZone.getDefault();
      int timeOffset = tz.getRawOffset();
      if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
        int offset = timeOffset + tz.getDSTSavings();
        if (timeZoneOffset != offset) {
          timeZoneOffset = offset;
        }
      }
    } else {
      // TimeZone.getTimeZone returns GMT for an unknown id, which has no daylight time, so the
      // offset parsed from the entity is kept.
      TimeZone tz = TimeZone.getTimeZone(weatherEntity.getTimezone());
      int timeOffset = tz.getRawOffset();
      if (tz.inDaylightTime(Calendar.getInstance().getTime())) {
        int offset = timeOffset + tz.getDSTSavings();
        if (timeZoneOffset != offset) {
          timeZoneOffset = offset;
        }
      }
    }

    currently = weatherEntity.getCurrently();
    timeZoneId = weatherEntity.getTimezone();
    int weatherIconId = WeatherUtils.getWeatherIcon(currently.getIcon());
    // Any summary containing "Humid" overrides the icon chosen from the icon code, and
    // precipTypeIcon reuses the same choice.
    if (currently.getSummary().contains("Humid")) {
      weatherIconId = R.drawable.humidity;
    }
    dateText.setText(DateTimeUtils.getCurrentDate(getActivity(), timeZoneOffset));
    hourText.setText(DateTimeUtils.formatTime(getActivity(), currently.getTime() * 1000L, timeZoneOffset, "HH:mm"));
    summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), getActivity()));
    hourlyData = weatherEntity.getHourly().getData();
    dailyData = weatherEntity.getDaily().getData();
    // The first daily entry is today; it supplies sunrise, sunset, minimum, maximum and moon
    // phase, so an empty daily list throws IndexOutOfBoundsException here.
    todayData = dailyData.get(0);
    if (!isTwelveHourFormat()) {
      sunriseText.setText(DateTimeUtils.formatTime(getActivity(), weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeZoneOffset, "HH:mm"));
      sunsetText.setText(DateTimeUtils.formatTime(getActivity(), weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeZoneOffset, "HH:mm"));
    } else {
      // In 12-hour mode every dot is removed, so "07:15 a.m." is shown as "07:15 am".
      sunriseText.setText(DateTimeUtils.formatTime(getActivity(), weatherEntity.getDaily().getData().get(0).getSunriseTime() * 1000L, timeZoneOffset, "hh:mm a").replaceAll("\\.", ""));
      sunsetText.setText(DateTimeUtils.formatTime(getActivity(), weatherEntity.getDaily().getData().get(0).getSunsetTime() * 1000L, timeZoneOffset, "hh:mm a").replaceAll("\\.", ""));
    }

    // Overwrites the hourText set from currently.getTime just above with the present clock time at
    // the same offset.
    updateCurrentTime();

    // Source temperatures are Fahrenheit and are only rounded in that mode. In Celsius they are
    // converted first, and a rounded result from 1 to 9 gets a leading zero, so 5 shows "05". 0,
    // negatives and 10 or more are shown plainly.
    if (isFahrenheit()) {
      temperatureText.setText(String.format("%d", Math.round(currently.getTemperature())));
      minTemperatureText.setText(String.format("%d", Math.round(todayData.getTemperatureMin())));
      maxTemperatureText.setText(String.format("%d", Math.round(todayData.getTemperatureMax())));
      temperatureTypeText.setText("F");
    } else {
      if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
        temperatureText.setText(String.format("0%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
      } else {
        temperatureText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))));
      }
      minTemperatureText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(todayData.getTemperatureMin()))));
      maxTemperatureText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(todayData.getTemperatureMax()))));
      temperatureTypeText.setText("C");
    }

    weatherIcon.setImageResource(weatherIconId);
    // Cloud cover and humidity are fractions: 0.73 becomes "73%".
    cloudCoverText.setText(String.format("%d%%", Math.round(currently.getCloudCover() * 100.0)));
    humidityText.setText(String.format("%d%%", Math.round(currently.getHumidity() * 100.0)));

    // The moon phase is a string parsed here with Double.parseDouble, and nothing in this method
    // catches a NumberFormatException from it.
    moonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase()), getActivity()));

    moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(weatherEntity.getDaily().getData().get(0).getMoonPhase())));

    // The UV value is truncated for display, so 6.8 shows as "6" next to the level text computed
    // from the unrounded 6.8.
    int uvValue = (int) currently.getUvIndex();
    String uvString = WeatherUtils.getUvIndexLevel(getActivity(), currently.getUvIndex());
    uvIndexText.setText(uvValue + " (" + uvString + ")");

    // Builds "(type) NN%": a probability string "0.35" becomes 35, a null probability counts as
    // "0", and an unparsable one appends " 0". Both rain views get the same text.
    StringBuilder chance = new StringBuilder();
    chance.append("(");
    chance.append(WeatherUtils.getPrecipTypeText(getActivity(), currently.getPrecipType()));
    chance.append(")");
    try {
      chance.append(" ");
      chance.append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability()) * 100));
    } catch (NumberFormatException e) {
      chance.append(" 0");
    }
    chance.append("%");
    chanceOfRainText.setText(chance.toString().trim());
    rainProbabilityText.setText(chance.toString().trim());

    // Up to six decimals with trailing zeros dropped: 0.25 prints "0.25" and 2.0 prints "2".
    DecimalFormat format = new DecimalFormat("#0.######");
    if (isFahrenheit()) {
      dewPointText.setText(String.format("%d", Math.round(currently.getDewPoint())));
      apparentTemperatureText.setText(String.format("%d", Math.round(currently.getApparentTemperature())));
    } else {
      dewPointText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
      apparentTemperatureText.setText(String.format("%d", Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));
    }
    updateWindSpeedText();
    // Wind direction text comes from the bearing; the speed goes through updateWindSpeedText.
    windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), getActivity()));

    // Millimetres is the default unit when no preference is stored; intensity is held in inches
    // and converted only for millimetre display.
    if (SharedPreference.getString(getActivity(), "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
      precipitationText.setText(String.valueOf(format.format(WeatherUtils.inchToMm(currently.getPrecipIntensity())) + " " + getActivity().getString(R.string.unit_mm)));
    } else {
      precipitationText.setText(String.format("%s %s", String.valueOf(format.format(currently.getPrecipIntensity())), getActivity().getString(R.string.unit_in)));
    }

    pressureText.setText(WeatherUtils.getPressureText(getActivity(), currently.getPressure()));
    setupHourlyAdapter();
    setupDailyAdapter();
    precipTypeIcon.setImageResource(weatherIconId);
    mainActivity.applyBackground(currently.getIcon());
    // Adds a listener with the same top-of-scroll check as initViews; each bind registers one
    // more.
    weatherScrollView.getViewTreeObserver().addOnScrollChangedListener(() -> toggleRefreshOnScrollUi());
    refreshRadar();
    // Posted so the ellipsis checks see the laid-out text; before layout, the views would not yet
    // report truncation.
    summaryText.post(() -> updateDetailCurrentVisibility());

    // Hidden first, because updateDetailWeatherVisibility can only make the link visible again.
    scheduleDetailWeatherVisibility();
  }

  private void toggleRefreshOnScrollUi() {
    if (weatherScrollView.getScrollY() == 0) {
      refreshLayout.setEnabled(true);
    } else {
      refreshLayout.setEnabled(false);
    }
  }

  /**
   * The current-detail link appears when the summary, wind or rain-probability text is cut off,
   * and is hidden otherwise.
   */
  private void updateDetailCurrentVisibility() {
    // Currently detail data
    boolean visibility = WeatherUtils.isEllipsized(summaryText) || WeatherUtils.isEllipsized(windText) || WeatherUtils.isEllipsized(rainProbabilityText);
    if (visibility) {
      detailCurrentlyLayout.setVisibility(View.VISIBLE);
    } else {
      detailCurrentlyLayout.setVisibility(View.GONE);
    }
  }

  /**
   * Handler() binds to the calling thread's looper, so this check runs on the UI thread after the
   * texts set during the bind are laid out.
   */
  private void scheduleDetailWeatherVisibility() {
    detailWeatherLayout.setVisibility(View.GONE);
    new Handler().post(() -> {
      updateDetailWeatherVisibility();
    });
  }


  /**
   * Shows the weather-detail link when any of the eleven detail values is ellipsized; it never
   * hides the link itself.
   */
  private void updateDetailWeatherVisibility() {
    boolean isNull = WeatherUtils.isEllipsized(humidityText) || WeatherUtils.isEllipsized(chanceOfRainText) || WeatherUtils.isEllipsized(moonPhaseText) || WeatherUtils.isEllipsized(precipitationText) || WeatherUtils.isEllipsized(apparentTemperatureText) || WeatherUtils.isEllipsized(sunriseText) || WeatherUtils.isEllipsized(dewPointText) || WeatherUtils.isEllipsized(cloudCoverText) || WeatherUtils.isEllipsized(uvIndexText) || WeatherUtils.isEllipsized(pressureText) || WeatherUtils.isEllipsized(sunsetText);
    if (isNull) {
      detailWeatherLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * The null guard matters because onWindSpeedUnitChanged can call this at any time; currently
   * starts as an empty object, but the entity's getter could return null.
   */
  private void updateWindSpeedText() {
    if (currently == null) {
      return;
    }
    // This replaces the value written into rainProbabilityText by bindWeatherEntity. onWindSpeedUnitChanged calls
    // it again.
    rainProbabilityText.setText(WeatherUtils.getWindSpeedText(getActivity(), currently.getWindSpeed()));
  }

  /**
   * Returns early when radar is disabled, for ad pages, and under the same package and SDK
   * conditions as initViews. A finished page is shown and resumed, and a loading one is kept
   * hidden. Without network or data only the spinner is hidden. Otherwise the load is posted for
   * two seconds later.
   */
  public void refreshRadar() {
    if (WeatherUtils.isRadarDisabled()) {
      return;
    }

    String pk = "com.live.weather.widget.alert";
    if (pk.startsWith("com.live.weather.widget.alert") || address.isAdView() || WeatherUtils.isRadarDisabled() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }

    if (pageFinished || pageLoading) {
      if (pageFinished) {
        radarWebView.setVisibility(View.VISIBLE);
        radarWebView.onResume();
      } else {
        radarWebView.setVisibility(View.GONE);
      }
      return;
    }

    if (!UtilsLib.isNetworkConnect(getActivity()) || weatherEntity == null) {
      radarProgressBar.setVisibility(View.GONE);
      return;
    }

    // The load runs 2000 ms after this call, so the pause flag is checked again when it actually
    // starts.
    new Handler().postDelayed(() -> loadRadarWebView(), 2000);
  }

  /**
   * Skipped while paused. Enables JavaScript and the app cache, then loads the radar page for the
   * entity's coordinates. Page-start, finish and error callbacks drive the spinner, visibility and
   * the two radar flags. A coordinate parse failure or other exception is printed, and the method
   * returns without resuming the view.
   */
  @SuppressLint("SetJavaScriptEnabled")
  private void loadRadarWebView() {
    try {
      if (paused) {
        return;
      }
      // The coordinates come from the entity's latitude and longitude strings rather than from the
      // address geometry.
      double latitude = Double.parseDouble(weatherEntity.getLatitude());
      double longitude = Double.parseDouble(weatherEntity.getLongitude());
      radarWebView.getSettings().setJavaScriptEnabled(true);
      radarWebView.getSettings().setAppCacheEnabled(true);
      radarWebView.loadUrl("http://radar.weather.example/en/radar-mobile?lat=" + latitude + "&lng=" + longitude);

      radarWebView.setWebChromeClient(new WebChromeClient() {
        @Override
        public boolean onJsTimeout() {
          // A JavaScript timeout is handled like a load error.
          onRadarError();
          return super.onJsTimeout();
        }
      });
      radarWebView.setWebViewClient(new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
          super.onPageStarted(view, url, favicon);
          if (radarProgressBar != null) {
            radarProgressBar.setVisibility(View.VISIBLE);
          }
          // Marks the page as loading so refreshRadar neither shows it early nor starts a second
          // load.
          pageLoading = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
          super.onPageFinished(view, url);
          pageFinished = true;
          pageLoading = false;
          if (radarProgressBar != null) {
            radarProgressBar.setVisibility(View.GONE);
          }
          if (radarWebView != null) {
            radarWebView.setVisibility(View.VISIBLE);
          }

          // If the connection dropped during loading, the finished page is hidden again.
          if (!UtilsLib.isNetworkConnect(getActivity()) && radarWebView != null) {
            radarWebView.setVisibility(View.GONE);
          }

          // The default overlay layer is applied 2500 ms after the page finishes and once more
          // 1000 ms later, giving page scripts time to initialize.
          new Handler().postDelayed(this::changeLayerAndRetry, 2500);
        }

        private void changeLayerAndRetry() {
          WeatherOverlay.changeLayer(context, radarWebView, WeatherOverlay.defaultLayer);
          new Handler().postDelayed(this::changeLayerOnce, 1000);
        }

        private void changeLayerOnce() {
          WeatherOverlay.changeLayer(context, radarWebView, WeatherOverlay.defaultLayer);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
          super.onReceivedError(view, request, error);
          // Any resource or HTTP error on the page hides the radar and resets both flags.
          onRadarError();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
          super.onReceivedHttpError(view, request, errorResponse);
          onRadarError();
        }


      });
    } catch (Exception ex) {
      ex.printStackTrace();
      return;
    }
    // Resuming is wrapped separately, so a failure here cannot undo the load that was already
    // started.
    try {
      radarWebView.onResume();
    } catch (Exception ex) {
    }
  }

  /**
   * Clears both flags, so the next refreshRadar call is free to start a new load.
   */
  private void onRadarError() {
    try {
      DebugLog.loge("");
      radarWebView.setVisibility(View.GONE);
      radarProgressBar.setVisibility(View.GONE);
      pageLoading = false;
      pageFinished = false;
    } catch (Exception e) {
      DebugLog.loge(e);
    }
  }

  /**
   * Ad placeholder pages never load radar and are skipped. Otherwise the flags are reset and the
   * web view is stopped and destroyed. A later onCreateView inflates and looks up a new web view.
   */
  private void releaseRadarView() {
    try {
      if (address.isAdView()) {
        return;
      }
      DebugLog.loge("\naddress: " + address.getFormatted_address());
      pageFinished = false;
      pageLoading = false;
      if (radarWebView != null) {
        radarWebView.stopLoading();
        radarWebView.destroy();
      }
      if (radarProgressBar != null) {
        radarProgressBar.setVisibility(View.GONE);
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Creates the handler on first use and removes any pending showRadarRunnable.
   */
  private void removeRadarHideCallbackOnly() {
    if (handler == null) {
      handler = new Handler();
    }
    handler.removeCallbacks(showRadarRunnable);
  }

  /**
   * Unless radar is disabled, the web view is blanked and destroyed when the fragment leaves its
   * activity.
   */
  @Override
  public void onDetach() {
    super.onDetach();
    if (!WeatherUtils.isRadarDisabled()) {
      clearWebView(radarWebView);
    }
  }

  /**
   * Blanks the page and stops loading before clearing tag, history, child views and cache; destroy
   * comes last because a destroyed WebView must not be used again.
   */
  private void clearWebView(WebView webView) {
    if (webView != null) {
      webView.loadUrl("");
      webView.stopLoading();
      webView.setTag(null);
      webView.clearHistory();
      webView.removeAllViews();
      webView.clearCache(true);
      webView.destroy();
    }
  }

  // build bar chart
  public void buildDailyBarChart() {
    // Returns without drawing when there is no daily data.
    if (weatherEntity == null || weatherEntity.getDaily() == null || weatherEntity.getDaily().getData().isEmpty()) {
      return;
    }

    ArrayList<BarChartItem> items = new ArrayList<>();
    ArrayList<DataDay> dailyTemperatures = weatherEntity.getDaily().getData();
    int index = 0;
    int maxDailyTemperature = 0;
    int minDailyTemperature = 0;
    int max = 0;
    // For each day, the maximum and minimum are converted if needed and rounded. The first day
    // seeds the overall bounds, which track only daily maxima. Each item stores the day's span and
    // both rounded values.
    for (DataDay day : dailyTemperatures) {
      double dailyMax = day.getTemperatureMax();
      double dailyMin = day.getTemperatureMin();
      if (!isFahrenheit()) {
        dailyMax = WeatherUtils.fahrenheitToCelsius(dailyMax);
        dailyMin = WeatherUtils.fahrenheitToCelsius(dailyMin);
      }
      double dailyMaxTemp = Math.round(dailyMax);
      double dailyMinTemp = Math.round(dailyMin);
      if (index == 0) {
        minDailyTemperature = maxDailyTemperature = (int) dailyMaxTemp;
      }

      // The span is the absolute difference: a day of 25 and 17 gives 8.
      int temperature = (int) Math.abs(dailyMaxTemp - dailyMinTemp);
      if (max < temperature) {
        max = temperature;
      }

      if (maxDailyTemperature < dailyMaxTemp) {
        maxDailyTemperature = (int) dailyMaxTemp;
      }

      if (minDailyTemperature > dailyMaxTemp) {
        minDailyTemperature = (int) dailyMaxTemp;
      }

      items.add(new BarChartItem(temperature, (int) dailyMinTemp, (int) dailyMaxTemp));
      index++;
    }

    // Every item gets the same scale. Daily maxima of 20, 25 and 18 give bounds 18 and 25 and a
    // progressMax of |25 - 18| + 2 = 9.
    int progressMax = Math.abs(maxDailyTemperature - minDailyTemperature) + 2;
    for (int i = 0; i < items.size(); i++) {
      items.get(i).progressMax = progressMax;
      items.get(i).min = minDailyTemperature;
      items.get(i).max = maxDailyTemperature;
    }

    setupDailyChart(items);
  }

  /**
   * Builds a horizontal list from the items; on Android N and later, the minimum width is 56 dp
   * per daily entry.
   */
  public void setupDailyChart(ArrayList<BarChartItem> items) {
    BarChartAdapter chartAdapter = new BarChartAdapter(getActivity(), items);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
    dailyChartRecycler.setLayoutManager(layoutManager);
    dailyChartRecycler.setItemAnimator(new DefaultItemAnimator());
    dailyChartRecycler.setAdapter(chartAdapter);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      dailyChartRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getActivity(), 56));
    }
  }

  /**
   * The temperatures are computed on the io scheduler and delivered to the main thread, where
   * setupTemperatureChart touches the views.
   */
  public void loadHourlyTemperatures() {
    createTemperatureObservable()
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(createTemperatureObserver());
  }

  /**
   * Set the axis range based on the given data
   *
   * @param values hourly temperatures
   */
  private void setAxisRange(ArrayList<Integer> values, YAxis leftAxis) {
    // Sort a copy so that the original list keeps its order
    ArrayList<Integer> copy = new ArrayList<>(values);
    Collections.sort(copy);
    // Hourly values 12, 18 and 15 sort to 12..18, giving an axis of 7 to 20; an empty list leaves
    // the axis unchanged.
    if (!copy.isEmpty()) {
      float max = copy.get(copy.size() - 1) + 2;
      float min = copy.get(0) - 5;
      leftAxis.setAxisMaximum(max); // Max axis
      leftAxis.setAxisMinimum(min); // Min axis
    }
  }

  /**
   * An empty list returns before anything is configured. Otherwise it sets margins and turns off
   * all touch, drag and zoom. It then loads the data and hides the legend and the x axis, leaving
   * a plain filled curve.
   */
  public void setupTemperatureChart(ArrayList<Integer> hourlyTemperatures) {
    if (temperatureChart == null || hourlyTemperatures.isEmpty()) {
      return;
    }
    updateChartMargins();
    temperatureChart.getDescription().setEnabled(false);

    // disable touch gestures
    temperatureChart.setDragEnabled(false);
    temperatureChart.setScaleEnabled(false);

    temperatureChart.setPinchZoom(false);
    temperatureChart.setTouchEnabled(false);

    temperatureChart.setDrawGridBackground(false);
    temperatureChart.setDragDecelerationEnabled(false);

    updateChartData(hourlyTemperatures);

    // hide the legend
    temperatureChart.getLegend().setEnabled(false);

    XAxis xAxis = temperatureChart.getXAxis();
    xAxis.setDrawGridLines(false);
    xAxis.setDrawAxisLine(false);
    xAxis.setTextColor(Color.TRANSPARENT);
    temperatureChart.getXAxis().setEnabled(false);
  }

  /**
   * Sets the y range from the values and hides both y axes. It turns each hourly value into an
   * Entry at x = index, so hour 0 is at x 0, and then reuses or creates the single data set.
   */
  public void updateChartData(ArrayList<Integer> hourlyTemperatures) {
    // add data
    YAxis leftAxis = temperatureChart.getAxisLeft();
    setAxisRange(hourlyTemperatures, leftAxis);
    leftAxis.setDrawGridLines(false);
    leftAxis.setDrawAxisLine(false);
    leftAxis.setEnabled(false);

    temperatureChart.getAxisRight().setEnabled(false);

    ArrayList<Entry> values = new ArrayList<>();
    for (int i = 0; i < hourlyTemperatures.size(); i++) {
      values.add(new Entry(i, hourlyTemperatures.get(i), null));
    }

    // When a data set already exists, only its values are swapped, so its styling and marker stay.
    if (temperatureChart.getData() != null && temperatureChart.getData().getDataSetCount() > 0) {
      LineDataSet dataHourly = (LineDataSet) temperatureChart.getData().getDataSetByIndex(0);
      dataHourly.setValues(values);
      // redraw
      temperatureChart.getData().notifyDataChanged();
      temperatureChart.notifyDataSetChanged();

    } else {
      // create a dataset and give it a type
      LineDataSet dataHourly = new LineDataSet(values, "");
      dataHourly.setDrawCircles(false);
      dataHourly.setDrawFilled(true);
      dataHourly.setColor(Color.parseColor("#e6424d")); // line color
      dataHourly.setLineWidth(2f);
      dataHourly.setValueTextSize(14f);
      dataHourly.setValueTextColor(Color.WHITE);
      // set the marker to the chart
      dataHourly.a(new ChartMarkerView(getActivity()));

      // API 18 and later gets the gradient drawable as fill; older versions get plain white.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        dataHourly.setFillDrawable(android.support.v4.content.ContextCompat.getDrawable(getActivity(), R.drawable.fade_white)); // fill color
      } else {
        dataHourly.setFillColor(Color.WHITE);
      }

      // create a data object with the datasets
      ArrayList<ILineDataSet> dataSets = new ArrayList<>();
      dataSets.add(dataHourly);
      LineData data = new LineData(dataSets);
      // Values are not written above the points; the hourly list shows the numbers.
      data.setDrawValues(false);
      // set data
      temperatureChart.setData(data);
    }
    temperatureChart.invalidate();
  }

  public Observable<ArrayList<Integer>> createTemperatureObservable() {
    // Nothing runs until subscription; each subscriber triggers its own pass over the hourly data.
    return Observable.create((ObservableOnSubscribe<ArrayList<Integer>>) emitter -> emitHourlyTemperatures(emitter));
  }

  /**
   * Reads weatherEntity on the io thread and rounds each hourly temperature, for example 71.6 °F
   * to 72, converting to Celsius first when that unit is selected. Without data an empty list is
   * emitted, which setupTemperatureChart ignores. Nothing is emitted after disposal.
   */
  private void emitHourlyTemperatures(ObservableEmitter emitter) {
    ArrayList<Integer> results = new ArrayList<>();
    if (weatherEntity != null && !weatherEntity.getHourly().getData().isEmpty()) {
      for (DataHour hour : weatherEntity.getHourly().getData()) {
        double temperature = hour.getTemperature();
        int result = (int) Math.round(temperature);
        if (!isFahrenheit()) {
          temperature = WeatherUtils.fahrenheitToCelsius(hour.getTemperature());
          result = (int) Math.round(temperature);
        }
        results.add(result);
      }
    }
    if (!emitter.isDisposed()) {
      emitter.onNext(results);
      emitter.onComplete();
    }
  }

  /**
   * Only onNext acts, passing the list to setupTemperatureChart; completion and errors are
   * ignored.
   */
  public io.reactivex.Observer<ArrayList<Integer>> createTemperatureObserver() {
    return new io.reactivex.Observer() {
      @Override
      public void onComplete() {

      }

      @Override
      public void onError(Throwable e) {

      }

      @Override
      public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

      }

      @Override
      public void onNext(Object temperature) {
        updateChart((ArrayList<Integer>) temperature);
      }

      /**
       * update {@link #temperatureChart}
       *
       * @param temperatures hourly temperatures
       */
      public void updateChart(ArrayList<Integer> temperatures) {
        // draw graphic
        setupTemperatureChart(temperatures);
      }
    };
  }

  /**
   * Builds a new adapter with the current offset, unit and clock settings, then reloads the chart.
   * On Android N and later it sets a minimum width: 24 hours at 65 dp in 12-hour mode gives 1560
   * dp, and 24-hour mode uses 50 dp per item. Failures are logged.
   */
  public void setupHourlyAdapter() {
    try {
      hourlyAdapter = new HourlyForecastAdapter(getActivity(), hourlyData, timeZoneOffset, isFahrenheit(), isTwelveHourFormat(), this, this);
      LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
      hourlyRecycler.setLayoutManager(layoutManager);
      hourlyRecycler.setItemAnimator(new DefaultItemAnimator());
      hourlyRecycler.setAdapter(hourlyAdapter);

      loadHourlyTemperatures();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

        if (isTwelveHourFormat()) {
          hourlyRecycler.setMinimumWidth(hourlyAdapter.getItemCount() * UtilsLib.convertDPtoPixel(getActivity(), hourWidthDp));
        } else {
          hourlyRecycler.setMinimumWidth(hourlyAdapter.getItemCount() * UtilsLib.convertDPtoPixel(getActivity(), 50));
        }
      }
    } catch (Exception e) {
      DebugLog.loge(e);
    }
  }

  /**
   * A new adapter with the current data and zone id; the bar chart is rebuilt from weatherEntity
   * and, on Android N and later, the list gets 56 dp per day. Failures are logged.
   */
  public void setupDailyAdapter() {
    try {
      dailyAdapter = new DailyForecastAdapter(getActivity(), dailyData, timeZoneId, this);
      LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
      dailyRecycler.setLayoutManager(layoutManager);
      dailyRecycler.setItemAnimator(new DefaultItemAnimator());
      dailyRecycler.setAdapter(dailyAdapter);
      buildDailyBarChart();
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        dailyRecycler.setMinimumWidth(dailyData.size() * UtilsLib.convertDPtoPixel(getActivity(), 56));
      }

    } catch (Exception e) {
      DebugLog.loge(e);
    }
  }

  @Override
  public void onTemperatureUnitChanged() {
    super.onTemperatureUnitChanged();
    // Re-renders temperatures and rebuilds both adapters, then switches a loaded radar to the
    // temperature overlay. onWindSpeedUnitChanged switches it back to wind.
    if (isFahrenheit()) {
      apparentTemperatureText.setText("" + Math.round(currently.getApparentTemperature()));
      temperatureText.setText("" + Math.round(currently.getTemperature()));
      minTemperatureText.setText("" + Math.round(todayData.getTemperatureMin()));
      maxTemperatureText.setText("" + Math.round(todayData.getTemperatureMax()));
      temperatureTypeText.setText("F");
      dewPointText.setText("" + Math.round(currently.getDewPoint()));
    } else {
      dewPointText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint())));
      apparentTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature())));
      minTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(todayData.getTemperatureMin())));
      maxTemperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(todayData.getTemperatureMax())));
      temperatureTypeText.setText("C");

      // Same leading-zero rule as bindWeatherEntity: a rounded Celsius value of 7 shows "07".
      if (Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) < 10 & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) > 0) {
        temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
      } else {
        temperatureText.setText("" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
      }
    }
    // Both adapters are rebuilt because hourly and daily rows also format temperatures.
    setupHourlyAdapter();
    setupDailyAdapter();
    if (radarWebView != null && pageFinished)
      WeatherOverlay.changeMetric(context, radarWebView, WeatherOverlay.OverlayType.TEMPERATURE.toString());
  }

  @Override
  public void onWindSpeedUnitChanged() {
    super.onWindSpeedUnitChanged();
    // Only the wind speed text depends on this unit.
    updateWindSpeedText();
    if (radarWebView != null && pageFinished)
      WeatherOverlay.changeMetric(context, radarWebView, WeatherOverlay.OverlayType.WIND.toString());
  }

  @Override
  public void onTimeFormatChanged() {
    super.onTimeFormatChanged();
    // A null timeZoneId means nothing has been bound yet, so there are no times to reformat.
    if (timeZoneId != null) {
      if (!isTwelveHourFormat()) {
        sunriseText.setText(DateTimeUtils.formatTime(getActivity(), (weatherEntity.getDaily().getData().get(0).getSunriseTime()) * 1000L, timeZoneOffset, "HH:mm"));
        sunsetText.setText(DateTimeUtils.formatTime(getActivity(), (weatherEntity.getDaily().getData().get(0).getSunsetTime()) * 1000L, timeZoneOffset, "HH:mm"));
      } else {
        sunriseText.setText(DateTimeUtils.formatTime(getActivity(), (weatherEntity.getDaily().getData().get(0).getSunriseTime()) * 1000L, timeZoneOffset, "hh:mm a"));
        sunsetText.setText(DateTimeUtils.formatTime(getActivity(), (weatherEntity.getDaily().getData().get(0).getSunsetTime()) * 1000L, timeZoneOffset, "hh:mm a"));
      }
      // Refreshes the clock text and AM/PM label, then rebuilds the hourly list whose rows show
      // times.
      updateCurrentTime();

      setupHourlyAdapter();
    }
  }

  @Override
  public void onDateFormatChanged() {
    super.onDateFormatChanged();
    // Only the date line uses the date format.
    dateText.setText(DateTimeUtils.getCurrentDate(getActivity(), timeZoneOffset));
  }

  @Override
  public void onPrecipitationUnitChanged() {
    super.onPrecipitationUnitChanged();
    DecimalFormat format = new DecimalFormat("#0.######");

    // Same unit choice and formatting as in bindWeatherEntity.
    if (SharedPreference.getString(getActivity(), "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
      precipitationText.setText(String.valueOf(format.format(WeatherUtils.inchToMm(currently.getPrecipIntensity())) + " " + getActivity().getString(R.string.unit_mm)));
    } else {
      precipitationText.setText(String.format("%s %s", String.valueOf(format.format(currently.getPrecipIntensity())), getActivity().getString(R.string.unit_in)));
    }
  }

  @Override
  public void onPressureUnitChanged() {
    super.onPressureUnitChanged();
    pressureText.setText(WeatherUtils.getPressureText(getActivity(), currently.getPressure()));
  }

  /**
   * Hides the loading dialog and spinner, resets the presenter's loading flag and unlocks pager
   * scrolling for weather requests. The base class is called last.
   */
  @Override
  public void onRequestError(RequestType requestType, int responseCode, String errorMessage) {
    WeatherUtils.hideLoadingDialog();
    refreshLayout.setRefreshing(false);
    Log.e(getClass().getSimpleName(), "onError: " + address.getFormatted_address());
    if (requestType.equals(RequestType.WEATHER_REQUEST)) {
      weatherPresenter.setLoading(false);
      mainActivity.setPagerScrollEnabled(true);

      // Any response code except -101 also switches to the default background.
      if (responseCode != -101) {
        mainActivity.applyBackground("DEFAULT_BACKGROUND");
      }
      refreshLayout.setRefreshing(false);
      // An empty message shows no dialog.
      if (!errorMessage.isEmpty()) {
        showDialog(errorMessage);
      }

    }
    super.onRequestError(requestType, responseCode, errorMessage);
  }

  /**
   * Volley errors fall back to the default background and stop the spinner, after the base class
   * handles them.
   */
  @Override
  public void onError(VolleyError volleyError) {
    super.onError(volleyError);
    mainActivity.applyBackground("DEFAULT_BACKGROUND");
    refreshLayout.setRefreshing(false);
  }

  /**
   * The "more" links open the daily or hourly list screens with the data, zone id, offset and
   * address name, but only when the data is not empty. The drawer is locked closed while those
   * screens show. Detail links open dialogs, and both radar views open the radar screen.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {

      case R.id.llMoreDay:
        if (dailyData.size() != 0) {
          mainActivity.dailyListFragment = new DailyListFragment();
          Bundle args = new Bundle();
          args.putSerializable("KEY_DAY", dailyData);
          args.putString("KEY_TIMEZONE", timeZoneId);
          args.putInt("KEY_OFFSET", timeZoneOffset);
          args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
          mainActivity.dailyListFragment.setArguments(args);
          NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
          mainActivity.showFragment(mainActivity.dailyListFragment, true);
        }
        break;
      case R.id.llMoreHour:
        if (hourlyData.size() != 0) {
          mainActivity.hourlyListFragment = new HourlyListFragment();
          Bundle args = new Bundle();
          args.putSerializable("KEY_HOURLY", hourlyData);
          args.putSerializable("KEY_DAY", dailyData);
          args.putString("KEY_TIMEZONE", timeZoneId);
          args.putInt("KEY_OFFSET", timeZoneOffset);
          args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
          mainActivity.hourlyListFragment.setArguments(args);
          NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
          mainActivity.showFragment(mainActivity.hourlyListFragment, true);
        }
        break;

      case R.id.tv_detail_currently:
        // The dialog helper is shared by both detail links and created on first use.
        if (detailDialog == null) {
          detailDialog = new WeatherDetailDialogs();
        }
        detailDialog.showCurrentlyDialog(getActivity(), currently, timeZoneOffset, todayData);
        break;

      case R.id.tv_detail_weather_detail:
        if (detailDialog == null) {
          detailDialog = new WeatherDetailDialogs();
        }
        detailDialog.showWeatherDetailDialog(getActivity(), weatherEntity, currently, timeZoneOffset);
        break;

      case R.id.tv_overlay_web_radar:
      case R.id.btn_radar_address:
        // The radar screen opens only when the host is MainActivity; otherwise the tap does
        // nothing.
        if (getActivity() instanceof MainActivity) {
          ((MainActivity) getActivity()).openRadar();
        }
        break;

      default:
        break;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The pause flag is cleared before refreshRadar so a posted load is allowed to run.
    paused = false;
    if (radarWebView != null) {
      refreshRadar();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Setting paused first makes any load still waiting on its two-second delay return without
    // touching the destroyed web view.
    paused = true;
    if (!WeatherUtils.isRadarDisabled()) {
      removeRadarHideCallbackOnly();
      releaseRadarView();
    }
  }

  /**
   * Opens the same list screens as the "more" links, but without the empty-data check.
   */
  @Override
  public void onForecastClick(View v, boolean showDetailScreen) {
    switch (v.getId()) {
      case R.id.ll_day:
        mainActivity.dailyListFragment = new DailyListFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_DAY", dailyData);
        args.putString("KEY_TIMEZONE", timeZoneId);
        args.putInt("KEY_OFFSET", timeZoneOffset);
        args.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
        mainActivity.dailyListFragment.setArguments(args);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mainActivity.showFragment(mainActivity.dailyListFragment, true);
        break;

      case R.id.ll_hour:
        mainActivity.hourlyListFragment = new HourlyListFragment();
        Bundle argss = new Bundle();
        argss.putSerializable("KEY_HOURLY", hourlyData);
        argss.putSerializable("KEY_DAY", dailyData);
        argss.putString("KEY_TIMEZONE", timeZoneId);
        argss.putInt("KEY_OFFSET", timeZoneOffset);
        argss.putString("KEY_ADDRESS_NAME", address.getFormatted_address());
        mainActivity.hourlyListFragment.setArguments(argss);
        NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mainActivity.showFragment(mainActivity.hourlyListFragment, true);
        break;
    }
  }

  /**
   * A day-of-week tap opens the hourly screen for the tapped day, using the address coordinates
   * and that day's time. Any failure, such as an address without geometry or a bad position, is
   * logged and nothing opens.
   */
  @Override
  public void onForecastItemClick(View v, int position, boolean showDetailDialog) {
    switch (v.getId()) {
      case R.id.tv_day_of_week:
        try {
          if (weatherEntity != null) {
            String cityName = address.getFormatted_address();
            double latitude = address.getGeometry().getLocation().getLat();
            double longitude = address.getGeometry().getLocation().getLng();

            long time = weatherEntity.getDaily().getData().get(position).getTime();
            mainActivity.hourlyWeatherFragment = HourlyWeatherFragment.newInstance(cityName, timeZoneId, latitude, longitude, time);
            mainActivity.hourlyWeatherFragment.setDayData(weatherEntity.getDaily().getData().get(position));
            mainActivity.hourlyWeatherFragment.setUseCurrentAddress(address.isCurrentAddress);
            NavigationDrawerFragment.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mainActivity.showFragment(mainActivity.hourlyWeatherFragment, true);
          }
        } catch (Exception e) {
          DebugLog.loge(e);
        }
        break;
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  /**
   * Shows the present time at timeZoneOffset. In 24-hour mode the AM/PM label is cleared; in
   * 12-hour mode hours and the marker go to separate views. Errors are logged.
   */
  @Override
  public void updateCurrentTime() {
    try {

      if (!isTwelveHourFormat()) {
        hourText.setText(DateTimeUtils.getCurrentTime(getActivity(), timeZoneOffset, "HH:mm"));
        hourTypeText.setText("");
      } else {
        hourText.setText(DateTimeUtils.getCurrentTime(getActivity(), timeZoneOffset, "hh:mm"));
        hourTypeText.setText(DateTimeUtils.getCurrentTime(getActivity(), timeZoneOffset, "a"));
      }
    } catch (Exception e) {
      DebugLog.loge(e);
    }

  }
}
