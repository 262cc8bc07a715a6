/*
 * Sends GET requests through a single Volley queue that every instance shares statically, built on
 * the latest application context given to init. Each request reports its outcome to a
 * ResponseListener and passes back the RequestType and tag, so one listener can serve several
 * requests. Errors are sorted into HTTP failures and connection-level errors. UrlBuilder reads its
 * base addresses through the same stored context, so init must have run with a non-null context
 * before a URL is built or a request is sent.
 */
package com.obralix.weather.radar.widget.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.live.weather.widget.alert.R;

/**
 * Sends GET requests through one Volley queue on the application context.
 */
public class RequestManager {

    private static Context appContext;
    private static Context queueContext;
    private static RequestQueue queue;

    public RequestManager() {
    }

    public RequestManager(Context context) {
        init(context);
    }

    /**
     * Keeps the application context that the queue and UrlBuilder use; the latest one given wins.
     */
    public static Context init(Context context) {
        // A null context leaves the stored one unchanged, which lets UrlBuilder call init(null)
        // just to read it.
        if (context != null) appContext = context.getApplicationContext();
        return appContext;
    }

    /**
     * The answer goes to listener.onResponseSuccess(type, body, tag); an HTTP error to
     * onResponseFailure(type, status, message); an error without an answer to the listener's
     * Response.ErrorListener when it is one, else to onResponseFailure(type, -1, message).
     */
    public void request(String url, String tag, boolean shouldCache, ResponseListener listener, RequestType type) {
        // A listener that is itself a Context also refreshes the stored application context, and
        // through it possibly the queue.
        if (listener instanceof Context) init((Context) listener);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> listener.onResponseSuccess(type, response, tag),
                error -> onError(error, listener, type));
        request.setTag(tag);
        request.setShouldCache(shouldCache);
        getQueue().add(request);
    }

    private static void onError(VolleyError error, ResponseListener listener, RequestType type) {
        // An error that has a network response carries an HTTP status such as 404 or 500, and the
        // message is formatted from that status.
        if (error.networkResponse != null) {
            int code = error.networkResponse.statusCode;
            listener.onResponseFailure(type, code, appContext.getString(R.string.msg_request_failed, code));
        } else if (listener instanceof Response.ErrorListener) {
            ((Response.ErrorListener) listener).onErrorResponse(error);
        } else {
            // String.valueOf turns a null message into the text "null" instead of failing.
            listener.onResponseFailure(type, -1, String.valueOf(error.getMessage()));
        }
    }

    private static RequestQueue getQueue() {
        // A new application (e.g. a new test) gets a new queue.
        if (queue == null || queueContext != appContext) {
            // The old queue is stopped before it is replaced, so its dispatcher threads do not
            // keep running.
            if (queue != null) queue.stop();
            queueContext = appContext;
            queue = Volley.newRequestQueue(appContext);
        }
        return queue;
    }
}
