/*
 * The callback pair that RequestManager uses when a body is received or an HTTP failure occurs;
 * the type and tag are the ones given with the request.
 */
package com.obralix.weather.radar.widget.network;

/**
 * Answers of RequestManager. A Volley error without an HTTP answer goes to the listener's
 * Response.ErrorListener instead, when it is one.
 */
public interface ResponseListener {

    void onResponseSuccess(RequestType type, String response, String tag);

    void onResponseFailure(RequestType type, int code, String msg);
}
