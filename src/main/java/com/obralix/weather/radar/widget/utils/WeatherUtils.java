/*
 * Turns raw forecast values into the user's units and localised texts, and maps forecast icon keys
 * to drawables, colors and videos. It also reads the app's settings from PreferenceHelper and
 * SharedPreference. The icon, background, live-background and summary tables are parallel arrays
 * indexed by a key's position in ICONS or SUMMARIES. Every lookup is therefore an indexOf followed
 * by an array read, with a fallback for unknown keys. The shared mutable state is liveBackground
 * and the single loading dialog, which showLoadingDialog and hideLoadingDialog replace and clear.
 * Many public methods are aliases that forward to one implementation.
 */
package com.obralix.weather.radar.widget.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.icu.util.ULocale;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.text.Layout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.database.PreferenceHelper;
import com.obralix.weather.radar.widget.models.LiveBackgroundRes;
import com.obralix.weather.radar.widget.models.Precipitation;
import com.obralix.weather.radar.widget.models.Pressure;
import com.obralix.weather.radar.widget.models.WindSpeed;
import com.obralix.weather.radar.widget.models.weather.WeatherEntity;
import com.obralix.weather.radar.widget.news.DailyNewsPrefs;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/**
 * Static helpers for the weather screens: units and settings, icons and backgrounds, texts,
 * permissions, broadcasts and the loading dialog. API values are deg F, mph, inches and hPa.
 */
public class WeatherUtils {
    /** Live (video) backgrounds instead of images. */
    public static boolean liveBackground = true;

    /**
     * Only one dialog is held at a time: showLoadingDialog dismisses the previous one before
     * assigning. hideLoadingDialog sets this back to null even when the dialog was not showing.
     */
    private static ProgressDialog loadingDialog;

    // Dark Sky icon names; the arrays below follow this order.
    private static final List<String> ICONS = Arrays.asList("clear-day", "clear-night", "rain", "snow", "sleet",
            "wind", "fog", "cloudy", "partly-cloudy-day", "partly-cloudy-night");
    /**
     * Must match ICONS in length and order. Index i here and in BACKGROUNDS, LIVE_COLORS and
     * LIVE_VIDEOS all belong to ICONS entry i, so a new icon key needs an entry in all four
     * arrays. Otherwise later keys shift, or a lookup runs past the end.
     */
    private static final int[] WEATHER_ICONS = {R.drawable.ic_weather_clear_day, R.drawable.ic_weather_clear_night,
            R.drawable.ic_weather_rain, R.drawable.ic_weather_snow, R.drawable.ic_weather_sleet, R.drawable.ic_weather_wind,
            R.drawable.ic_weather_fog, R.drawable.ic_weather_cloudy, R.drawable.ic_weather_partly_cloudy_day,
            R.drawable.ic_weather_partly_cloudy_night};
    private static final int[] BACKGROUNDS = {R.drawable.bg_weather_clear_day, R.drawable.bg_weather_clear_night,
            R.drawable.bg_weather_rain, R.drawable.bg_weather_snow, R.drawable.bg_weather_sleet, R.drawable.bg_weather_wind,
            R.drawable.bg_weather_fog, R.drawable.bg_weather_cloudy, R.drawable.bg_weather_partly_cloudy_day,
            R.drawable.bg_weather_partly_cloudy_night};
    /**
     * Color resource ids, which getLiveBackgroundRes resolves to color values.
     */
    private static final int[] LIVE_COLORS = {R.color.color_bg_clear_day, R.color.color_bg_clear_night,
            R.color.color_bg_rain, R.color.color_bg_snow, R.color.color_bg_sleet, R.color.color_bg_wind,
            R.color.color_bg_fog, R.color.color_bg_cloudy, R.color.color_bg_partly_cloudy_day,
            R.color.color_bg_partly_cloudy_night};
    private static final int[] LIVE_VIDEOS = {R.raw.live_clear_day, R.raw.live_clear_night, R.raw.live_rain,
            R.raw.live_snow, R.raw.live_sleet, R.raw.live_wind, R.raw.live_fog, R.raw.live_cloudy,
            R.raw.live_partly_cloudy_day, R.raw.live_partly_cloudy_night};

