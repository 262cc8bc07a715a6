/*
 * Asks the IP location service through RequestManager and passes the answer on to a BaseActivity,
 * after checking that the JSON carries a country code. The requesting flag is set before the
 * request is queued and cleared on every one of the three outcomes, so isRequesting tells a caller
 * whether an answer is still pending.
 */
package com.obralix.weather.radar.widget.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.activities.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the device's location by its IP address, one lookup at a time.
 */
public class IpLocationHelper implements ResponseListener, Response.ErrorListener {

    private final BaseActivity listener;
    private boolean requesting;

    public IpLocationHelper(BaseActivity listener) {
        this.listener = listener;
    }

    public boolean isRequesting() {
        return requesting;
    }

    /**
     * Answers onRequestSuccess(CURRENT_LOCATION_IP, json, url); an HTTP error or an answer without
     * a country code onRequestFailure; no connection onRequestError.
     */
    public void requestLocation(Context context) {
        RequestManager manager = new RequestManager(context);
        String url = UrlBuilder.getIpLocationUrl();
        requesting = true;
        manager.request(url, url, false, this, RequestType.CURRENT_LOCATION_IP);
    }

    @Override
    public void onResponseSuccess(RequestType type, String response, String tag) {
        requesting = false;
        try {
            // Only checks that country_code exists as a string; the parsed object is thrown away
            // and the raw text is forwarded. Unparsable JSON or a missing key becomes a failure
            // with status 200, because the HTTP request itself succeeded.
            new JSONObject(response).getString("country_code");
        } catch (JSONException e) {
            listener.onRequestFailure(type, 200, listener.getString(R.string.msg_bad_response));
            return;
        }
        listener.onRequestSuccess(type, response, tag);
    }

    @Override
    public void onResponseFailure(RequestType type, int code, String msg) {
        requesting = false;
        listener.onRequestFailure(type, code, msg);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        requesting = false;
        listener.onRequestError(error);
    }
}
