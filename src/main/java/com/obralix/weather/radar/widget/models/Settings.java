/*
 * Plain Gson record; a toggle absent from the stored JSON stays false.
 */
package com.obralix.weather.radar.widget.models;

/** Starting states of the notification and lock-screen toggles, stored under KEY_SETTINGS. */
public class Settings {
    public boolean isDailyNotification;
    public boolean isOngoingNotification;
    public boolean isLockScreen;
}
