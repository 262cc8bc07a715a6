/*
 * Wires MainActivity's views and click handlers in the constructor and removes them in unbind.
 * Each view is looked up in source by id and stored in the target's fields. The clickable ones are
 * also kept here, so unbind can detach their listeners without going through the target. Every
 * click goes through a debouncing listener that calls back into MainActivity. unbind may run at
 * most once.
 */
package com.obralix.weather.radar.widget;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.weather.widget.alert.R;

/**
 * Binds the dark backdrop, the auto-start warning icon and the loading overlay of MainActivity.
 * The warning icon opens the auto-start dialog; the loading overlay and the splash swallow clicks
 * through fakeClick. unbind undoes both.
 */
public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Stays non-null from construction until unbind. unbind uses its null state to tell whether the
   * binding is already released.
   */
  private MainActivity target;

  private View warningAutoStartManagerView;

  private View progressLoadingView;

  /**
   * The splash view has no field on MainActivity, so this is its only reference here, kept only
   * for unbind.
   */
  private View splashView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Butter Knife's required lookups throw if the id is missing from the layout or the view has
    // the wrong type, so a layout without these ids fails at bind time rather than later.
    target.ivDarkBackground = Utils.findRequiredViewAsType(source, R.id.iv_dark_background, "field 'ivDarkBackground'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager' and method 'showDialogAutoStartManager'");
    target.ivWarningAutoStartManager = Utils.castView(view, R.id.iv_warning_auto_start_manager, "field 'ivWarningAutoStartManager'", AppCompatImageView.class);
    warningAutoStartManagerView = view;
    // The debouncing listener ignores clicks that arrive before the previous one has been handled,
    // so a fast double tap opens the dialog once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.showDialogAutoStartManager();
      }
    });
    // The description names both the field and the method, so a failed lookup reports every
    // binding that needed this view.
    view = Utils.findRequiredView(source, R.id.progress_loading, "field 'mProgressLoading' and method 'fakeClick'");
    target.mProgressLoading = Utils.castView(view, R.id.progress_loading, "field 'mProgressLoading'", FrameLayout.class);
    progressLoadingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.fakeClick();
      }
    });
    // Giving the splash a click listener makes it clickable, so it consumes taps instead of
    // passing them to the views beneath it.
    view = Utils.findRequiredView(source, R.id.rl_splash, "method 'fakeClick'");
    splashView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.fakeClick();
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivDarkBackground = null;
    target.ivWarningAutoStartManager = null;
    target.mProgressLoading = null;

    // Listeners are removed through the saved view references, so this still works after the
    // target's fields were nulled just above.
    warningAutoStartManagerView.setOnClickListener(null);
    warningAutoStartManagerView = null;
    progressLoadingView.setOnClickListener(null);
    progressLoadingView = null;
    splashView.setOnClickListener(null);
    splashView = null;
  }
}
