/*
 * Keeps a saved "current address" for the widgets in step with the device's position. onCreate
 * builds a Google Play Services location client and listens for location-provider changes, and
 * each start command reconnects that client. On connect it arms a three-minute timer and asks for
 * one high-accuracy fix. Each fix is stored in lastLocation and sent to FetchAddressIntentService,
 * whose result comes back through AddressResultReceiver. An empty or failed result falls back to a
 * web geocoding request, whose JSON is parsed off the main thread. Either success path saves an
 * Address to preferences, broadcasts the service action and refreshes widgets and listeners.
 */
package com.obralix.weather.radar.widget.service;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.obralix.weather.radar.widget.database.PreferenceHelper;
import com.obralix.weather.radar.widget.network.RequestManager;
import com.obralix.weather.radar.widget.network.RequestType;
import com.obralix.weather.radar.widget.network.ResponseListener;
import com.obralix.weather.radar.widget.network.UrlBuilder;
import com.obralix.weather.radar.widget.utils.PlaceUtils;
import com.obralix.weather.radar.widget.utils.WeatherUtils;
import com.obralix.weather.radar.widget.models.Event;
import com.obralix.weather.radar.widget.models.GeoPlace;
import com.obralix.weather.radar.widget.models.address.AddressLocation;
import com.obralix.weather.radar.widget.models.address.Components;
import com.obralix.weather.radar.widget.models.address.CurrentLocation;
import com.obralix.weather.radar.widget.models.location.Address;
import com.obralix.weather.radar.widget.models.location.Geometry;
import com.utility.DebugLog;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class LocationService extends Service implements Response.ErrorListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, ResponseListener {

	private AddressResultReceiver addressResultReceiver;
	private Handler handler = new Handler();
	protected Location lastLocation; // last location received from the Google location service
	/**
	 * Set by startAddressService and cleared when AddressResultReceiver gets any result, so a true
	 * value means a lookup is still outstanding.
	 */
	protected boolean isFetchingAddress = false;
	private GoogleApiClient apiClient;
	private Context context;

	/**
	 * Posted by scheduleIntervalUpdate and removed in onDestroy so it cannot fire after the
	 * service is gone.
	 */
	private Runnable intervalRunnable = () -> LocationService.this.runIntervalUpdate();

	public LocationService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before buildGoogleApiClient, which passes context to the Play Services check
		// and the client builder.
		context = this;
		// The Handler binds to the thread running onCreate, so onReceiveResult is delivered on
		// that thread.
		addressResultReceiver = new AddressResultReceiver(new Handler());
		buildGoogleApiClient();

		// Paired with the unregisterReceiver call in onDestroy.
		registerReceiver(providerReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
	}

	protected synchronized void buildGoogleApiClient() {
		try {
			// The client is built only when this check returns SUCCESS. Otherwise apiClient stays null
			// and connectClient does nothing.
			if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
				apiClient = new GoogleApiClient.Builder(context)
						.addConnectionCallbacks(this)
						.addOnConnectionFailedListener(this)
						.addApi(LocationServices.API)
						.build();
			}
		} catch (Exception e) {
			// Sent without a DETECT_LOCATION extra, unlike sendLocationFailedBroadcast.
			sendBroadcast(new Intent("com.live.weather.widget.alert.weatherBROADCAST_LOCATION_SERVICE_ACTION"));
		}
	}

	private void connectClient() {
		// Disconnecting first means a connected client goes through a fresh connect, so
		// onConnected runs again and issues a new location request.
		disconnectClient();
		if (apiClient == null) {
			buildGoogleApiClient();
		}
		if (apiClient != null) {
			apiClient.connect();
		}
	}

	private void disconnectClient() {
		if (apiClient != null && apiClient.isConnected()) {
			apiClient.disconnect();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		connectClient();
		// START_STICKY lets the system restart the service after killing it, and the restart
		// reconnects the client.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// unregister the BroadcastReceiver
		unregisterReceiver(providerReceiver);

		disconnectClient();
		if (handler != null) handler.removeCallbacks(intervalRunnable);
		super.onDestroy();
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onConnected(Bundle bundle) {
		// If the permission check passes, a one-shot request goes out and the timer is re-armed,
		// which keeps the polling loop alive.
		if (context == null) return;
		try {
			if (hasLocationPermission(context)) {
				// 180000 ms is three minutes, the same value as the request interval.
				scheduleIntervalUpdate();

				LocationRequest locationRequest = LocationRequest.create();
				locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				locationRequest.setInterval(180000L);
				locationRequest.setFastestInterval(30000L);
				// Only one fix per connection; later fixes come from runIntervalUpdate
				// reconnecting the client.
				locationRequest.setNumUpdates(1);

				LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
			} else {
				DebugLog.loge("Location permission not granted");
			}

			// Restarts an address lookup that was started earlier but has not yet produced a
			// result.
			if (isFetchingAddress) {
				startAddressService();
			}
		} catch (Exception e) {
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	public boolean hasLocationPermission(Context context) {
		int fineLocationPermState = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
		int coarseLocationPermState = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Both fine and coarse permissions must be granted; coarse alone returns false.
		return fineLocationPermState == PackageManager.PERMISSION_GRANTED &&
				coarseLocationPermState == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// apiClient is non-null here because this callback is registered only on a built client.
		apiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		disconnectClient();
		// Clients get a broadcast even when the connection fails.
		sendBroadcast(new Intent("com.live.weather.widget.alert.weatherBROADCAST_LOCATION_SERVICE_ACTION"));
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			DebugLog.logd("\n----\nlatitude: " + location.getLatitude() + "\nlongitude: " + location.getLongitude() + "\n----");
			lastLocation = location;
			// Each fix replaces lastLocation before the lookup, and the intent service reads that
			// field.
			startAddressService();
		}
	}

	private void scheduleIntervalUpdate() {
		if (handler == null) {
			handler = new Handler();
		}
		// Removing first keeps at most one pending runnable, however often this is called.
		handler.removeCallbacks(intervalRunnable);
		handler.postDelayed(intervalRunnable, 180000L);
	}

	private void runIntervalUpdate() {
		// With the screen off the reconnect is skipped but the timer is re-armed, so the check
		// repeats every three minutes.
		if (WeatherUtils.isScreenOn(this)) {
			DebugLog.logd("Screen is ON -> update location");
			connectClient();
		} else {
			DebugLog.logd("Screen is OFF -> do nothing -> start interval delay");
			scheduleIntervalUpdate();
		}
	}

	private void resumeAddressFetch() {
		// With GPS turned off, the lookup reruns on the previous fix if one exists.
		if (lastLocation != null) {
			startAddressService();
		}
	}

	/**
	 * Checks whether the GPS location provider is enabled.
	 *
	 * @return boolean
	 */
	public boolean isGpsEnabled() {
		try {
			LocationManager locationManager = (LocationManager)
					context.getSystemService(Context.LOCATION_SERVICE);
			// Any exception, such as a null manager, is reported as GPS disabled.
			return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception e) {
			return false;
		}
	}

	private BroadcastReceiver providerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on every provider change: GPS on triggers a new fix, otherwise the last fix is
			// looked up again.
			if (isGpsEnabled()) {
				connectClient();
			} else {
				resumeAddressFetch();
			}
		}
	};

	// Fetch address from the web API
	/////////////////////////////////////////////////////////////////////////
	private void fetchAddress(double latitude, double longitude) {
		try {
			// Without a network, no request is sent and no failure broadcast goes out.
			if (WeatherUtils.isNetworkAvailable(this)) {
				// Responses arrive tagged ADDRESS_DETAILS in onResponseSuccess, onResponseFailure
				// or onErrorResponse.
				new RequestManager().request(
						UrlBuilder.getAddressUrl(latitude, longitude),
						"GET_ADDRESS_FROM_LAT_LNG",
						true, this, RequestType.ADDRESS_DETAILS);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		sendLocationFailedBroadcast();
	}

	@Override
	@SuppressLint("CheckResult")
	public void onResponseSuccess(RequestType type, String response, String tag) {
		if (type == RequestType.ADDRESS_DETAILS && response != null && !response.isEmpty()) {
			// Parsing and saving run on the io scheduler. The Boolean result is discarded, and any
			// error emitted leads to a failure broadcast on the main thread.
			Observable.create((ObservableOnSubscribe<Boolean>) subscriber -> processAddressResponse(response, subscriber))
					.subscribeOn(io.reactivex.schedulers.Schedulers.io())
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(result -> LocationService.ignore(result),
							throwable -> onAddressRequestError(throwable));
		}
	}

	private void processAddressResponse(String response, ObservableEmitter<Boolean> subscriber) {
		CurrentLocation currentLocation = parseCurrentLocation(response);
		String address = null;
		// A null parse result or an empty results list goes to the else branch and fails the
		// lookup.
		if (currentLocation != null && !currentLocation.getResults().isEmpty()) {
			try {
				address = currentLocation.getResults().get(0).getFormatted_address();
				String addressFormat = buildAddressString(currentLocation.getResults().get(0));
				boolean showLocationFull = WeatherUtils.isShowFullAddress(context);
				// The user setting chooses between the full formatted address and the short
				// "region, country" string.
				String addressStr = showLocationFull ? address : addressFormat;

				Address addressModel = new Address();
				// Coordinates come from lastLocation, not from the geocoding response.
				Geometry geometry = new Geometry(
						new com.obralix.weather.radar.widget.models.location.Location(
								lastLocation.getLatitude(),
								lastLocation.getLongitude()
						));
				addressModel.setFormatted_address(addressStr);
				addressModel.setGeometry(geometry);
				addressModel.isCurrentAddress = true;
				// Save current address
				PreferenceHelper.saveObjectSPR(addressModel, "KEY_OBJECT_ADDRESS", context);

				// Notice data changed
				notifyAddressChanged();

				sendBroadcast(new Intent("com.live.weather.widget.alert.weatherBROADCAST_LOCATION_SERVICE_ACTION"));

				// Keeps at most four decimals and drops trailing zeros, e.g. 51.507351 becomes
				// "51.5074" and 10.5 stays "10.5".
				DecimalFormat decimalFormat = new DecimalFormat("#.####");
				GeoPlace geoPlace = new GeoPlace();
				geoPlace.latitude = decimalFormat.format(lastLocation.getLatitude());
				geoPlace.longitude = decimalFormat.format(lastLocation.getLongitude());
				// GeoPlace stores both address forms, whatever the display setting.
				geoPlace.full_address_name = address;
				geoPlace.short_address_name = addressFormat;

				PlaceUtils.saveGeoPlace(this, geoPlace);
				subscriber.onNext(true);
			} catch (Exception err) {
				DebugLog.loge(err);
				subscriber.onError(err);
			}
		} else {
			// Empty results are emitted as an error, which ends in sendLocationFailedBroadcast.
			subscriber.onError(new NullPointerException(""));
		}
		subscriber.onComplete();

	}

	private void onAddressRequestError(Throwable error) {
		sendLocationFailedBroadcast();
	}

	/**
	 * Builds "region, country" from the first result's components: types
	 * administrative_area_level_1 "California" and country "United States" give "California,
	 * United States". An empty component list gives "".
	 */
	private String buildAddressString(AddressLocation addressDetails) {
		if (addressDetails == null) return "";

		try {
			StringBuilder address = new StringBuilder();

			ArrayList<Components> components = addressDetails.address_components;
			for (int i = 0; i < components.size(); i++) {
				if (components.get(i).types.contains("administrative_area_level_1")) {
					address.append(components.get(i).long_name);
				}
				if (components.get(i).types.contains("country")) {
					address.append(", ").append(components.get(i).long_name);
				}
			}

			return address.toString().trim();
		} catch (Exception err) {
			DebugLog.loge(err);
			// On any exception while walking the components, the full formatted address is used
			// instead.
			return addressDetails.getFormatted_address();
		}
	}

	@Override
	public void onResponseFailure(RequestType type, int code, String errorMsg) {
		if (type == RequestType.ADDRESS_DETAILS) {
			sendLocationFailedBroadcast();
		}
	}

	private static void ignore(Object ignore) {
		// Required Method for RxJava.
	}

	private void sendLocationFailedBroadcast() {
		// Notify that the location could not be detected
		Intent my_intent = new Intent("com.live.weather.widget.alert.weatherBROADCAST_LOCATION_SERVICE_ACTION");
		// DETECT_LOCATION=false separates failure broadcasts from success broadcasts, which carry
		// no extra.
		my_intent.putExtra("DETECT_LOCATION", false);
		sendBroadcast(my_intent);
	}

	// Parse JSON response into the current location model
	private CurrentLocation parseCurrentLocation(String response) {
		try {
			com.google.gson.Gson gson = new com.google.gson.Gson();

			// The response is parsed first into a JsonObject, then mapped onto CurrentLocation
			// through the TypeToken.
			com.google.gson.JsonObject json = gson.fromJson(response, JsonObject.class);

			Type type = new com.google.gson.reflect.TypeToken<CurrentLocation>() {
			}.getType();

			return gson.fromJson(json, type);
		} catch (Exception ex) {
			// Malformed JSON yields null, which processAddressResponse treats as no results.
			return null;
		}
	}

	//Using Intent Service to get Address from Lat Lng
	public void startAddressService() {
		// The flag is raised before the service starts, so a reconnect in onConnected can retry
		// the lookup if no result has come back.
		isFetchingAddress = true;
		startFetchAddressService();
	}

	protected void startFetchAddressService() {
		try {
			Intent intent = new Intent(this, FetchAddressIntentService.class);
			intent.putExtra("com.live.weather.widget.alert.RECEIVER", addressResultReceiver);
			// lastLocation is sent as the location extra, and it may be null when this runs from
			// onConnected before any fix.
			intent.putExtra("com.live.weather.widget.alert.LOCATION_DATA_EXTRA", lastLocation);
			context.startService(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Receives the intent service's answer and either saves it directly or falls back to the web
	 * lookup.
	 */
	class AddressResultReceiver extends ResultReceiver {

		AddressResultReceiver(Handler handler) {
			super(handler);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle resultData) {
			// Cleared on any result, success or not, before the checks below.
			isFetchingAddress = false;
			final String addressOutput = resultData.getString("com.live.weather.widget.alert.RESULT_DATA_KEY");
			// Without a stored fix, the result is dropped and nothing is saved or broadcast.
			if (lastLocation != null) {
				// Result code 0 counts as success. Non-zero codes, or a success with an empty
				// string, fall back to fetchAddress with the same coordinates.
				if (resultCode == 0) {
					if (addressOutput != null && !addressOutput.isEmpty()) {
						Address addressModel = new Address();

						addressModel.setFormatted_address(addressOutput);
						addressModel.isCurrentAddress = true;
						Geometry geometry = new Geometry(new com.obralix.weather.radar.widget.models.location.Location(
								lastLocation.getLatitude(),
								lastLocation.getLongitude()
						));
						addressModel.setGeometry(geometry);

						// Save current address
						PreferenceHelper.saveObjectSPR(addressModel, "KEY_OBJECT_ADDRESS", context);

						// Notify that the location service has a result
						Intent my_intent = new Intent("com.live.weather.widget.alert.weatherBROADCAST_LOCATION_SERVICE_ACTION");
						sendBroadcast(my_intent);

						// Notice data changed
						notifyAddressChanged();
					} else {
						fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
					}
				} else {
					DebugLog.loge("ERROR: " + addressOutput);
					fetchAddress(lastLocation.getLatitude(), lastLocation.getLongitude());
				}
			}
		}
	}
	///////////////////////////////////////

	// Notice data address changed
	public void notifyAddressChanged() {
		WeatherUtils.updateWidgets(context);
		// The ongoing notification service is restarted only below Android O and only when the
		// user has it enabled.
		if (WeatherUtils.isOngoingNotificationEnabled(this) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			OngoingNotificationService.start(context, new Intent());
		}
		// Posts CURRENT_ADDRESS_CHANGED on the default EventBus so any registered screens can
		// reload the address.
		org.greenrobot.eventbus.EventBus.getDefault().post(Event.CURRENT_ADDRESS_CHANGED);
	}
}
