/*
 * Runs the app's start in Robolectric against the stub servers and checks the first place's page:
 * its title and its hourly and daily counts. DrawerTest and DataLayerTest also use settle and
 * text.
 */
package com.obralix.weather.radar.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.live.weather.widget.alert.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start launcher (README): starts the stub servers, opens MainActivity as the app does, lets
 * the splash and the first forecast finish, and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /** Runs the main looper in steps of simulated time while the stub servers answer on their own threads. */
    public static void settle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            // Each step moves simulated time by 500 ms, so settle(4) covers 2 s; the real 20 ms
            // sleep lets the server threads reply before the next step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
    }

    public static String text(View root, int id) {
        View v = root.findViewById(id);
        // Returns empty text when the view is missing or is not a TextView, so printing never
        // fails.
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    @Test
    public void startShowsTheForecastOfTheDetectedPlace() throws Exception {
        // Cleared first, so pages left by earlier tests are not refreshed during this run.
        com.obralix.weather.radar.widget.weather.AdsUnitIds.livePages.clear();
        MainActivity activity = HomeScreenTest.start().get();
        // page 0 is the ad page; the first place is page 1
        View shown = HomeScreenTest.showPage(activity, 1);
        String title = text(activity.findViewById(R.id.toolbar), R.id.tvTitle);
        RecyclerView hours = shown.findViewById(R.id.rvHour);
        RecyclerView days = shown.findViewById(R.id.rvDay);
        System.out.println("Title:       " + title);
        System.out.println("Temperature: " + text(shown, R.id.tvTemperature) + " " + text(shown, R.id.tvTypeTemperature));
        System.out.println("Summary:     " + text(shown, R.id.tvSummary));
        System.out.println("Hourly:      " + hours.getAdapter().getItemCount() + " entries");
        System.out.println("Daily:       " + days.getAdapter().getItemCount() + " entries");
        assertEquals("New York,US", title);
        // These counts are what the page builds from the stub servers' forecast: 48 hourly rows
        // and 8 daily rows.
        assertEquals(48, hours.getAdapter().getItemCount());
        assertEquals(8, days.getAdapter().getItemCount());
    }
}
