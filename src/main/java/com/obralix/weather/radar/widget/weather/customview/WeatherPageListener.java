/*
 * Wraps another page listener so that a page's data loads when it is selected. On selection it
 * posts adapter.loadPage for that position, then forwards every event to the optional listener.
 * The pager is kept only to post to its message queue, and the adapter only for loading pages.
 */
package com.obralix.weather.radar.widget.weather.customview;

import android.support.v4.view.ViewPager;

import com.obralix.weather.radar.widget.adapters.WeatherPagerAdapter;
import com.obralix.weather.radar.widget.custom.CustomViewPager;
import com.obralix.weather.radar.widget.models.location.Address;

import java.util.ArrayList;

/**
 * Loads each page as it is selected, which also sets the title and background of its address,
 * and passes every pager event on to the listener set with setOnPageChangeListener.
 */
public class WeatherPageListener implements ViewPager.OnPageChangeListener {
    private final CustomViewPager pager;
    private final WeatherPagerAdapter adapter;
    /**
     * Null until set; each callback checks it first, so the pager works without one.
     */
    private ViewPager.OnPageChangeListener listener;

    /**
     * The address list is read through the adapter, which holds the same list.
     */
    public WeatherPageListener(CustomViewPager pager, WeatherPagerAdapter adapter, ArrayList<Address> addresses) {
        this.pager = pager;
        this.adapter = adapter;
    }

    /**
     * Replaces any earlier listener, because only one is kept.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
        if (listener != null) listener.onPageScrolled(position, offset, offsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Posted, so the page's background is applied after MainActivity's own page listener has
        // reset the home background.
        pager.post(() -> adapter.loadPage(position));
        // The forwarded listener runs at once, before the posted loadPage, so it sees the new
        // position before that page's data is loaded.
        if (listener != null) listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) listener.onPageScrollStateChanged(state);
    }
}
