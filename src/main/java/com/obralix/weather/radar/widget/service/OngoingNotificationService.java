/*
 * Posts the first saved location's cached weather as a notification each time the service is
 * started. readWeather builds the title and text from ApplicationModules' saved addresses and
 * cached WeatherEntity, and the lock screen overlay uses it too. A normal start posts an ongoing
 * notification that cannot be swiped away, under an ID that onDestroy cancels. An ACTION_DAILY
 * start posts a dismissable one under a separate ID and stops the service unless the ongoing
 * setting is on. Nothing is posted while no weather is cached.
 */
package com.obralix.weather.radar.widget.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.MainActivity;
import com.obralix.weather.radar.widget.database.ApplicationModules;
import com.obralix.weather.radar.widget.models.location.Address;
import com.obralix.weather.radar.widget.models.weather.Currently;
import com.obralix.weather.radar.widget.models.weather.WeatherEntity;
import com.obralix.weather.radar.widget.utils.WeatherUtils;

import java.util.List;

/**
 * Keeps an ongoing notification with the cached weather of the first saved location while it
 * runs. Started with ACTION_DAILY (the daily alarm), it posts a one-off notification instead.
 */
public class OngoingNotificationService extends Service {
    public static final String ACTION_DAILY = "com.live.weather.widget.alert.DAILY_NOTIFICATION";
    private static final String CHANNEL_ID = "weather";
    /**
     * Separate IDs keep the daily notification from replacing the ongoing one, and let onDestroy
     * cancel only the ongoing one.
     */
    private static final int ONGOING_ID = 1001;
    private static final int DAILY_ID = 1002;

    public static void start(Context context, Intent intent) {
        context.startService(intent.setClass(context, OngoingNotificationService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, which a sticky restart can deliver, is treated as a normal ongoing start.
        boolean daily = intent != null && ACTION_DAILY.equals(intent.getAction());
        String[] weather = readWeather(this);
        if (weather != null) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels are required from Android O on; calling this again with the same ID
                // does not create a second channel.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            }
            // FLAG_UPDATE_CURRENT with request code 0 reuses a single PendingIntent that opens
            // MainActivity.
            PendingIntent openApp = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
            manager.notify(daily ? DAILY_ID : ONGOING_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_dialog_info)
                    .setContentTitle(weather[0])
                    .setContentText(weather[1])
                    .setContentIntent(openApp)
                    .setOngoing(!daily)
                    .setAutoCancel(daily)
                    .build());
        }
        // Stopping with this startId only takes effect if no newer start has arrived in the
        // meantime; when the ongoing setting is on, the service keeps running for its
        // notification.
        if (daily && !WeatherUtils.isOngoingNotificationEnabled(this)) {
            stopSelf(startId);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(ONGOING_ID);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The first saved location's name and its cached temperature and summary, or null when
     * nothing is cached yet.
     */
    public static String[] readWeather(Context context) {
        List<Address> addresses = ApplicationModules.getAddressList(context);
        if (addresses.isEmpty()) {
            return null;
        }
        Address address = addresses.get(0);
        WeatherEntity data = ApplicationModules.getInstance().getWeatherData(context, ApplicationModules.getAddressId(address));
        if (data == null) {
            return null;
        }
        Currently currently = data.getCurrently();
        // The cached temperature is treated as Fahrenheit; for example, 68.0 shows as 68°F, or as
        // 20°C after conversion and rounding.
        String temperature = WeatherUtils.isFahrenheit(context)
                ? Math.round(currently.getTemperature()) + "°F"
                : Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "°C";
        return new String[]{address.getFormatted_address(),
                temperature + ", " + WeatherUtils.translateSummary(currently.getSummary(), context)};
    }
}
