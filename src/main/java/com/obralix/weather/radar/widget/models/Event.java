/*
 * Each constant is a message with no data attached.
 */
package com.obralix.weather.radar.widget.models;

/** EventBus messages. */
public enum Event {
    DARK_BACKGROUND_ENABLE,
    RECREATE_APP,
    OPEN_NAV_MENU,
    CHECK_AUTO_START_MANAGER,
    WEATHER_NEWS_STATUS_CHANGED,
    CURRENT_ADDRESS_CHANGED
}
