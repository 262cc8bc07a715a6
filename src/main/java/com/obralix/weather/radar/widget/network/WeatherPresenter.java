/*
 * Sends forecast requests for a fragment through RequestManager and relays each outcome to the
 * fragment. A single loading flag covers both request kinds, so an hourly request is dropped while
 * a full forecast is pending, and the reverse. Every outcome clears the flag, and setLoading lets
 * the fragment reset it by hand.
 */
package com.obralix.weather.radar.widget.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obralix.weather.radar.widget.fragments.BaseFragment;

/**
 * Forecast requests of a fragment. One request at a time: a new one is dropped while loading.
 */
public class WeatherPresenter implements ResponseListener, Response.ErrorListener {

    private final BaseFragment listener;
    private boolean loading;

    public WeatherPresenter(BaseFragment listener) {
        this.listener = listener;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Answers onRequestSuccess(WEATHER_REQUEST, json, url). timeSec 0 means from now.
     */
    public void requestWeather(double lat, double lng, long timeSec) {
        request(lat, lng, timeSec, RequestType.WEATHER_REQUEST);
    }

    /**
     * Answers onRequestSuccess(WEATHER_REQUEST_HOURLY, String.valueOf(timeSec), json) with the 24
     * hours of the day holding timeSec.
     */
    public void fetchHourlyWeather(double lat, double lng, long timeSec) {
        request(lat, lng, timeSec, RequestType.WEATHER_REQUEST_HOURLY);
    }

    private void request(double lat, double lng, long timeSec, RequestType type) {
        // A dropped call produces no callback at all, so the caller hears nothing back about it.
        if (loading) return;
        RequestManager manager = new RequestManager(listener.getContext());
        String url = UrlBuilder.getForecastUrl(lat, lng, timeSec);
        // The hourly tag is the day's epoch second, for example "1700000000", so the answer can be
        // matched to the day it asked for; the full forecast is tagged with its URL.
        String tag = type == RequestType.WEATHER_REQUEST ? url : String.valueOf(timeSec);
        loading = true;
        manager.request(url, tag, false, this, type);
    }

    @Override
    public void onResponseSuccess(RequestType type, String response, String tag) {
        loading = false;
        if (type == RequestType.WEATHER_REQUEST_HOURLY) {
            listener.onRequestSuccess(type, tag, response);
        } else {
            listener.onRequestSuccess(type, response, tag);
        }
    }

    @Override
    public void onResponseFailure(RequestType type, int code, String msg) {
        loading = false;
        listener.onRequestError(type, code, msg);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        loading = false;
        listener.onError(error);
    }
}
