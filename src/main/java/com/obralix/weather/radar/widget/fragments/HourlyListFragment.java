/*
 * Builds a forecast list screen from its argument Bundle alone. onCreateView fills the toolbar,
 * title, background and bottom banner, then refreshData puts an HourlyAdapter on the list.
 * Subclasses choose the rows and title through getItems and getTitleRes, which the base screen
 * calls while building.
 */
package com.obralix.weather.radar.widget.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.adapters.HourlyAdapter;
import com.obralix.weather.radar.widget.models.weather.DataDay;
import com.obralix.weather.radar.widget.models.weather.DataHour;
import com.obralix.weather.radar.widget.utils.AdsBannerHelper;
import com.obralix.weather.radar.widget.weather.AdsUnitIds;
import com.utility.SharedPreference;

import java.util.ArrayList;

/**
 * The full hourly forecast that HomeWeatherFragment pushes. Arguments: KEY_HOURLY, KEY_DAY,
 * KEY_TIMEZONE, KEY_OFFSET (ms) and KEY_ADDRESS_NAME. DailyListFragment shows KEY_DAY the same way.
 */
public class HourlyListFragment extends BaseFragment {
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list_hourly, container, false);
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar_hourly);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        // The toolbar's back button behaves like the system back key.
        toolbar.setNavigationOnClickListener(v -> getActivity().onBackPressed());
        ((TextView) root.findViewById(R.id.tv_address_name)).setText(getArguments().getString("KEY_ADDRESS_NAME"));
        ((TextView) root.findViewById(R.id.tv_hourly_time)).setText(getTitleRes());
        // The data already came in the arguments, so no loading state is shown.
        root.findViewById(R.id.progressBar).setVisibility(View.GONE);
        root.findViewById(R.id.iv_dark_background).setVisibility(
                SharedPreference.getBoolean(getContext(), "KEY_DARK_BACKGROUND_ENABLE", false) ? View.VISIBLE : View.GONE);
        AdsBannerHelper.showBanner((ViewGroup) root.findViewById(R.id.ll_banner_bottom), AdsUnitIds.bannerAd);
        listView = (ListView) root.findViewById(R.id.lvHour);
        // Called here after listView is set, since refreshData does nothing while it is null.
        refreshData();
        return root;
    }

    /**
     * Rebuilds the rows in the units the settings now choose (MainActivity calls it on resume).
     */
    @SuppressWarnings("unchecked")
    public void refreshData() {
        // Before onCreateView, and so before the list exists, the call is skipped.
        if (listView == null) return;
        Bundle args = getArguments();
        // A new adapter on each call reads isFahrenheit and isTwelveHourFormat at that moment, so
        // a changed unit setting shows up. The day list is passed even for hourly rows.
        listView.setAdapter(new HourlyAdapter(getActivity(), getItems(args), (ArrayList<DataDay>) args.getSerializable("KEY_DAY"),
                args.getString("KEY_TIMEZONE"), args.getInt("KEY_OFFSET"), AdsUnitIds.hourlyAd, isFahrenheit(), isTwelveHourFormat()));
    }

    @SuppressWarnings("unchecked")
    protected ArrayList<Object> getItems(Bundle args) {
        // Copying into an ArrayList<Object> lets DailyListFragment supply DataDay rows through the
        // same adapter.
        return new ArrayList<Object>((ArrayList<DataHour>) args.getSerializable("KEY_HOURLY"));
    }

    protected int getTitleRes() {
        return R.string.title_hourly_weather;
    }
}
