/*
 * Gives every fragment its host context, converts unit settings through WeatherUtils, and offers
 * no-op callbacks for requests and setting changes that subclasses override. Each fragment joins
 * AdsUnitIds.livePages when its view is created and leaves it when the view is destroyed. So only
 * fragments with a view get the settings hooks.
 */
package com.obralix.weather.radar.widget.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.obralix.weather.radar.widget.MainActivity;
import com.obralix.weather.radar.widget.network.RequestType;
import com.obralix.weather.radar.widget.utils.WeatherUtils;
import com.obralix.weather.radar.widget.weather.AdsUnitIds;

/**
 * Parent of the app's fragments: host access, unit settings, request callbacks (WeatherPresenter)
 * and the settings hooks that the AdsUnitIds refreshers call while the view is alive.
 */
public class BaseFragment extends Fragment {
  /** Set only when the host is a MainActivity (NavigationMenuRadar lives in RadarActivity). */
  protected MainActivity mainActivity;
  protected Context context;

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Kept from attach onward; the unit methods read it, so they need an attached fragment.
    this.context = context;
    if (context instanceof MainActivity) {
      mainActivity = (MainActivity) context;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A blank View, so a subclass that does not inflate still has a view and gets registered.
    return new View(inflater.getContext());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Subclasses that override onViewCreated or onDestroyView must call super, or the livePages
    // entry is never added or never removed.
    AdsUnitIds.livePages.add(this);
  }

  @Override
  public void onDestroyView() {
    AdsUnitIds.livePages.remove(this);
    super.onDestroyView();
  }

  public boolean isFahrenheit() {
    return WeatherUtils.isFahrenheit(context);
  }

  public boolean isTwelveHourFormat() {
    return WeatherUtils.use12HourFormat(context);
  }

  public void showDialog(String message) {
    // Skips the dialog when the fragment is detached, since getActivity would then give no window.
    if (isAdded()) {
      new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }
  }

  public void onRequestSuccess(RequestType requestType, String response, String tag) {
  }

  public void onRequestError(RequestType requestType, int code, String message) {
  }

  public void onError(VolleyError error) {
  }

  public void onDateFormatChanged() {
  }

  public void onTimeFormatChanged() {
  }

  public void onTemperatureUnitChanged() {
  }

  public void onWindSpeedUnitChanged() {
  }

  public void onPressureUnitChanged() {
  }

  public void onPrecipitationUnitChanged() {
  }
}
