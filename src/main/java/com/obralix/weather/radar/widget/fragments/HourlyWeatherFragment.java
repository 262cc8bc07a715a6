/*
 * Shows one location's hourly forecast for a chosen time as a list, with ad banners and an
 * optional dark backdrop. onCreate reads the arguments set by newInstance. onCreateView then binds
 * the views and calls loadHourlyWeather, which either shows a cached WeatherEntity at once or asks
 * the WeatherPresenter, whose answer returns through onRequestSuccess, onRequestError or onError.
 * showWeather turns an entity into a UTC offset, a title and an HourlyAdapter over the shared
 * hourlyItems list, and refreshData later rebuilds that adapter from the same list, time zone and
 * offset. useCurrentAddress must be set before the view is created to affect the cache key, and
 * dayData must be set before data is shown to affect the moon phase.
 */
package com.obralix.weather.radar.widget.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.adapters.HourlyAdapter;
import com.obralix.weather.radar.widget.database.ApplicationModules;
import com.obralix.weather.radar.widget.network.RequestType;
import com.obralix.weather.radar.widget.network.WeatherPresenter;
import com.obralix.weather.radar.widget.utils.DateTimeUtils;
import com.obralix.weather.radar.widget.utils.AdsBannerHelper;
import com.obralix.weather.radar.widget.utils.WeatherUtils;
import com.obralix.weather.radar.widget.models.weather.DataDay;
import com.obralix.weather.radar.widget.models.weather.DataHour;
import com.obralix.weather.radar.widget.models.weather.WeatherEntity;
import com.obralix.weather.radar.widget.weather.AdsUnitIds;
import com.utility.DebugLog;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.List;

public class HourlyWeatherFragment extends BaseFragment{
	private View rootView;
	private ListView hourlyList;
	private HourlyAdapter hourlyAdapter;
	private TextView timeView, addressView;
	private Toolbar toolbar;

	/**
	 * Time of the forecast in seconds; it is multiplied by 1000 wherever it is formatted.
	 */
	private long time;
	private String addressName;
	private String timeZone;
	private double latitude, longitude;
	private WeatherPresenter weatherRequester;
	/**
	 * This same list instance is handed to every HourlyAdapter, so setHourlyItems refills it in
	 * place rather than replacing it.
	 */
	private ArrayList<Object> hourlyItems = new ArrayList<>();
	/**
	 * UTC offset in milliseconds, derived in showWeather; it stays 0 until an entity with a
	 * parseable offset is shown.
	 */
	private int offsetMillis = 0;

    private LinearLayout  bannerBottomLayout, emptyBannerLayout;
    private ImageView     darkBackgroundView;
    private DataDay       dayData;

	private View progressBar;
    private boolean       useCurrentAddress = false;

	/**
	 * Read by loadHourlyWeather and onRequestSuccess to use the cache key "CURRENT_ADDRESS"
	 * instead of the address name.
	 */
	public void setUseCurrentAddress(boolean useCurrentAddress) {
		this.useCurrentAddress = useCurrentAddress;
	}

	/**
	 * Only its moon phase is used, passed to each adapter built in showWeather and refreshData.
	 */
	public void setDayData(DataDay dayData) {
        this.dayData = dayData;
    }

    /**
     * Stays true until data or a response arrives; updateBannerVisibility checks it so the
     * empty-state banner is not shown while loading.
     */
    private boolean loading = true;

