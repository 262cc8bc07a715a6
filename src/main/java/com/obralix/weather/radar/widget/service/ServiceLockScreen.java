/*
 * Registers for screen-on broadcasts while the service exists and, on each one, adds a full-screen
 * window over other apps that shows readWeather's place and weather text. The overlay field is the
 * only state: a non-null view means the window is attached, so repeated screen-on events add
 * nothing and hideOverlay removes the window at most once. The receiver is registered in onCreate
 * and removed in onDestroy, together with any overlay still shown.
 */
package com.obralix.weather.radar.widget.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.utils.WeatherUtils;

/**
 * Runs while the lock screen setting is on: each time the screen turns on it shows the first
 * location's weather over everything. A tap removes it and sends the unlock broadcast that the
 * activity and the drawers listen for.
 */
public class ServiceLockScreen extends Service {
    public static final String ACTION_UNLOCK = "com.live.weather.widget.alert.weather.unlock";
    /**
     * Non-null exactly while the view is attached to the window manager.
     */
    private View overlay;

    private final BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showOverlay();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen-on can only be received by a receiver registered at runtime, not by one declared
        // in the manifest.
        registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOnReceiver);
        hideOverlay();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showOverlay() {
        // Drawing over other apps needs the overlay permission, which the user may have withdrawn.
        if (overlay != null || !WeatherUtils.canDrawOverlays(this)) {
            return;
        }
        overlay = LayoutInflater.from(this).inflate(R.layout.overlay_lock_screen, null);
        String[] weather = OngoingNotificationService.readWeather(this);
        // Without cached weather, the layout's own text stays in place.
        if (weather != null) {
            ((TextView) overlay.findViewById(R.id.tv_lock_address)).setText(weather[0]);
            ((TextView) overlay.findViewById(R.id.tv_lock_weather)).setText(weather[1]);
        }
        overlay.setOnClickListener(v -> {
            hideOverlay();
            // setPackage keeps the broadcast within this app.
            sendBroadcast(new Intent(ACTION_UNLOCK).setPackage(getPackageName()));
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, PixelFormat.TRANSLUCENT);
        windowManager().addView(overlay, params);
    }

    private void hideOverlay() {
        if (overlay != null) {
            windowManager().removeView(overlay);
            overlay = null;
        }
    }

    private WindowManager windowManager() {
        return (WindowManager) getSystemService(WINDOW_SERVICE);
    }
}
