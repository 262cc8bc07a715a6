/*
 * Debounces clicks: subclasses implement onSingleClick, and because onClick is final, every click
 * goes through the time check.
 */
package com.obralix.weather.radar.widget.weather.listeners;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a click coming less than 600 ms after the last one it passed on.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL_MS = 600;
    /**
     * Starts at -600 so the first click always passes: now - (-600) is at least 600, because
     * elapsedRealtime is never negative.
     */
    private long lastClickTime = -MIN_INTERVAL_MS;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return;
        }
        // Only clicks that pass move the mark, so taps every 500 ms alternate: the tap at 0
        // passes, 500 is dropped, and 1000 passes.
        lastClickTime = now;
        onSingleClick(v);
    }
}
