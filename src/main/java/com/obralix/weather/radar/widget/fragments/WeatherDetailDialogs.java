/*
 * Builds and shows three pop-up dialogs with weather details: current conditions with the day's
 * range, a fuller current-conditions panel with sun and moon data, and one day or hour from a
 * forecast. Each dialog's view tree is inflated once, cached in fields and refilled on every call,
 * so the cached views outlive any single Dialog. Each call fills the views from the model objects
 * and converts units according to stored preferences for temperature, wind speed, precipitation,
 * pressure and clock format. It then creates a fresh untitled Dialog, sizes its window to full
 * width and content height, and points the close icon at that new Dialog.
 */
package com.obralix.weather.radar.widget.fragments;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.database.PreferenceHelper;
import com.obralix.weather.radar.widget.utils.DateTimeUtils;
import com.obralix.weather.radar.widget.utils.WeatherUtils;
import com.obralix.weather.radar.widget.models.Precipitation;
import com.obralix.weather.radar.widget.models.Pressure;
import com.obralix.weather.radar.widget.models.WindSpeed;
import com.obralix.weather.radar.widget.models.weather.Currently;
import com.obralix.weather.radar.widget.models.weather.DataDay;
import com.obralix.weather.radar.widget.models.weather.DataHour;
import com.obralix.weather.radar.widget.models.weather.WeatherEntity;
import com.utility.DebugLog;
import com.utility.SharedPreference;

import java.text.DecimalFormat;

/**
 * Holds three independent view caches, one per dialog, plus shared preference helpers; an instance
 * is meant to be kept and reused so later calls skip inflation and lookups.
 */
public class WeatherDetailDialogs {
    /**
     * Views of the current-conditions dialog, looked up only when currentlyView is first inflated
     * and then reused by every later showCurrentlyDialog call.
     */
    private TextView dateText;
    private TextView hourText;
    private TextView temperatureText;
    private TextView temperatureUnitText;
    private TextView maxTemperatureText;
    private TextView minTemperatureText;
    private TextView windText;
    private TextView rainProbabilityText;
    private TextView summaryText;
    private ImageView summaryIcon;
    private ImageView closeIcon;
    private View containerView;
    /**
     * Root of the current-conditions layout; null until the first showCurrentlyDialog call, and
     * non-null afterwards, which is what skips re-inflation.
     */
    private View currentlyView;

    /**
     * Views of the detail dialog, filled by showWeatherDetailDialog and found once when detailView
     * is first inflated.
     */
    private TextView humidityText;
    private TextView chanceOfRainText;
    private TextView precipitationText;
    private TextView apparentTemperatureText;
    private TextView sunriseText;
    private TextView dewPointText;
    private TextView cloudCoverText;
    private TextView uvIndexText;
    private TextView pressureText;
    private TextView sunsetText;
    private TextView moonPhasesText;
    private ImageView weatherIcon;
    private ImageView moonPhaseIcon;
    /**
     * Root of the detail layout, inflated lazily on the first showWeatherDetailDialog call and
     * reused after that.
     */
    private View detailView;
    private ImageView detailCloseIcon;


