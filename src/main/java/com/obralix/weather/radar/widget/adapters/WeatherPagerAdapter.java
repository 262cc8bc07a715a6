/*
 * Adapts a shared address list to a FragmentStatePagerAdapter, mapping pages to list indexes with
 * a one-step rotation so the trailing entry leads. instantiateItem and destroyItem keep a
 * position-to-fragment map of the pages the pager currently holds. loadPage, refreshPage,
 * resumePage, selectPage and setRateHidden act only through that map. A load asked for before a
 * page has its view is remembered in pendingPage and retried after each finishUpdate.
 */
package com.obralix.weather.radar.widget.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.obralix.weather.radar.widget.fragments.HomeWeatherFragment;
import com.obralix.weather.radar.widget.models.location.Address;

import java.util.ArrayList;

/**
 * One HomeWeatherFragment page per address. The list ends with the advertisement entry, which is
 * shown on page 0; page p (p >= 1) shows list index p - 1, so pager item = list index + 1.
 * Example: [Paris, Rome, Ad] gives pages Ad, Paris, Rome. Pages keep their fragment when the list
 * changes in place; loadPage always passes the address the list now holds for that page.
 */
public class WeatherPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Held by reference, not copied, so the owner's edits are what getCount, getItem and loadPage
     * read.
     */
    private final ArrayList<Address> addresses;
    /**
     * Holds only pages between instantiateItem and destroyItem, keyed by pager position.
     */
    private final SparseArray<HomeWeatherFragment> pages = new SparseArray<>();
    /** A page asked to load before its view existed; finishUpdate loads it once it does. */
    private int pendingPage = -1;

    public WeatherPagerAdapter(FragmentManager fm, ArrayList<Address> addresses) {
        super(fm);
        this.addresses = addresses;
    }

    /**
     * Rotates by one: with 3 entries, position 0 gives (0+2)%3 = 2 and position 1 gives (1+2)%3 =
     * 0. An empty list makes the modulo throw ArithmeticException.
     */
    public int getAddressIndex(int position) {
        return (position + addresses.size() - 1) % addresses.size();
    }

    @Override
    public Fragment getItem(int position) {
        return HomeWeatherFragment.newInstance(addresses.get(getAddressIndex(position)), false);
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HomeWeatherFragment page = (HomeWeatherFragment) super.instantiateItem(container, position);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // refreshPage loads only if the page has a view now; otherwise pendingPage stays set for
        // the next update.
        if (pendingPage >= 0) {
            refreshPage(pendingPage);
        }
    }

    private HomeWeatherFragment livePage(int position) {
        HomeWeatherFragment page = pages.get(position);
        // A fragment without a view cannot be updated, so it counts as absent.
        return (page != null && page.getView() != null) ? page : null;
    }

    /**
     * Shows the page's address: title, background, and cached or fetched weather.
     */
    public void loadPage(int position) {
        HomeWeatherFragment page = livePage(position);
        // Only one position can wait. A call on a live page clears any pending position, even
        // another page's.
        pendingPage = (page == null) ? position : -1;
        if (page != null) {
            page.updateAddress(addresses.get(getAddressIndex(position)), false);
        }
    }

    /**
     * Loads the page again if it is on screen.
     */
    public void refreshPage(int position) {
        if (livePage(position) != null) {
            loadPage(position);
        }
    }

    /**
     * Puts the shared banner back on the page after the activity returns.
     */
    public void resumePage(int position) {
        HomeWeatherFragment page = livePage(position);
        if (page != null) {
            page.showAdLayout();
        }
    }

    public void selectPage(int position) {
        HomeWeatherFragment page = livePage(position);
        if (page != null) {
            page.scrollToTop();
            page.showAdLayout();
        }
    }

    /**
     * Pages built later read the activity's flag themselves.
     */
    public void setRateHidden(boolean hidden) {
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).setHomeRateHidden(hidden);
        }
    }
}
