/*
 * Runs on the IntentService worker thread: it reads the ResultReceiver and Location from the
 * intent extras, asks the platform Geocoder for one address, and joins that address's lines with
 * commas. Any exception, including an unavailable geocoder or a missing location, ends in result
 * code 1 with the exception message. An empty lookup also gives code 1, with a fixed message.
 */
package com.obralix.weather.radar.widget.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.obralix.weather.radar.widget.network.RequestManager;

import java.util.List;
import java.util.Locale;

/**
 * Turns the given location into address text with the Geocoder. Answers through the given
 * ResultReceiver: code 0 with the text under RESULT_DATA_KEY, code 1 with the reason otherwise.
 */
public class FetchAddressIntentService extends IntentService {

    public FetchAddressIntentService() {
        super("FetchAddressIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // LocationService falls back to the web lookup on a failure; its URL needs this context.
        RequestManager.init(this);
        ResultReceiver receiver = intent.getParcelableExtra("com.live.weather.widget.alert.RECEIVER");
        Location location = intent.getParcelableExtra("com.live.weather.widget.alert.LOCATION_DATA_EXTRA");
        // Starts as failure and changes to 0 only after the address text has been built.
        int resultCode = 1;
        String text;
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                text = "No address found";
            } else {
                Address address = addresses.get(0);
                StringBuilder lines = new StringBuilder();
                // getMaxAddressLineIndex is inclusive, hence the <=; three lines give "a, b, c".
                // An address with no lines returns -1 here, which yields empty text with code 0.
                for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                    lines.append(i > 0 ? ", " : "").append(address.getAddressLine(i));
                }
                text = lines.toString();
                resultCode = 0;
            }
        } catch (Exception e) {
            text = String.valueOf(e.getMessage());
        }
        Bundle bundle = new Bundle();
        bundle.putString("com.live.weather.widget.alert.RESULT_DATA_KEY", text);
        receiver.send(resultCode, bundle);
    }
}
