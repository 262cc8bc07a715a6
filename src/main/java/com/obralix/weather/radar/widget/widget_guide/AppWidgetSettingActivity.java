/*
 * Shows the widget options screen. onCreate loads each saved option into its switch, the opacity
 * label and the dark-background image, and only then sets ready. From then on, the bound switch
 * handlers write their key through save, and every write is followed by a call to WeatherUtils to
 * redraw the widgets. Opacity is picked from a list dialog that follows the same save-then-redraw
 * order.
 */
package com.obralix.weather.radar.widget.widget_guide;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.AppConfig;
import com.obralix.weather.radar.widget.utils.AdsBannerHelper;
import com.obralix.weather.radar.widget.utils.LanguagePrefs;
import com.obralix.weather.radar.widget.utils.WeatherUtils;
import com.obralix.weather.radar.widget.weather.AdsUnitIds;
import com.utility.SharedPreference;

/**
 * Widget options: a settings button on the widget, taps that open the calendar or the alarm, and
 * the background opacity. Each change is saved at once and the widgets are redrawn. The views are
 * bound by AppWidgetSettingActivity_ViewBinding.
 */
public class AppWidgetSettingActivity extends AppCompatActivity {
    /**
     * Allowed opacity percentages; the index of a dialog choice maps straight into this array.
     */
    private static final int[] OPACITIES = {0, 25, 50, 75, 100};
    Toolbar toolbar;
    SwitchCompat switchShowSettingOnWidget, switchOpenCalendar, switchOpenAlarm;
    FrameLayout frAdsContainer;
    ImageView ivDarkBackground;
    AppCompatImageView ivArrowWidgetOpacity;
    TextView tvChangeOpacity, tvShowSettingOption, tvOpenCalendar, tvOpenAlarm;
    // False while the saved states are put back, so that restoring them saves nothing.
    private boolean ready;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_settings);
        // Must come after setContentView, because binding looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.lbl_widget_settings);
        // Options that were never set default to on, so a fresh install shows all three switches
        // checked.
        switchShowSettingOnWidget.setChecked(SharedPreference.getBoolean(this, "KEY_WIDGET_SHOW_SETTINGS", true));
        switchOpenCalendar.setChecked(SharedPreference.getBoolean(this, "KEY_WIDGET_OPEN_CALENDAR", true));
        switchOpenAlarm.setChecked(SharedPreference.getBoolean(this, "KEY_WIDGET_OPEN_ALARM", true));
        showOpacity();
        // Read only once here; the image does not follow later changes while this screen is open.
        ivDarkBackground.setVisibility(SharedPreference.getBoolean(this, "KEY_DARK_BACKGROUND_ENABLE", false) ? View.VISIBLE : View.GONE);
        if (AppConfig.adsEnabled) {
            AdsBannerHelper.showBanner(frAdsContainer, AdsUnitIds.bannerAppWidgets);
        }
        // Set last, after every setChecked above, because those calls can fire the bound check
        // handlers.
        ready = true;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the saved language before any resource is loaded, so this
        // screen's strings follow the app language.
        super.attachBaseContext(LanguagePrefs.applyLanguage(base));
    }

    void onCheckedChangeShowSetting(CompoundButton button, boolean checked) {
        save("KEY_WIDGET_SHOW_SETTINGS", checked);
    }

    void onCheckedChangeOpenCalendar(CompoundButton button, boolean checked) {
        save("KEY_WIDGET_OPEN_CALENDAR", checked);
    }

    void onCheckedChangeOpenAlarm(CompoundButton button, boolean checked) {
        save("KEY_WIDGET_OPEN_ALARM", checked);
    }

    private void save(String key, boolean checked) {
        if (!ready) return;
        SharedPreference.setBoolean(this, key, checked);
        // Saves before redrawing, so the redraw can see the new value.
        WeatherUtils.updateWidgets(this);
    }

    void onChangeOpacity() {
        String[] labels = new String[OPACITIES.length];
        // Builds labels such as "50%" in the same order as OPACITIES.
        for (int i = 0; i < labels.length; i++) labels[i] = OPACITIES[i] + "%";
        new AlertDialog.Builder(this)
                .setTitle(R.string.lbl_widget_opacity)
                .setItems(labels, (dialog, which) -> {
                    // which is the tapped row, so row 2 saves 50; the label is refreshed and the
                    // widgets are redrawn only after the save.
                    SharedPreference.setInt(this, "KEY_WIDGET_OPACITY", OPACITIES[which]);
                    showOpacity();
                    WeatherUtils.updateWidgets(this);
                })
                .show();
    }

    private void showOpacity() {
        // An unset opacity reads as 100; getInt returns an Integer, hence intValue for the format
        // argument.
        tvChangeOpacity.setText(getString(R.string.lbl_widget_opacity_value, SharedPreference.getInt(this, "KEY_WIDGET_OPACITY", 100).intValue()));
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up only closes this screen, which returns to whatever started it.
        finish();
        return true;
    }
}
