/*
 * Public static flags read across the app. They are not final, so any code can change them at
 * runtime.
 */
package com.obralix.weather.radar.widget;

/**
 * Build flags. This is the free build: ads on, no pro or full version.
 */
public class AppConfig {
    public static boolean isProVersion = false;
    public static boolean isFullVersion = false;
    public static boolean adsEnabled = true;
}
