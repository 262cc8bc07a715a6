/*
 * Common base that applies the saved language to every activity's context and gives subclasses
 * no-op request callbacks to override. The back key is routed through onBackRequested, so a
 * subclass can replace back handling entirely.
 */
package com.obralix.weather.radar.widget.activities;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.obralix.weather.radar.widget.network.RequestType;
import com.obralix.weather.radar.widget.utils.LanguagePrefs;

/**
 * Base of the app's activities. IpLocationHelper reports its results through the three request
 * callbacks, which do nothing here. The back key goes to onBackRequested.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * The chosen language applies here as in the widget screens, so a language change shows once
     * the drawer restarts MainActivity.
     */
    @Override
    protected void attachBaseContext(Context base) {
        // The argument is wrapped before super stores it, so every resource lookup in the activity
        // resolves in the chosen language.
        super.attachBaseContext(LanguagePrefs.applyLanguage(base));
    }

    public Context getContext() {
        return this;
    }

    public void onRequestSuccess(RequestType requestType, String response, String tag) {
    }

    public void onRequestFailure(RequestType requestType, int statusCode, String message) {
    }

    public void onRequestError(VolleyError error) {
    }

    @Override
    public void onBackPressed() {
        onBackRequested();
    }

    /**
     * Default back handling; subclasses override it with their own.
     */
    public void onBackRequested() {
        // This calls AppCompatActivity's onBackPressed, not this class's override, so it cannot
        // loop back into onBackRequested.
        super.onBackPressed();
    }
}