    /**
     * Shows current conditions next to the min and max of dataDay; temperatures are read as
     * Fahrenheit and converted only when the Fahrenheit preference is off, and times are shifted
     * by timezoneOffset.
     */
    public void showCurrentlyDialog(final Context context, Currently currently, int timezoneOffset, DataDay dataDay) {
        // Inflation and view lookup run once per instance; views inflated with the first call's
        // context are reused on later calls, even if those calls pass a different context.
        if (currentlyView == null) {
            // Inflated without a parent so the root can later be passed to setContentView of a
            // newly created Dialog.
            currentlyView = LayoutInflater.from(context).inflate(R.layout.dialog_detail_currently, null);
            dateText = (TextView) currentlyView.findViewById(R.id.tvDate);
            hourText = (TextView) currentlyView.findViewById(R.id.tvHour);
            temperatureText = (TextView) currentlyView.findViewById(R.id.tvTemperature);
            temperatureUnitText = (TextView) currentlyView.findViewById(R.id.tvTypeTemperature);
            maxTemperatureText = (TextView) currentlyView.findViewById(R.id.tvMaxTemperature);
            minTemperatureText = (TextView) currentlyView.findViewById(R.id.tvMinTemperature);
            rainProbabilityText = (TextView) currentlyView.findViewById(R.id.tv_rain_probability);
            windText = (TextView) currentlyView.findViewById(R.id.tvWind);
            summaryText = (TextView) currentlyView.findViewById(R.id.tvSummary);
            summaryIcon = (ImageView) currentlyView.findViewById(R.id.iv_summary);
            closeIcon = (ImageView) currentlyView.findViewById(R.id.iv_close_dialog);
            containerView = currentlyView.findViewById(R.id.rl_dialog_container);
        }
        // Any exception in filling or showing is printed and swallowed; if it happens before
        // show(), no dialog appears at all.
        try {
            // The cached root may still sit in the content frame of an earlier Dialog; Android
            // refuses to add a view that already has a parent, so it is detached first.
            if (currentlyView.getParent() != null) {
                ((ViewGroup) currentlyView.getParent()).removeAllViews();
            }
            // The icon comes from the condition code, but a summary containing "Humid"
            // (case-sensitive) replaces it with the humidity drawable; a null summary throws and
            // is caught below.
            int iconResource = WeatherUtils.getWeatherIcon(currently.getIcon());
            if (currently.getSummary().contains("Humid")) {
                iconResource = R.drawable.humidity;
            }
            summaryIcon.setImageResource(iconResource);
            // The date and time reflect the clock at call time, shifted by timezoneOffset, not the
            // time stored in the Currently object.
            dateText.setText(DateTimeUtils.getCurrentDate(context, timezoneOffset));
            // A stored "true" for the 12-hour preference selects "hh:mm a", for example "03:07
            // PM"; anything else gives 24-hour "HH:mm", for example "15:07".
            if (!is12HourFormat(context)) {
                hourText.setText(DateTimeUtils.getCurrentTime(timezoneOffset, "HH:mm"));
            } else {
                hourText.setText(DateTimeUtils.getCurrentTime(timezoneOffset, "hh:mm a"));
            }
            summaryText.setText(WeatherUtils.translateSummary(currently.getSummary(), context));
            // In Fahrenheit mode the model values are shown unconverted, only rounded: 71.6
            // becomes "72".
            if (isFahrenheit(context)) {
                temperatureText.setText(Math.round(currently.getTemperature()) + "");
                minTemperatureText.setText(Math.round(dataDay.getTemperatureMin()) + "");
                maxTemperatureText.setText(Math.round(dataDay.getTemperatureMax()) + "");
                temperatureUnitText.setText("F");
            } else {
                // Pads only rounded Celsius values from 1 to 9 with a zero, so 5 shows as "05"
                // while 0, 10 and negative values such as -3 stay unpadded.
                boolean needsLeadingZero = Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) >0 & Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature()))< 10;
                if (needsLeadingZero) {
                    temperatureText.setText("0" + Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())));
                } else {
                    temperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getTemperature())) + "");
                }
                // Min and max are never padded, unlike the main temperature above.
                minTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin())) + "");
                maxTemperatureText.setText(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax())) + "");
                temperatureUnitText.setText("C");
            }
            // Produces text such as "(Rain) 37%": the localized precipitation type in brackets,
            // then the probability as a whole percent.
            StringBuilder precip = new StringBuilder();
            precip.append("(").append(WeatherUtils.getPrecipTypeName(context, currently.getPrecipType())).append(")");
            // The probability arrives as a string fraction; null is read as "0", and the product
            // is truncated, not rounded, so "0.999" gives 99.
            try {
                precip.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability())
                        * 100));
            } catch (NumberFormatException e) {
                // A non-numeric probability string shows as 0 instead of failing the whole dialog.
                precip.append(" " + 0);
            }
            precip.append("%");
            rainProbabilityText.setText(precip.toString().trim());
            // The stored wind unit defaults to km/h; each branch re-reads the preference and
            // compares it with the enum's toString() value.
            StringBuilder wind = new StringBuilder();
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                wind.append(String.valueOf(Math.round(WeatherUtils.convertToKmh(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                wind.append(String.valueOf(Math.round(WeatherUtils.convertToMs(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                wind.append(String.valueOf(Math.round(WeatherUtils.convertToKnot(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                wind.append(String.valueOf(Math.round(WeatherUtils.convertToFts(currently.getWindSpeed())))).append(" ").append(context.getString(R.string.distance_fts));
            } else {
                // Any unit value not matched above, including a mile-based one, shows the raw
                // speed unconverted under the distance_mi label, so the other branches convert
                // from that same raw unit.
                wind.append(String.valueOf(Math.round(currently.getWindSpeed()))).append(" ").append(context.getString(R.string.distance_mi));
            }
            // The wind view shows the direction text derived from the bearing, not the speed.
            windText.setText(WeatherUtils.getWindDirection(currently.getWindBearing(), context));
            rainProbabilityText.setText(wind.toString());

            // A new Dialog is created on every call, while the content view is the cached one,
            // which is why the detach step above is needed.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(currentlyView);
            dialog.show();
            // copyFrom keeps the window's existing attributes; only width, height and gravity are
            // replaced, so the dialog spans the screen width, is as tall as its content and is
            // centred.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);
            // The listener is replaced on each call so the close icon always dismisses the most
            // recently shown Dialog; any exception from dismiss is logged, not thrown.
            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the extended current-conditions panel; sunrise, sunset and moon phase come from the
     * first entry of entity's daily data, the other values from currently.
     */
    public void showWeatherDetailDialog(final Context context, WeatherEntity entity, Currently currently, int timezoneOffset) {
        // Views are found once per instance, the same way as in the current-conditions dialog.
        if (detailView == null) {
            detailView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail, null);
            humidityText = (TextView) detailView.findViewById(R.id.tvHumidity);
            chanceOfRainText = (TextView) detailView.findViewById(R.id.tv_chance_of_rain);
            precipitationText = (TextView) detailView.findViewById(R.id.tvPrecipitation);
            apparentTemperatureText = (TextView) detailView.findViewById(R.id.tvWillHome);
            sunriseText = (TextView) detailView.findViewById(R.id.tvSunrise);
            dewPointText = (TextView) detailView.findViewById(R.id.tvDewPoint);
            cloudCoverText = (TextView) detailView.findViewById(R.id.tvCloudCover);
            uvIndexText = (TextView) detailView.findViewById(R.id.tv_uv_index);
            pressureText = (TextView) detailView.findViewById(R.id.tvPressure);
            sunsetText = (TextView) detailView.findViewById(R.id.tvSunset);
            moonPhasesText = (TextView) detailView.findViewById(R.id.tv_moon_phases);
            weatherIcon = (ImageView) detailView.findViewById(R.id.ivWeatherHome);
            moonPhaseIcon = (ImageView) detailView.findViewById(R.id.iv_moon_phases);
            detailCloseIcon = (ImageView) detailView.findViewById(R.id.iv_close_dialog);
        }
        try {
            // Detaches the cached root from any earlier Dialog before it is given to a new one.
            if (detailView.getParent() != null) {
                ((ViewGroup) detailView.getParent()).removeAllViews();
            }
            int iconResource = WeatherUtils.getWeatherIcon(currently.getIcon());

            if (currently.getSummary().contains("Humid")) {
                iconResource = R.drawable.humidity;
            }

            // Cloud cover is a fraction: 0.456 times 100 rounds to 46 and shows as "46%".
            cloudCoverText.setText(String.valueOf(Math.round(currently.getCloudCover() * 100) + "%"));
            weatherIcon.setImageResource(iconResource);

            // Humidity uses the same fraction-to-percent rounding, so 0.824 shows as "82%".
            humidityText.setText(String.valueOf(Math.round(currently.getHumidity() * 100)) + "%");

            // Dew point and apparent temperature follow the same Fahrenheit rule as the main
            // temperature, without leading-zero padding.
            if (isFahrenheit(context)) {
                dewPointText.setText(String.valueOf(Math.round(currently.getDewPoint())));
                apparentTemperatureText.setText(String.valueOf(Math.round(currently.getApparentTemperature())));

            } else {
                dewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getDewPoint()))));
                apparentTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(currently.getApparentTemperature()))));

            }

            // At least one integer digit and up to six decimals with trailing zeros dropped, so
            // 0.5 prints "0.5" and 2.0 prints "2".
            DecimalFormat df = new DecimalFormat("#0.######");


            // The millimetre setting is the default and converts the intensity; the other setting
            // shows the raw value as inches.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                precipitationText.setText(String.valueOf(df.format(WeatherUtils.convertToMm(currently.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                precipitationText.setText(df.format(currently.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }

            // The pressure unit defaults to mbar; mmHg and inHg are converted, while hPa and the
            // final fallback both show the raw value, which differ only in label.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToMmHg(currently.getPressure())) + " " + context.getString(R.string.unit_mmHg)));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                pressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToInHg(currently.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                pressureText.setText(String.valueOf(Math.round(currently.getPressure()) + " " + context.getString(R.string.unit_hPa)));
            } else {
                // The stored default mbar matches none of the explicit checks and ends up here
                // with the mbar label.
                pressureText.setText(String.valueOf(Math.round(currently.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }

            // The number shown is the UV index truncated toward zero, so 5.7 shows as "5", while
            // the description is looked up from the unrounded value.
            int uvIndexValueStr = (int) currently.getUvIndex();
            String uvDescription = WeatherUtils.getUvIndexDescription(context, currently.getUvIndex());
            uvIndexText.setText(uvIndexValueStr + " (" + uvDescription + ")");

            // Same "(type) NN%" text and null or non-numeric handling as in the current-conditions
            // dialog.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("(").append(WeatherUtils.getPrecipTypeName(context, currently.getPrecipType())).append(")");
            try {
                stringBuilder.append(" ").append((int) (Float.parseFloat(currently.getPrecipProbability() == null ? "0" : currently.getPrecipProbability())
                    * 100));
            } catch (NumberFormatException e) {
                stringBuilder.append(" " + 0);
            }
            stringBuilder.append("%");
            chanceOfRainText.setText(stringBuilder.toString().trim());

            if (!is12HourFormat(context)) {
                // Timestamps are in seconds and are multiplied by 1000L to get milliseconds; the
                // long literal keeps the product from overflowing int arithmetic. An empty daily
                // list throws here and is caught below, so no dialog is shown.
                sunriseText.setText(DateTimeUtils.formatTime(context, entity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "HH:mm"));
                sunsetText.setText(DateTimeUtils.formatTime(context, entity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "HH:mm"));
            } else {
                sunriseText.setText(DateTimeUtils.formatTime(context, entity.getDaily().getData().get(0).getSunriseTime() * 1000L, timezoneOffset, "hh:mm a"));
                sunsetText.setText(DateTimeUtils.formatTime(context, entity.getDaily().getData().get(0).getSunsetTime() * 1000L, timezoneOffset, "hh:mm a"));
            }
            // The moon phase is stored as a string and parsed to a double for both the name and
            // the icon; a non-numeric value throws and the dialog is skipped.
            moonPhasesText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(entity.getDaily().getData().get(0).getMoonPhase()), context));
            moonPhaseIcon.setImageResource(WeatherUtils.getMoonPhaseIcon(Double.parseDouble(entity.getDaily().getData().get(0).getMoonPhase())));

            // As above, a fresh Dialog around the cached view, sized to full width and content
            // height and centred.
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(detailView);
            dialog.show();
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);
            detailCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        DebugLog.loge(e);
                    }
                }
            });
        } catch (Exception e) {
            // Unlike the current-conditions dialog, failures here are logged through DebugLog
            // rather than printed.
            DebugLog.loge(e);
        }
    }

    /**
     * Views of the forecast item dialog; package-private, unlike the other cached views, and found
     * once when itemView is first inflated.
     */
    TextView itemSummaryText;
    TextView itemTimeText;
    TextView itemDateText;
    TextView itemHumidityText;
    TextView itemRainChanceText;
    TextView itemPrecipitationText;
    TextView itemWindSpeedText;
    TextView itemWindChillText;
    TextView itemDewPointText;
    TextView itemCloudCoverText;
    TextView itemPressureText;
    TextView itemTemperatureText;
    TextView itemMinTemperatureText;
    TextView itemMaxTemperatureText;
    TextView itemWindDirectionText;
    TextView itemOzoneText;
    TextView itemDayText;
    TextView itemTypeTemperatureText;
    TextView itemUvIndexText;
    TextView itemMoonPhaseText;
    ImageView itemWeatherIcon;
    LinearLayout temperatureLayout;
    LinearLayout minMaxTemperatureLayout;
    View itemCloseIcon;
    /**
     * Root of the forecast item layout, inflated lazily on the first showForecastItemDialog call.
     */
    private View itemView;

    /**
     * Shows one forecast entry: dataDay is used when non-null, otherwise dataHour. datePattern
     * formats the day's date, and moonPhase supplies the phase only for the hourly case.
     */
    public void showForecastItemDialog(final Context context, DataDay dataDay, DataHour dataHour, int timezoneOffset, String datePattern, String moonPhase) {
        if (itemView == null) {
            // Inflated without a parent, like the other two dialog roots, so it can become the
            // content of each new Dialog.
            itemView = LayoutInflater.from(context).inflate(R.layout.dialog_weather_detail_item, null);
            itemSummaryText = (TextView) itemView.findViewById(R.id.tv_summary_item);
            itemTimeText = (TextView) itemView.findViewById(R.id.tvTimeHour);
            itemDateText = (TextView) itemView.findViewById(R.id.tvDateHourly);
            itemHumidityText = (TextView) itemView.findViewById(R.id.tvHumidity);
            itemRainChanceText = (TextView) itemView.findViewById(R.id.tv_chance_of_rain);
            itemPrecipitationText = (TextView) itemView.findViewById(R.id.tvPrecipitation);
            itemWindSpeedText = (TextView) itemView.findViewById(R.id.tvWidSpeed);
            itemWindChillText = (TextView) itemView.findViewById(R.id.tvWillChill);
            itemDewPointText = (TextView) itemView.findViewById(R.id.tvDewPoint);
            itemCloudCoverText = (TextView) itemView.findViewById(R.id.tvCloudCover);
            itemPressureText = (TextView) itemView.findViewById(R.id.tvPressure);
            itemWeatherIcon = (ImageView) itemView.findViewById(R.id.ivWeather);
            itemTemperatureText = (TextView) itemView.findViewById(R.id.tvTemperature);
            itemMinTemperatureText = (TextView) itemView.findViewById(R.id.tvMinTemperature);
            itemMaxTemperatureText = (TextView) itemView.findViewById(R.id.tvMaxTemperature);
            itemWindDirectionText = (TextView) itemView.findViewById(R.id.tvWindDrect);
            itemDayText = (TextView) itemView.findViewById(R.id.tvDay);
            itemTypeTemperatureText = (TextView) itemView.findViewById(R.id.tvTypeTemperature);
            temperatureLayout = (LinearLayout) itemView.findViewById(R.id.llTemperature);
            minMaxTemperatureLayout = (LinearLayout) itemView.findViewById(R.id.llMinMaxTemperature);
            itemOzoneText = (TextView) itemView.findViewById(R.id.tv_ozone);
            itemUvIndexText = (TextView) itemView.findViewById(R.id.tv_uv_index);
            itemMoonPhaseText = (TextView) itemView.findViewById(R.id.tv_moon_phases);
            itemCloseIcon = itemView.findViewById(R.id.iv_close_dialog);
        }
        // Fallback icon, used only when both dataDay and dataHour are null; in that case the other
        // views keep whatever text an earlier call left in them.
        int iconResource = R.drawable.ic_cloudy_max;
        // Allows up to five decimals, with half-even rounding, so 0.1234567 prints "0.12346".
        DecimalFormat df = new DecimalFormat("#0.#####");
        // A day takes precedence over an hour when both are passed; the day layout hides the
        // single temperature and shows the min and max pair instead.
        if (dataDay != null) {
            itemDayText.setVisibility(View.VISIBLE);
            temperatureLayout.setVisibility(View.GONE);
            minMaxTemperatureLayout.setVisibility(View.VISIBLE);
            if (isFahrenheit(context)) {
                // For a day, the wind-chill view shows the maximum apparent temperature, converted
                // like the other temperatures.
                itemWindChillText.setText(String.valueOf(Math.round(dataDay.getApparentTemperatureMax())));
                itemDewPointText.setText(String.valueOf(Math.round(dataDay.getDewPoint())));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(dataDay.getTemperatureMax())));
                itemMinTemperatureText.setText(String.valueOf(Math.round(dataDay.getTemperatureMin())));
            } else {
                itemWindChillText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getApparentTemperatureMax()))));
                itemDewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getDewPoint()))));
                itemMaxTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMax()))));
                itemMinTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataDay.getTemperatureMin()))));
            }
            // Precipitation uses the same millimetre default and inch fallback as the detail
            // dialog, with the five-decimal format.
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(df.format(WeatherUtils.convertToMm(dataDay.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(df.format(dataDay.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            // Same pressure unit chain as the detail dialog; hPa and the fallback both show the
            // raw value, with different labels.
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToMmHg(dataDay.getPressure()))) + " " + context.getString(R.string.unit_mmHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToInHg(dataDay.getPressure()))) + " " + context.getString(R.string.unit_inHg));

            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(dataDay.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(dataDay.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }
            // Same wind unit chain as the current-conditions dialog; an unmatched unit shows the
            // raw speed with the mile label.
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText(String.valueOf(Math.round(WeatherUtils.convertToKmh(dataDay.getWindSpeed()))) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText(String.valueOf(Math.round(WeatherUtils.convertToMs(dataDay.getWindSpeed()))) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                itemWindSpeedText.setText(String.valueOf(Math.round(WeatherUtils.convertToKnot(dataDay.getWindSpeed()))) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                itemWindSpeedText.setText(String.valueOf(Math.round(WeatherUtils.convertToFts(dataDay.getWindSpeed()))) + " " + context.getString(R.string.distance_fts));
            } else {
                itemWindSpeedText.setText(String.valueOf(Math.round(dataDay.getWindSpeed())) + " " + context.getString(R.string.distance_mi));
            }
            // The UV number is truncated toward zero, and the description uses the unrounded
            // value.
            int uvIndexValueStr = (int) dataDay.getUvIndex();
            String uvDescription = WeatherUtils.getUvIndexDescription(context, dataDay.getUvIndex());
            itemUvIndexText.setText(uvIndexValueStr + " (" + uvDescription + ")");
            // Day percentages include a space before the sign, for example "46 %", unlike the
            // detail dialog.
            itemCloudCoverText.setText(String.valueOf(Math.round(dataDay.getCloudCover() * 100)) + " " + "%");
            // Timestamps are in seconds; multiplying by 1000L gives milliseconds before formatting
            // with the caller's pattern.
            final String time = DateTimeUtils.formatTime(context, dataDay.getTime() * 1000L, timezoneOffset, datePattern);
            itemSummaryText.setText(WeatherUtils.translateSummary(dataDay.getSummary(), context));
            // The day label view is made visible but cleared, so it takes up space without showing
            // text.
            itemDayText.setText("");
            itemDateText.setText(time);
            // The same day timestamp is also formatted with the pattern WeatherUtils supplies for
            // the time view.
            itemTimeText.setText(DateTimeUtils.formatTime(context, dataDay.getTime() * 1000L, timezoneOffset, WeatherUtils.getTimeFormat(context)));
            itemHumidityText.setText(String.valueOf(Math.round(dataDay.getHumidity() * 100)) + " " + "%");
            // The single-temperature text is hidden for days, since the min and max pair is shown
            // instead.
            itemTemperatureText.setVisibility(View.GONE);
            itemWindDirectionText.setText(WeatherUtils.getWindDirection(dataDay.getWindBearing(), context));
            // The day's own moon phase string is parsed to a double; non-numeric input throws, and
            // no try wraps this method.
            itemMoonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(dataDay.getMoonPhase()), context));
            // Builds the same "(type) NN%" rain-chance text, reading a null probability as "0" and
            // a non-numeric one as 0.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("(").append(WeatherUtils.getPrecipTypeName(context, dataDay.getPrecipType())).append(")");
            try {
                stringBuilder.append(" ").append((int) (Float.parseFloat(dataDay.getPrecipProbability() == null ? "0" : dataDay.getPrecipProbability())
                        * 100));
            } catch (NumberFormatException e) {
                stringBuilder.append(" " + 0);
            }
            stringBuilder.append("%");
            itemRainChanceText.setText(stringBuilder.toString().trim());
            // Ozone is shown as stored, followed by the Dobson unit label.
            itemOzoneText.setText(dataDay.getOzone() + " " + context.getString(R.string.unit_dobson));
            // Same icon rule as elsewhere: a summary containing "Humid" overrides the condition
            // icon.
            iconResource = WeatherUtils.getWeatherIcon(dataDay.getIcon());
            if (dataDay.getSummary().contains("Humid")) {
                iconResource = R.drawable.humidity;
            }
        } else if (dataHour != null) {
            itemDayText.setVisibility(View.GONE);
            temperatureLayout.setVisibility(View.VISIBLE);
            minMaxTemperatureLayout.setVisibility(View.GONE);
            // Hourly temperatures, dew point and apparent temperature follow the same Fahrenheit
            // rule, and the unit letter is set to match.
            if (isFahrenheit(context)) {
                itemDewPointText.setText(String.valueOf(Math.round(dataHour.getDewPoint())));
                itemWindChillText.setText(String.valueOf(Math.round(dataHour.getApparentTemperature())));
                itemTemperatureText.setText(String.valueOf(Math.round(dataHour.getTemperature())));
                itemTypeTemperatureText.setText("F");
            } else {
                itemDewPointText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getDewPoint()))));
                itemWindChillText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getApparentTemperature()))));
                itemTemperatureText.setText(String.valueOf(Math.round(WeatherUtils.fahrenheitToCelsius(dataHour.getTemperature()))));
                itemTypeTemperatureText.setText("C");
            }
            if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.mmHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToMmHg(dataHour.getPressure())) + " " + context.getString(R.string.unit_mmHg)));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.inHg.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(WeatherUtils.convertToInHg(dataHour.getPressure()))) + " " + context.getString(R.string.unit_inHg));
            } else if (SharedPreference.getString(context, "PRESSURE_UNIT", Pressure.mbar.toString()).equals(Pressure.hPa.toString())) {
                itemPressureText.setText(String.valueOf(Math.round(dataHour.getPressure())) + " " + context.getString(R.string.unit_hPa));
            } else {
                itemPressureText.setText(String.valueOf(Math.round(dataHour.getPressure())) + " " + context.getString(R.string.unit_mbar));
            }
            if (SharedPreference.getString(context, "PRECIPITATION_UNIT", Precipitation.mm.toString()).equals(Precipitation.mm.toString())) {
                itemPrecipitationText.setText(String.valueOf(df.format(WeatherUtils.convertToMm(dataHour.getPrecipIntensity())) + " " + context.getString(R.string.unit_mm)));
            } else {
                itemPrecipitationText.setText(df.format(dataHour.getPrecipIntensity()) + " " + context.getString(R.string.unit_in));
            }
            if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Kmh.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.convertToKmh(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_km));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Ms.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.convertToMs(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_ms));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Knot.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.convertToKnot(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_knot));
            } else if (SharedPreference.getString(context, "WIND_SPEED_UNIT", WindSpeed.Kmh.toString()).equals(WindSpeed.Fts.toString())) {
                itemWindSpeedText.setText(Math.round(WeatherUtils.convertToFts(dataHour.getWindSpeed())) + " " + context.getString(R.string.distance_fts));
            } else {
                itemWindSpeedText.setText(Math.round(dataHour.getWindSpeed()) + " " + context.getString(R.string.distance_mi));
            }
            int uvIndexValueStr = (int) dataHour.getUvIndex();
            String uvDescription = WeatherUtils.getUvIndexDescription(context, dataHour.getUvIndex());
            itemUvIndexText.setText(uvIndexValueStr + " (" + uvDescription + ")");

            // Hour times follow the 12-hour preference with fixed patterns rather than the
            // caller's datePattern.
            if (!is12HourFormat(context)) {
                itemTimeText.setText(DateTimeUtils.formatTime(context, dataHour.getTime() * 1000L, timezoneOffset, "HH:mm"));
            } else {
                itemTimeText.setText(DateTimeUtils.formatTime(context, dataHour.getTime() * 1000L, timezoneOffset, "hh:mm a"));
            }
            itemSummaryText.setText(WeatherUtils.translateSummary(dataHour.getSummary(), context));
            // The hour's date comes from the same millisecond timestamp, formatted by
            // DateTimeUtils with its own pattern.
            itemDateText.setText(DateTimeUtils.formatDate(context, dataHour.getTime() * 1000L, timezoneOffset));
            itemCloudCoverText.setText(String.valueOf(Math.round(dataHour.getCloudCover() * 100)) + " " + "%");
            itemHumidityText.setText(String.valueOf(Math.round(dataHour.getHumidity() * 100)) + " " + "%");
            itemWindDirectionText.setText(WeatherUtils.getWindDirection(dataHour.getWindBearing(), context));
            // Hour data uses the caller's moonPhase string, parsed to a double; a non-numeric or
            // null value throws out of this method.
            itemMoonPhaseText.setText(WeatherUtils.getMoonPhaseName(Double.parseDouble(moonPhase), context));
            // Builds the same "(type) NN%" rain-chance text for the hour, using the same
            // fallbacks.
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("(").append(WeatherUtils.getPrecipTypeName(context, dataHour.getPrecipType())).append(")");
            try {
                stringBuilder.append(" ").append((int) (Float.parseFloat(dataHour.getPrecipProbability() == null ? "0" : dataHour.getPrecipProbability())
                        * 100));
            } catch (NumberFormatException e) {
                stringBuilder.append(" " + 0);
            }
            stringBuilder.append("%");
            itemRainChanceText.setText(stringBuilder.toString().trim());
            itemOzoneText.setText(dataHour.getOzone() + " " + context.getString(R.string.unit_dobson));
            iconResource = WeatherUtils.getWeatherIcon(dataHour.getIcon());
            if (dataHour.getSummary().contains("Humid")) {
                iconResource = R.drawable.humidity;
            }
        }
        // Applied after both branches, so the icon reflects whichever entry was shown, or the
        // cloudy default when neither was given.
        itemWeatherIcon.setImageResource(iconResource);
        // Detaches the cached root from any earlier Dialog; here this happens after the views are
        // filled and outside any try, so any earlier failure leaves no dialog.
        if (itemView.getParent() != null) {
            ((ViewGroup) itemView.getParent()).removeAllViews();
        }
        // A new Dialog around the cached view, sized to full width and content height and centred
        // like the other two dialogs.
        final Dialog itemDialog = new Dialog(context);
        itemDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        itemDialog.setContentView(itemView);
        itemDialog.show();
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(itemDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.gravity = Gravity.CENTER;
        itemDialog.getWindow().setAttributes(layoutParams);
        // Rebinds the close icon on every call so it dismisses this newest Dialog.
        itemCloseIcon.setOnClickListener(view -> dismissDialog(itemDialog, view));
    }

    /**
     * Dismisses the given dialog, logging rather than throwing any exception; the view argument is
     * not read.
     */
    private static void dismissDialog(final Dialog itemDialog, View view) {
        try {
            itemDialog.dismiss();
        } catch (Exception e) {
            DebugLog.loge(e);
        }
    }

    /**
     * True only when the stored string parses as "true", ignoring case; a missing or other value
     * gives false, so Celsius is the default.
     */
    public boolean isFahrenheit(final Context ctx) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", ctx));
    }

    /**
     * Read the same way as the temperature flag, so a missing value means the 24-hour format.
     */
    public boolean is12HourFormat(final Context ctx) {
        return Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", ctx));
    }
}
