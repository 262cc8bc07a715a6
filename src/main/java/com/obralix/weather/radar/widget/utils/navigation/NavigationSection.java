/*
 * Names the drawer's target screens; constants compare by identity.
 */
package com.obralix.weather.radar.widget.utils.navigation;

/** The screens the radar drawer (NavigationMenuRadar) can open; null stands for "no section". */
public enum NavigationSection {
    MANAGER_LOCATION,
    HOME,
    WEATHER_FORECAST
}