    /**
     * Eight phases in the order moonIndex produces, starting at new moon. MOON_ICONS follows the
     * same order.
     */
    private static final int[] MOON_NAMES = {R.string.moon_new, R.string.moon_waxing_crescent, R.string.moon_first_quarter,
            R.string.moon_waxing_gibbous, R.string.moon_full, R.string.moon_waning_gibbous, R.string.moon_last_quarter,
            R.string.moon_waning_crescent};
    private static final int[] MOON_ICONS = {R.drawable.ic_moon_new, R.drawable.ic_moon_waxing_crescent,
            R.drawable.ic_moon_first_quarter, R.drawable.ic_moon_waxing_gibbous, R.drawable.ic_moon_full,
            R.drawable.ic_moon_waning_gibbous, R.drawable.ic_moon_last_quarter, R.drawable.ic_moon_waning_crescent};
    /**
     * Sixteen compass points clockwise from north, 22.5 degrees apart, indexed by
     * getWindDirection.
     */
    private static final int[] DIRECTIONS = {R.string.dir_n, R.string.dir_nne, R.string.dir_ne, R.string.dir_ene,
            R.string.dir_e, R.string.dir_ese, R.string.dir_se, R.string.dir_sse, R.string.dir_s, R.string.dir_ssw,
            R.string.dir_sw, R.string.dir_wsw, R.string.dir_w, R.string.dir_wnw, R.string.dir_nw, R.string.dir_nnw};

    // English summaries of the forecast service and their string resources, in the same order.
    private static final List<String> SUMMARIES = Arrays.asList("clear", "partly cloudy", "mostly cloudy", "cloudy",
            "overcast", "drizzle", "light rain", "rain", "heavy rain", "light snow", "snow", "heavy snow", "flurries",
            "sleet", "windy", "breezy", "foggy", "humid");
    /**
     * Parallel to SUMMARIES: entry i is the string resource for SUMMARIES entry i, so both lists
     * must change together.
     */
    private static final int[] SUMMARY_RES = {R.string.summary_clear, R.string.summary_partly_cloudy,
            R.string.summary_mostly_cloudy, R.string.summary_cloudy, R.string.summary_overcast, R.string.summary_drizzle,
            R.string.summary_light_rain, R.string.summary_rain, R.string.summary_heavy_rain, R.string.summary_light_snow,
            R.string.summary_snow, R.string.summary_heavy_snow, R.string.summary_flurries, R.string.summary_sleet,
            R.string.summary_windy, R.string.summary_breezy, R.string.summary_foggy, R.string.summary_humid};

    // ---- settings ----

