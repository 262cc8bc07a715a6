/*
 * Binds the widget settings screen's views from an inflated layout into the activity's fields and
 * wires up their events. Three switches forward checked changes to the activity's matching
 * handlers, and the opacity row forwards debounced clicks to onChangeOpacity. Each required view
 * is looked up by id and cast to its field type; a missing id or a different type fails with an
 * exception that names the field or method. Views that carry listeners are also kept in this
 * binding's own fields, so unbind can still reach them after it has nulled the activity's fields.
 */
package com.obralix.weather.radar.widget.widget_guide;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.weather.widget.alert.R;

public class AppWidgetSettingActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  private AppWidgetSettingActivity target;

  /**
   * Kept apart from target.switchShowSettingOnWidget so unbind can still remove this view's
   * listener after it has nulled the activity field.
   */
  private View viewSwitchShowSettingOnWidget;

  private View viewSwitchOpenCalendar;

  private View viewSwitchOpenAlarm;

  /**
   * The opacity row has no activity field of its own, so this reference is the only way unbind can
   * detach its click listener.
   */
  private View viewChangeOpacity;

  public AppWidgetSettingActivity_ViewBinding(final AppWidgetSettingActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The view is first looked up untyped because it both fills a field and receives a listener;
    // castView then checks that it is a SwitchCompat.
    view = Utils.findRequiredView(source, R.id.switch_show_setting_on_widget, "field 'switchShowSettingOnWidget' and method 'onCheckedChangeShowSetting'");
    target.switchShowSettingOnWidget = Utils.castView(view, R.id.switch_show_setting_on_widget, "field 'switchShowSettingOnWidget'", SwitchCompat.class);
    viewSwitchShowSettingOnWidget = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The button and its new state pass through unchanged, so the activity handler gets the
        // same arguments a direct listener would.
        target.onCheckedChangeShowSetting(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_open_calendar, "field 'switchOpenCalendar' and method 'onCheckedChangeOpenCalendar'");
    target.switchOpenCalendar = Utils.castView(view, R.id.switch_open_calendar, "field 'switchOpenCalendar'", SwitchCompat.class);
    viewSwitchOpenCalendar = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChangeOpenCalendar(buttonView, isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_open_alarm, "field 'switchOpenAlarm' and method 'onCheckedChangeOpenAlarm'");
    target.switchOpenAlarm = Utils.castView(view, R.id.switch_open_alarm, "field 'switchOpenAlarm'", SwitchCompat.class);
    viewSwitchOpenAlarm = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onCheckedChangeOpenAlarm(buttonView, isChecked);
      }
    });
    // Views with no event handlers are looked up and cast in a single step.
    target.frAdsContainer = Utils.findRequiredViewAsType(source, R.id.fr_ads_container, "field 'frAdsContainer'", FrameLayout.class);
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    target.ivArrowWidgetOpacity = Utils.findRequiredViewAsType(source, R.id.iv_arrow_widget_opacity, "field 'ivArrowWidgetOpacity'", AppCompatImageView.class);
    target.tvChangeOpacity = Utils.findRequiredViewAsType(source, R.id.tv_change_opacity, "field 'tvChangeOpacity'", TextView.class);
    target.tvShowSettingOption = Utils.findRequiredViewAsType(source, R.id.tv_show_setting_option, "field 'tvShowSettingOption'", TextView.class);
    target.tvOpenCalendar = Utils.findRequiredViewAsType(source, R.id.tv_open_calendar, "field 'tvOpenCalendar'", TextView.class);
    target.tvOpenAlarm = Utils.findRequiredViewAsType(source, R.id.tv_open_alarm, "field 'tvOpenAlarm'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rl_change_opacity, "method 'onChangeOpacity'");
    viewChangeOpacity = view;
    // The debouncing listener ignores a second click that arrives before the first has been
    // handled, so a quick double tap does not run onChangeOpacity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onChangeOpacity();
      }
    });
  }

  @Override
  public void unbind() {
    AppWidgetSettingActivity target = this.target;
    // A second call to unbind fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.switchShowSettingOnWidget = null;
    target.switchOpenCalendar = null;
    target.switchOpenAlarm = null;
    target.frAdsContainer = null;
    target.ivDarkBackground = null;
    target.ivArrowWidgetOpacity = null;
    target.tvChangeOpacity = null;
    target.tvShowSettingOption = null;
    target.tvOpenCalendar = null;
    target.tvOpenAlarm = null;

    ((CompoundButton) viewSwitchShowSettingOnWidget).setOnCheckedChangeListener(null);
    viewSwitchShowSettingOnWidget = null;
    ((CompoundButton) viewSwitchOpenCalendar).setOnCheckedChangeListener(null);
    viewSwitchOpenCalendar = null;
    ((CompoundButton) viewSwitchOpenAlarm).setOnCheckedChangeListener(null);
    viewSwitchOpenAlarm = null;
    viewChangeOpacity.setOnClickListener(null);
    viewChangeOpacity = null;
  }
}
