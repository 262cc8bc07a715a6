package com.obralix.weather.radar.widget.network;

/**
 * Answers of RequestManager. A Volley error without an HTTP answer goes to the listener's
 * Response.ErrorListener instead, when it is one.
 */
public interface ResponseListener {

    void onAddressSuccess(RequestType type, String response, String tag);

    void onAddressFailure(RequestType type, int code, String msg);
}
