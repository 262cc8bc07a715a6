/*
 * Connects a NavigationDrawerFragment to its layout: the constructor finds two required views
 * under source, stores them in the fragment's fields and routes clicks on the LinearLayout to
 * onViewClicked. unbind undoes all of this, and it can run only once.
 */
package com.obralix.weather.radar.widget.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.live.weather.widget.alert.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  private NavigationDrawerFragment target;

  private View autoStartManagerView;

  public NavigationDrawerFragment_ViewBinding(final NavigationDrawerFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing under source. The quoted text only names the field and method in
    // that error message.
    view = Utils.findRequiredView(source, R.id.ll_auto_start_manager, "field 'llAutoStartManager' and method 'onViewClicked'");
    target.llAutoStartManager = Utils.castView(view, R.id.ll_auto_start_manager, "field 'llAutoStartManager'", LinearLayout.class);
    autoStartManagerView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before doClick is reached.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked();
      }
    });
    target.rlAutoStartManager = Utils.findRequiredViewAsType(source, R.id.rl_auto_start_manager, "field 'rlAutoStartManager'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    // A second unbind call fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llAutoStartManager = null;
    target.rlAutoStartManager = null;

    // Clearing the listener stops the view from holding a reference to the fragment through the
    // anonymous class.
    autoStartManagerView.setOnClickListener(null);
    autoStartManagerView = null;
  }
}