    /** Stored as the string "true"/"false"; unset means Celsius. */
    public static boolean isFahrenheit(Context context) {
        // Boolean.parseBoolean is true only for "true" in any letter case. Null or any other text
        // reads as false.
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));
    }

    /** Stored as the string "true"/"false"; unset means 24-hour. */
    public static boolean use12HourFormat(Context context) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
    }

    public static boolean isHourFormatEnabled(Context context) {
        return use12HourFormat(context);
    }

    public static String getTimeFormat(Context context) {
        // For 19:05, "hh:mm a" gives 07:05 with an AM/PM marker, and "HH:mm" gives 19:05.
        return use12HourFormat(context) ? "hh:mm a" : "HH:mm";
    }

    public static boolean isOngoingNotificationEnabled(Context context) {
        // Unlike the two string-stored settings above, this key is read with getBooleanSPR.
        return PreferenceHelper.getBooleanSPR("KEY_NOTIFICATION_ONGOING", context);
    }

    public static boolean isLockScreenEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_LOCK_SCREEN", context);
    }

    /** Saved as the string "true"/"false", which getBooleanSPR reads as a boolean. */
    public static boolean isDailyNotificationEnabled(Context context) {
        return PreferenceHelper.getBooleanSPR("KEY_DAILY_NOTIFICATION", context);
    }

    public static boolean isWeatherNewsEnabled(Context context) {
        return DailyNewsPrefs.isEnabled(context);
    }

    public static boolean isWeatherAlertEnabled(Context context) {
        // Weather alerts and weather news share the one setting kept by DailyNewsPrefs.
        return isWeatherNewsEnabled(context);
    }

    /** The refreshed notification is the ongoing one. */
    public static boolean isNotificationEnabled(Context context) {
        return isOngoingNotificationEnabled(context);
    }

    /** Without the current location, the notification follows the first saved address. */
    public static boolean isNotifyDefaultAddress(Context context) {
        return !PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", context);
    }

    /** Full formatted address instead of "region, country"; off unless set. */
    public static boolean isShowFullAddress(Context context) {
        // Read from SharedPreference, not PreferenceHelper, so it must be written through
        // SharedPreference too.
        return SharedPreference.getBoolean(context, "KEY_SHOW_FULL_ADDRESS", false);
    }

    public static boolean isNotificationAllowed(Context context) {
        // Asks the system, not a stored setting: false when the app's notifications are blocked.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isAdsRetryEnabled() {
        return true;
    }

    public static boolean isLiveBackgroundEnabled() {
        // Returns the public liveBackground field, so any code that assigns it changes this
        // result.
        return liveBackground;
    }

    public static boolean isRadarDisabled() {
        return false;
    }

    /** The state the widget previews are shown in: every widget is available. */
    public static boolean getPreviewState() {
        return true;
    }

    // ---- units ----

    public static String getUnitLabel(Context context, WindSpeed unit) {
        // Each unit enum carries the string resource id of its label in its label field.
        return context.getString(unit.label);
    }

    public static String getUnitLabel(Context context, Pressure unit) {
        return context.getString(unit.label);
    }

    public static String getUnitLabel(Context context, Precipitation unit) {
        return context.getString(unit.label);
    }

    public static double fahrenheitToCelsius(double f) {
        // (f - 32) is already a double, so 5 / 9 is not integer division. For example, 68 F gives
        // 36 * 5 / 9 = 20 C.
        return (f - 32) * 5 / 9;
    }

    public static double inchToMm(double inch) {
        // There are exactly 25.4 mm in an inch, so 0.5 in gives 12.7 mm.
        return inch * 25.4;
    }

    public static double convertToMm(double inch) {
        return inchToMm(inch);
    }

    public static double convertToKmh(double mph) {
        // The factor is exact, so 10 mph gives 16.09344 km/h.
        return mph * 1.609344;
    }

    public static double convertToMs(double mph) {
        // The factor is exact, so 10 mph gives 4.4704 m/s.
        return mph * 0.44704;
    }

    public static double convertToKnot(double mph) {
        // 10 mph gives about 8.69 knots.
        return mph * 0.868976;
    }

    public static double convertToFts(double mph) {
        // 10 mph gives about 14.67 ft/s.
        return mph * 1.466667;
    }

    public static double convertToMmHg(double hPa) {
        // Standard pressure of 1013.25 hPa gives about 760.0 mmHg.
        return hPa * 0.750062;
    }

    public static double convertToInHg(double hPa) {
        // 1013.25 hPa gives about 29.92 inHg.
        return hPa * 0.02953;
    }

    /** Speed in the WIND_SPEED_UNIT setting (default Kmh) with its label. */
    public static String getWindSpeedText(Context context, double mph) {
        // The stored text is compared with each enum's toString, so the setting must be written
        // with the same WindSpeed names.
        String unit = SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString());
        double value = mph;
        // With Kmh stored, 10 mph becomes 16.09344, which rounds to 16 and gives "16 " plus the
        // Kmh label.
        if (unit.equals(WindSpeed.Kmh.toString())) value = convertToKmh(mph);
        else if (unit.equals(WindSpeed.Ms.toString())) value = convertToMs(mph);
        else if (unit.equals(WindSpeed.Knot.toString())) value = convertToKnot(mph);
        else if (unit.equals(WindSpeed.Fts.toString())) value = convertToFts(mph);
        else unit = WindSpeed.Mph.toString();
        // Stored text that matches no branch falls back to the raw mph value and the Mph name.
        // That keeps valueOf from ever receiving an unknown name.
        return Math.round(value) + " " + getUnitLabel(context, WindSpeed.valueOf(unit));
    }

    /** Pressure in the PRESSURE_UNIT setting (default mbar, as in the settings dialog) with its label. */
    public static String getPressureText(Context context, double hPa) {
        String unit = SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString());
        // mmHg is rounded to a whole number, so 1013.25 hPa gives 760.
        if (unit.equals(Pressure.mmHg.toString())) return Math.round(convertToMmHg(hPa)) + " " + getUnitLabel(context, Pressure.mmHg);
        // Keeps two decimals and formats with Locale.US, so the separator is always a dot. For
        // example, 1013.25 hPa gives "29.92 " plus the label.
        if (unit.equals(Pressure.inHg.toString())) return String.format(Locale.US, "%.2f %s", convertToInHg(hPa), getUnitLabel(context, Pressure.inHg));
        // hPa and mbar share the value, since 1 hPa is 1 mbar, and only the label differs. Any
        // unrecognised setting gets the mbar label.
        return Math.round(hPa) + " " + getUnitLabel(context, unit.equals(Pressure.hPa.toString()) ? Pressure.hPa : Pressure.mbar);
    }

    // ---- texts ----

    /** 16-point compass name of a bearing in degrees. */
    public static String getWindDirection(double degrees, Context context) {
        // The double modulo maps negative bearings into 0..360 first, and the final % 16 folds 16
        // back onto north. For example, -10 becomes 350, and 350 / 22.5 = 15.56 rounds to 16,
        // giving index 0 (N). A bearing of 200 gives 8.89, which rounds to index 9 (SSW).
        int index = (int) Math.round((((degrees % 360) + 360) % 360) / 22.5) % 16;
        return context.getString(DIRECTIONS[index]);
    }

    /** Phase 0..1: 0 new moon, 0.25 first quarter, 0.5 full moon, 0.75 last quarter. */
    public static String getMoonPhaseName(double phase, Context context) {
        return context.getString(MOON_NAMES[moonIndex(phase)]);
    }

    public static int getMoonPhaseIcon(double phase) {
        return MOON_ICONS[moonIndex(phase)];
    }

    private static int moonIndex(double phase) {
        // Phases 0..1 times 8, rounded, give 0..8, and % 8 sends 8 back to new moon. For example,
        // 0.97 gives 7.76, which rounds to 8 and becomes 0; 0.5 gives 4, full moon.
        return (int) Math.round(phase * 8) % 8;
    }

    public static String getUvIndexLevel(Context context, double uvIndex) {
        // Each bound starts the next band: 2.9 is low, 3 is moderate, 6 is high, 8 is very high,
        // and 11 or more is extreme.
        int res = uvIndex < 3 ? R.string.uv_low : uvIndex < 6 ? R.string.uv_moderate : uvIndex < 8 ? R.string.uv_high
                : uvIndex < 11 ? R.string.uv_very_high : R.string.uv_extreme;
        return context.getString(res);
    }

    public static String getUvIndexDescription(Context context, double uvIndex) {
        return getUvIndexLevel(context, uvIndex);
    }

    /** Rain when the forecast gives no type. */
    public static String getPrecipTypeText(Context context, String precipType) {
        // equalsIgnoreCase accepts null, so a null or unknown type falls through to rain.
        if ("snow".equalsIgnoreCase(precipType)) return context.getString(R.string.precip_snow);
        if ("sleet".equalsIgnoreCase(precipType)) return context.getString(R.string.precip_sleet);
        return context.getString(R.string.precip_rain);
    }

    public static String getPrecipTypeName(Context context, String precipType) {
        return getPrecipTypeText(context, precipType);
    }

    /** The localised text of a known summary; other text is returned as it is. */
    public static String translateSummary(String summary, Context context) {
        // Trimming and Locale.US lowercasing match " Light Rain " to "light rain" (index 6,
        // summary_light_rain) whatever the device language. A null summary gives -1 and is
        // returned as null.
        int index = summary == null ? -1 : SUMMARIES.indexOf(summary.trim().toLowerCase(Locale.US));
        return index < 0 ? summary : context.getString(SUMMARY_RES[index]);
    }

    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) return text;
        // Only the first character is upper-cased, with the default locale, and the rest is kept:
        // "sunny day" gives "Sunny day".
        return text.substring(0, 1).toUpperCase() + text.substring(1);
    }

    public static String capitalizeFirst(String text) {
        return capitalize(text);
    }

    /**
     * The country's likely language (ICU, API 24 and up) when it is a plain entry of
     * R.array.key_language_support, as the language dialogs build new Locale(code) from it; "en"
     * otherwise.
     */
    public static String getLanguageForCountry(Context context, String countryCode) {
        // ULocale needs API 24, so older devices always get "en", as a null code does.
        if (countryCode == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) return "en";
        // addLikelySubtags fills in the most likely language for a country with no language given.
        // For example, country "fr" becomes und-FR and yields language "fr".
        String language = ULocale.addLikelySubtags(new ULocale("und", countryCode.toUpperCase(Locale.US))).getLanguage();
        // Only an exact entry counts, so a region entry such as "pt-BR" never matches the bare
        // language code that ICU returns.
        return Arrays.asList(context.getResources().getStringArray(R.array.key_language_support)).contains(language) ? language : "en";
    }

    public static String getLanguageByCountry(Context context, String countryCode) {
        return getLanguageForCountry(context, countryCode);
    }

    // ---- icons and backgrounds ----

    public static int getWeatherIcon(String icon) {
        int index = ICONS.indexOf(icon);
        // Unknown keys and null give -1 from indexOf and fall back to the cloudy icon.
        return index < 0 ? R.drawable.ic_weather_cloudy : WEATHER_ICONS[index];
    }

    /** Also takes "DEFAULT_BACKGROUND" and "ADD_LOCATION_BACKGROUND". */
    public static int getBackgroundRes(String iconKey) {
        int index = ICONS.indexOf(iconKey);
        if (index >= 0) return BACKGROUNDS[index];
        // Anything that is neither an icon key nor ADD_LOCATION_BACKGROUND, including
        // DEFAULT_BACKGROUND and null, gets bg1.
        return "ADD_LOCATION_BACKGROUND".equals(iconKey) ? R.drawable.bg_search_location : R.drawable.bg1;
    }

    /** A color value and a raw video; other keys get the partly-cloudy-day ones. */
    public static LiveBackgroundRes getLiveBackgroundRes(String iconKey, Context context) {
        int index = ICONS.indexOf(iconKey);
        // This fallback stays valid only while "partly-cloudy-day" remains in ICONS.
        if (index < 0) index = ICONS.indexOf("partly-cloudy-day");
        // getColor resolves the resource here, so LiveBackgroundRes holds a color value, not a
        // resource id.
        return new LiveBackgroundRes(ContextCompat.getColor(context, LIVE_COLORS[index]), LIVE_VIDEOS[index]);
    }

    public static void loadBackground(Context context, int drawableRes, ImageView imageView) {
        imageView.setImageResource(drawableRes);
    }

    // ---- system ----

    public static boolean isNetworkConnected(Context context) {
        return UtilsLib.isNetworkConnect(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isScreenOn(Context context) {
        return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    public static boolean isLocationServiceEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider counts, so network-only location also reports enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public static boolean canDrawOverlays(Context context) {
        // Before API 23 there is no overlay permission to grant, so this returns true there, and
        // requestOverlayPermission does nothing.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean hasLockScreenPermission(Context context) {
        return canDrawOverlays(context);
    }

    /** The result comes back to the activity with request code 1102. */
    public static void requestOverlayPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        // The package: URI opens the setting for this app alone rather than the list of all apps.
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())), 1102);
    }

    public static void requestLockScreenPermission(Activity activity) {
        requestOverlayPermission(activity);
    }

    public static void setKeyboardVisible(Activity activity, boolean visible) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without a focused view the decor view is used, so hiding still has a window token to
        // pass.
        View view = activity.getCurrentFocus() != null ? activity.getCurrentFocus() : activity.getWindow().getDecorView();
        if (visible) imm.showSoftInput(view, 0);
        else imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void rateApp(Context context) {
        AppLinks.rateApp(context);
    }

    public static boolean isEllipsized(TextView textView) {
        Layout layout = textView.getLayout();
        // getLayout is null before the first layout pass, and then, as with zero lines, the text
        // counts as not ellipsized. Only the last line's ellipsis count is checked.
        if (layout == null || layout.getLineCount() == 0) return false;
        return layout.getEllipsisCount(layout.getLineCount() - 1) > 0;
    }

    public static boolean isEmpty(List<?> list) {
        // Null and empty lists both count as empty.
        return list == null || list.isEmpty();
    }

    /** The whole asset as text, or null when it cannot be read. */
    public static String readAssetFile(Context context, String fileName) {
        // try-with-resources closes the scanner and the stream even when reading fails.
        try (InputStream in = context.getAssets().open(fileName); Scanner scanner = new Scanner(in, "UTF-8")) {
            // \A matches only at the start of input, so the next token is the whole stream. An
            // empty asset has no token and gives "" rather than null.
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        } catch (Exception e) {
            // Any failure, such as a missing asset, gives null, so callers must tell null
            // (unreadable) apart from "" (empty).
            return null;
        }
    }

    // ---- broadcasts ----

    public static void notifyAddressListChanged(Context context) {
        // setPackage limits delivery to receivers in this app's package.
        context.sendBroadcast(new Intent("com.live.weather.widget.alert.weatherADDRESS_LIST_CHANGED").setPackage(context.getPackageName()));
    }

    public static void notifyWeatherUpdated(Context context) {
        context.sendBroadcast(new Intent("com.live.weather.widget.alert.weatherWEATHER_UPDATED").setPackage(context.getPackageName()));
        // Sent after the in-app broadcast, so both open screens and home-screen widgets learn of
        // the new weather.
        updateWidgets(context);
    }

    /** Asks the app's widgets, if any, to redraw. */
    public static void updateWidgets(Context context) {
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName()));
    }

    public static void refreshWidgets(Context context) {
        updateWidgets(context);
    }

    // ---- loading dialog ----

    public static void showLoadingDialog(Context context, String message) {
        // Dismisses any earlier dialog first, so repeated calls never stack dialogs. The context
        // must be able to show a dialog, such as an activity.
        hideLoadingDialog();
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    public static void hideLoadingDialog() {
        // Dismisses only a showing dialog, but clears the reference either way, so the next show
        // starts fresh.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        loadingDialog = null;
    }

    public static WeatherEntity parseWeatherEntity(String json) {
        try {
            // Malformed JSON makes Gson throw and gives null here. Null or empty input also gives
            // null, so callers must check the result.
            return new Gson().fromJson(json, WeatherEntity.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static WeatherEntity parseWeather(String json) {
        return parseWeatherEntity(json);
    }
}
