/*
 * A dialog for choosing the temperature scale, 12/24-hour time, the date format and the units for
 * wind speed, pressure and precipitation. loadSettings copies the stored preferences into fields
 * and labels. The toggles and the single-choice dialogs opened from onClick change only those
 * fields and labels, and nothing is written until the done button calls saveSettings. saveSettings
 * then stores every field, asks the widgets and the AdsUnitIds refreshers to update, and closes
 * the screen through onBackPressed. Each unit dialog pairs a preselect loop with a handler that
 * maps list positions to fixed enum values, so list order matters.
 */
package com.obralix.weather.radar.widget.fragments;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.database.PreferenceHelper;
import com.obralix.weather.radar.widget.utils.DateFormats;
import com.obralix.weather.radar.widget.utils.NotificationHelper;
import com.obralix.weather.radar.widget.utils.WeatherUtils;
import com.obralix.weather.radar.widget.models.Precipitation;
import com.obralix.weather.radar.widget.models.Pressure;
import com.obralix.weather.radar.widget.models.WindSpeed;
import com.obralix.weather.radar.widget.weather.AdsUnitIds;
import com.utility.SharedPreference;
import com.utility.UtilsLib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends DialogFragment implements View.OnClickListener {

    private View rootView;
    private Context context;

    private List<String> windSpeedOptions;
    private List<String> pressureOptions;
    private List<String> precipitationOptions;

    private ToggleButton tgTemperature, tgTimeFormat;
    private TextView tvDateFormat, tvDistanceFormat, tvPressureFormat, tvPrecipitationFormat;

    /**
     * Pending choices: these start from the stored values in loadSettings and are persisted only
     * by saveSettings.
     */
    boolean fahrenheitTemperature = false;
    boolean formatTime12H         = false;

    String dateFormat = "";
    String windSpeedUnit = "";
    String pressureUnit = "";
    String precipitationUnit = "";


    /**
     * Takes no arguments; the empty Bundle only gives the fragment an arguments object.
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context is taken from the host activity and used by loadSettings and the unit dialogs.
        context = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_unit_settings, container, false);
        initViews();
        loadSettings();
        // FEATURE_NO_TITLE removes the dialog's title bar.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return rootView;
    }

    private void initViews() {
        tgTemperature = (ToggleButton)rootView.findViewById(R.id.tg_temperature);
        tgTimeFormat   = (ToggleButton)rootView.findViewById(R.id.tg_time_format);
        tvDateFormat  = (TextView)rootView.findViewById(R.id.tv_date_format);
        tvPressureFormat = (TextView)rootView.findViewById(R.id.tv_pressure_format);
        tvPrecipitationFormat = (TextView)rootView.findViewById(R.id.tv_precipitation_format);
        tvDistanceFormat = (TextView)rootView.findViewById(R.id.tv_distance_format);
        TextView details_weather_precipitation = (TextView)rootView.findViewById(R.id.tv_precipitation);
        View  rl_distance_format = rootView.findViewById(R.id.rl_distance_format);
        View  rl_pressure_format = rootView.findViewById(R.id.rl_pressure_format);
        View  rl_precipitation_format = rootView.findViewById(R.id.rl_precipitation_format);
        View  rl_date_format = rootView.findViewById(R.id.rl_date_format);
        View btnSave = rootView.findViewById(R.id.btn_done);

        rl_date_format.setOnClickListener(this);
        rl_distance_format.setOnClickListener(this);
        rl_pressure_format.setOnClickListener(this);
        rl_precipitation_format.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // Toggling only updates the pending flags; the stored preferences change on save.
        tgTemperature.setOnCheckedChangeListener((buttonView, isChecked) -> onTemperatureToggled(buttonView, isChecked));
        tgTimeFormat.setOnCheckedChangeListener((buttonView, isChecked) -> onTimeFormatToggled(buttonView, isChecked));
        // replaceAll takes a regex, but ":" has no special meaning in it, so every colon is
        // removed from the label.
        details_weather_precipitation.setText(context.getString(R.string.details_weather_precipitation).replaceAll(":", ""));
    }

    private void onTemperatureToggled(CompoundButton compoundButton, boolean newState) {
        fahrenheitTemperature = newState;
    }

    private void onTimeFormatToggled(CompoundButton compoundButton, boolean newState) {
        formatTime12H = newState;
    }

    private void loadSettings() {
        // Load user settings from preferences
        formatTime12H           = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FORMAT_TIME_12H", context));
        fahrenheitTemperature   = Boolean.parseBoolean(PreferenceHelper.getStringKey("KEY_FAHRENHEIT_TEMPERATURE", context));

        // An empty string means no format was ever chosen, and it is shown as the system label,
        // the same as the explicit "SYSTEM_DATE_FORMAT" marker.
        dateFormat           = SharedPreference.getString(context,"DATE_FORMAT","");

        // The defaults are enum names, and the valueOf calls below require the stored strings to
        // be exact WindSpeed, Pressure and Precipitation names.
        windSpeedUnit        = SharedPreference.getString(context,"WIND_SPEED_UNIT", WindSpeed.Kmh.toString());

        pressureUnit         = SharedPreference.getString(context,"PRESSURE_UNIT", Pressure.mbar.toString());

        precipitationUnit    = SharedPreference.getString(context,"PRECIPITATION_UNIT", Precipitation.mm.toString());

        // Update UI
        tgTimeFormat.setChecked(formatTime12H);
        tgTemperature.setChecked(fahrenheitTemperature);

        tvDateFormat.setText((dateFormat.isEmpty() || dateFormat.equalsIgnoreCase("SYSTEM_DATE_FORMAT"))
                ? context.getString(R.string.lbl_system)
                : UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));

        // The wind speed label lives in tvDistanceFormat, and its row is rl_distance_format.
        tvDistanceFormat.setText(WeatherUtils.getUnitLabel(context, WindSpeed.valueOf(windSpeedUnit)));
        tvPressureFormat.setText(WeatherUtils.getUnitLabel(context, Pressure.valueOf(pressureUnit)));
        tvPrecipitationFormat.setText(WeatherUtils.getUnitLabel(context, Precipitation.valueOf(precipitationUnit)));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window size is applied here, once the dialog window exists: full width, height
        // wrapping the content, centered.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(window.getAttributes());
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // This reload runs after the one in onCreateView, and on each later resume it replaces any
        // unsaved choices with the stored values.
        loadSettings();
    }

    private void saveSettings() {
        // This comparison runs before the new values are written below; the notification is
        // updated only when the temperature or time setting differs and notifications are enabled.
        if(fahrenheitTemperature != WeatherUtils.isFahrenheit(context)
                || formatTime12H != WeatherUtils.use12HourFormat(context)) {
            if(WeatherUtils.isNotificationEnabled(context)) NotificationHelper.updateNotification(getActivity());
        }

        PreferenceHelper.saveStringSPR("KEY_FAHRENHEIT_TEMPERATURE", String.valueOf(fahrenheitTemperature), getActivity());
        WeatherUtils.refreshWidgets(getContext());
        AdsUnitIds.TemperatureRefresher.refresh();

        PreferenceHelper.saveStringSPR("KEY_FORMAT_TIME_12H", String.valueOf(formatTime12H), getActivity());
        WeatherUtils.refreshWidgets(getContext());
        // DateTimeRefresher is cleared now and refreshed only after DATE_FORMAT is stored, so its
        // refresh follows both the time format save and the date format save.
        AdsUnitIds.DateTimeRefresher.clear();

        SharedPreference.setString(getActivity(),"DATE_FORMAT", dateFormat);
        AdsUnitIds.DateTimeRefresher.refresh();

        SharedPreference.setString(getActivity(),"WIND_SPEED_UNIT", windSpeedUnit);
        AdsUnitIds.WindSpeedRefresher.refresh();

        SharedPreference.setString(getActivity(),"PRESSURE_UNIT", pressureUnit);
        AdsUnitIds.PressureRefresher.refresh();

        SharedPreference.setString(getActivity(),"PRECIPITATION_UNIT", precipitationUnit);
        AdsUnitIds.PrecipitationRefresher.refresh();

        // onBackPressed on the host activity dismisses this screen once everything is stored.
        getActivity().onBackPressed();
    }

    private String getSystemDateFormat() {
        // Reads the device's date pattern setting; when it is empty or null, the locale's medium
        // date format is used instead. The result is today's date rendered in that format.
        String pattern = Settings.System.getString(getContext().getContentResolver(), Settings.System.DATE_FORMAT);
        java.text.DateFormat dateFormat;
        if (TextUtils.isEmpty(pattern)) {
            dateFormat = DateFormat.getMediumDateFormat(getContext().getApplicationContext());
        } else {
            dateFormat = new SimpleDateFormat(pattern);
        }
        return dateFormat.format(System.currentTimeMillis()).trim();
    }

    private void showDateFormatDialog() {
        List<String> formatOptions = new ArrayList<>();
        // Position 0 is always the system entry, so each pattern in DateFormats.formats sits one
        // position later: formats[i] is shown at i+1.
        formatOptions.add(getSystemDateFormat() + " (" + getContext().getString(R.string.lbl_system) + ")");
        for (int i = 0; i < DateFormats.formats.length; i++) {
            formatOptions.add(UtilsLib.getDateTime(System.currentTimeMillis(), DateFormats.formats[i]) + " (" + DateFormats.formats[i] + ")");
        }

        // Example: with dateFormat equal to formats[2] the dialog opens on position 3; for
        // "SYSTEM_DATE_FORMAT", "" or an unknown pattern it stays at 0, the system entry.
        int selectedIndex = 0;
        for (int i = 0; i < DateFormats.formats.length; i++) {
            if(dateFormat.equals(DateFormats.formats[i])) {
                selectedIndex = i+1;
            }
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_date_format)
                .items(formatOptions)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> onDateFormatSelected(dialog, itemView, which, text))
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    private boolean onDateFormatSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        // which is the clicked position, and which-1 undoes the shift of one added for the system
        // entry. Returning true accepts the selection.
        if (which == 0) {
            dateFormat = "SYSTEM_DATE_FORMAT"; // System Date Format
            tvDateFormat.setText(getContext().getString(R.string.lbl_system));
        } else {
            dateFormat = DateFormats.formats[which-1];
            tvDateFormat.setText(UtilsLib.getDateTime(System.currentTimeMillis(), dateFormat));
        }
        return true;
    }


    private void showWindSpeedDialog() {
        // The option list is built once and reused on later openings.
        if(windSpeedOptions == null) windSpeedOptions = WindSpeed.getList(context);

        // The preselected index follows WindSpeed.values() order, while onWindSpeedSelected maps
        // positions 0–4 to Mph, Kmh, Ms, Knot and Fts; WindSpeed.getList must list the units in
        // that same order for the checked row and the chosen unit to agree. If the stored unit
        // matches none, position 0 is checked.
        int selectedIndex = 0;
        for(int i=0; i<WindSpeed.values().length; i++) {
            if(windSpeedUnit.equals(WindSpeed.values()[i].toString())) {
                selectedIndex = i;
            }
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_wind_speed_unit)
                .items(windSpeedOptions)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> onWindSpeedSelected(dialog, itemView, which, text))
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    /**
     * A position beyond 4 changes nothing, leaving the previous unit and label.
     */
    private boolean onWindSpeedSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (which == 0) {
            windSpeedUnit = WindSpeed.Mph.toString();
            tvDistanceFormat.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Mph));
        } else if (which == 1) {
            windSpeedUnit = WindSpeed.Kmh.toString();
            tvDistanceFormat.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Kmh));
        } else if (which == 2) {
            windSpeedUnit = WindSpeed.Ms.toString();
            tvDistanceFormat.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Ms));
        } else if (which == 3) {
            windSpeedUnit = WindSpeed.Knot.toString();
            tvDistanceFormat.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Knot));
        } else if (which == 4) {
            windSpeedUnit = WindSpeed.Fts.toString();
            tvDistanceFormat.setText(WeatherUtils.getUnitLabel(context, WindSpeed.Fts));
        }
        return true;
    }

    private void showPressureDialog() {
        if(pressureOptions == null) pressureOptions = Pressure.getList(context);

        // Same scheme as for wind speed: positions 0–3 in onPressureSelected mean mmHg, inHg, hPa
        // and mbar, so Pressure.values() and Pressure.getList must follow that order.
        int selectedIndex = 0;
        for(int i=0; i<Pressure.values().length; i++) {
            if(pressureUnit.equals(Pressure.values()[i].toString())) {
                selectedIndex = i;
            }
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_pressure_unit)
                .items(pressureOptions)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> onPressureSelected(dialog, itemView, which, text))
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    /**
     * Position 3, mbar, is also the default that loadSettings uses when nothing is stored. Any
     * other position keeps the current unit.
     */
    private boolean onPressureSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (which == 0) {
            pressureUnit = Pressure.mmHg.toString();
            tvPressureFormat.setText(WeatherUtils.getUnitLabel(context, Pressure.mmHg));
        } else if (which == 1) {
            pressureUnit = Pressure.inHg.toString();
            tvPressureFormat.setText(WeatherUtils.getUnitLabel(context, Pressure.inHg));
        } else if (which == 2) {
            pressureUnit = Pressure.hPa.toString();
            tvPressureFormat.setText(WeatherUtils.getUnitLabel(context, Pressure.hPa));
        } else if (which == 3) {
            pressureUnit = Pressure.mbar.toString();
            tvPressureFormat.setText(WeatherUtils.getUnitLabel(context, Pressure.mbar));
        }
        return true;
    }


    private void showPrecipitationDialog() {
        if(precipitationOptions == null) precipitationOptions = Precipitation.getList(context);

        // Only two positions exist: 0 is mm, the stored default, and 1 is in, matched against
        // Precipitation.values() order.
        int selectedIndex = 0;
        for(int i=0; i<Precipitation.values().length; i++) {
            if(precipitationUnit.equals(Precipitation.values()[i].toString())) {
                selectedIndex = i;
            }
        }

        new MaterialDialog.Builder(getActivity())
                .title(R.string.lbl_choose_precipitation_unit)
                .items(precipitationOptions)
                .itemsCallbackSingleChoice(selectedIndex, (dialog, itemView, which, text) -> onPrecipitationSelected(dialog, itemView, which, text))
                .negativeText(R.string.button_cancel)
                .build()
                .show();
    }

    private boolean onPrecipitationSelected(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        if (which == 0) {
            precipitationUnit = Precipitation.mm.toString();
            tvPrecipitationFormat.setText(WeatherUtils.getUnitLabel(context, Precipitation.mm));
        } else if (which == 1) {
            precipitationUnit = Precipitation.in.toString();
            tvPrecipitationFormat.setText(WeatherUtils.getUnitLabel(context, Precipitation.in));
        }
        return true;
    }
    @Override
    public void onClick(View view) {
        // Each row opens its chooser, and only btn_done writes anything, so leaving the dialog any
        // other way leaves the stored preferences unchanged.
        switch (view.getId()) {
            case R.id.rl_date_format:
                showDateFormatDialog();
                break;
            case R.id.rl_distance_format:
                showWindSpeedDialog();
                break;
            case R.id.rl_pressure_format:
                showPressureDialog();
                break;
            case R.id.rl_precipitation_format:
                showPrecipitationDialog();
                break;
            case R.id.btn_done:
                saveSettings();
                break;
        }
    }
}