	public static HourlyWeatherFragment newInstance(String addressName, String timeZone, double lat, double longi, long time) {
	    Bundle args = new Bundle();
	    DebugLog.loge("address_name: " + addressName);
	    args.putString("address_name", addressName);
	    args.putString("timeZone", timeZone);
	    args.putDouble("latitude", lat);
	    args.putDouble("longitude", longi);
		args.putLong("time",time);
	    HourlyWeatherFragment fragment = new HourlyWeatherFragment();
	    fragment.setArguments(args);
	    return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args 		= getArguments();
		// Without the address_name key no fields are read and weatherRequester stays null;
		// onCreateView then returns the base class view instead of inflating the list.
		if(args != null && args.containsKey("address_name")) {
            addressName 	= args.getString("address_name");
            timeZone 		= args.getString("timeZone");
            latitude 		= args.getDouble("latitude");
            longitude 		= args.getDouble("longitude");
            time 			= args.getLong("time");
            weatherRequester = new WeatherPresenter(this);
            DebugLog.loge("address_name: " + addressName);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(addressName != null) {
			rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
			initViews();

			loadHourlyWeather();
			return rootView;
		} else {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
	}

	private void initViews() {
		progressBar 	= rootView.findViewById(R.id.progressBar);
		toolbar 		= (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
		addressView 	= (TextView) rootView.findViewById(R.id.tv_address_name);
		timeView 		= (TextView) rootView.findViewById(R.id.tv_hourly_time);
		hourlyList 		= (ListView) rootView.findViewById(R.id.lvHour);
		bannerBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
		emptyBannerLayout = (LinearLayout) rootView.findViewById(R.id.ll_banner_empty);
		darkBackgroundView = (ImageView) rootView.findViewById(R.id.iv_dark_background);
		updateBannerVisibility();

		progressBar.setVisibility(View.VISIBLE);
		addressView.setText(addressName);
		// At this point offsetMillis is normally still 0, so the first title is formatted without
		// the location's offset; showWeather rewrites it once data is there.
		timeView.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateTimeUtils.formatTime(context, time * 1000, offsetMillis, WeatherUtils.isHourFormatEnabled(getContext())));

		((AppCompatActivity)getContext()).setSupportActionBar(toolbar);
		((AppCompatActivity)getContext()).getSupportActionBar().setDisplayShowHomeEnabled(true);
		((AppCompatActivity)getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		updateDarkBackground();
	}

	public void updateDarkBackground() {
		if(SharedPreference.getBoolean(getContext(),"KEY_DARK_BACKGROUND_ENABLE",false)) {
			darkBackgroundView.setVisibility(View.VISIBLE);
		} else {
			darkBackgroundView.setVisibility(View.GONE);
		}
	}

	public void loadHourlyWeather() {
        // This key must match the one onRequestSuccess saves under, or fetched data would never be
        // found here.
        String locationKey = addressName;
        if(useCurrentAddress) locationKey = "CURRENT_ADDRESS";

        WeatherEntity weatherEntity = ApplicationModules.getInstance().getHourlyWeatherData(getContext(), time, locationKey);

        // Cached data is used first. Without it and without a network, only a toast is shown.
        // Otherwise the progress bar stays visible until onRequestSuccess, onRequestError or onError.
        if(weatherEntity != null) {
			loading = false;
			progressBar.setVisibility(View.GONE);
			showWeather(weatherEntity);
		} else if(!UtilsLib.isNetworkConnect(getContext())){
			UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
			progressBar.setVisibility(View.GONE);
		} else {
			weatherRequester.fetchHourlyWeather(latitude,longitude,time);
		}
	}

    public void updateBannerVisibility() {
        AdsBannerHelper.showBanner(bannerBottomLayout, AdsUnitIds.bannerAd);
        // The empty banner appears only after loading ended with no rows; during initViews loading
        // is still true, so only the bottom banner appears.
        if(!loading && hourlyItems.isEmpty()) {
            AdsBannerHelper.showBanner(emptyBannerLayout, AdsUnitIds.bannerAd);
        }
    }

	private void setHourlyItems(List<DataHour> items){
		// A null list leaves the previous rows in place.
		if(items != null) {
			hourlyItems.clear();
			hourlyItems.addAll(items);
		}
	}

	public void showWeather(WeatherEntity entity) {
		loading = false;
		if (entity != null) {
			try {
				// The offset is read as hours, so "-5.5" gives -5.5 × 3,600,000 = -19,800,000 ms;
				// on a parse failure the previous offset is kept.
				offsetMillis = (int)(Float.parseFloat(entity.getOffset())*60*60*1000);
			} catch (NumberFormatException e) { }

			timeView.setText(getContext().getString(R.string.title_hourly_weather) + " " + DateTimeUtils.formatTime(getActivity(), time * 1000, offsetMillis));
			setHourlyItems(entity.getHourly().getData());
			timeZone = entity.getTimezone();
			hourlyAdapter = new HourlyAdapter(getActivity(), hourlyItems, null, entity.getTimezone(), offsetMillis, AdsUnitIds.hourlyAd, isFahrenheit(),isTwelveHourFormat());

            if (dayData != null) hourlyAdapter.setMoonPhase(dayData.getMoonPhase());

			hourlyList.setAdapter(hourlyAdapter);
			hourlyAdapter.notifyDataSetChanged();

			// With no rows the list is hidden, the background is swapped and the banners are
			// re-evaluated, now with loading false, so the empty banner appears.
			if(hourlyItems.size() == 0) {
			    hourlyList.setVisibility(View.GONE);
                mainActivity.setBackgroundRes(R.drawable.bg_search_location);
                updateBannerVisibility();
            } else {
                hourlyList.setVisibility(View.VISIBLE);
            }
		}
	}

	/**
	 * Called by MainActivity on resume: rebuilds the rows in the units the settings now choose.
	 */
	public void refreshData() {
		// No data has been shown yet, so there is no list to rebuild.
		if (hourlyAdapter == null) return;
		hourlyAdapter = new HourlyAdapter(getActivity(), hourlyItems, null, timeZone, offsetMillis, AdsUnitIds.hourlyAd, isFahrenheit(), isTwelveHourFormat());
		if (dayData != null) hourlyAdapter.setMoonPhase(dayData.getMoonPhase());
		hourlyList.setAdapter(hourlyAdapter);
	}

	@Override
	public void onRequestSuccess(RequestType type, String timeSeconds, String json) {
		super.onRequestSuccess(type, timeSeconds, json);
		progressBar.setVisibility(View.GONE);
		// loading is cleared for any request type, before the type is checked.
		loading = false;
		if(type.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
			weatherRequester.setLoading(false);
			WeatherEntity weather = WeatherUtils.parseWeather(json);
			if (weather != null) {
				try {
					// Only entities with a current block are shown and cached; others are dropped
					// silently. Exceptions from display or saving are logged, not rethrown.
					if(weather.getCurrently() != null) {
						showWeather(weather);
						String locationKey = addressName;
						if(useCurrentAddress) locationKey = "CURRENT_ADDRESS";
						// Saved under the timeSeconds reported with the response and the same
						// location key that loadHourlyWeather reads.
						ApplicationModules.getInstance().saveHourlyWeatherData(getContext(), timeSeconds, locationKey, weather);
					}
				} catch (Exception e) {
					DebugLog.loge(e);
				}
			}
		}
	}

	@Override
	public void onRequestError(RequestType type, int errorCode, String error) {
		super.onRequestError(type, errorCode, error);
		// Only the spinner is hidden; loading stays as it was and no message is shown.
		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onError(VolleyError error) {
		super.onError(error);
		// context, kept after detach: the failure may arrive once the user has left the screen
		UtilsLib.showToast(context, context.getString(R.string.network_not_found));
		progressBar.setVisibility(View.GONE);
	}
}
