/*
 * Shows the widget guide as a swipeable pager of four steps, each a text and an image, with a dot
 * indicator tied to the pager. A next control advances one page at a time. On the last page its
 * label and icon switch to a confirm state, and pressing it hands over to the hosting activity's
 * back handling, which closes the guide. Views are bound in onCreateView and the steps are built
 * in onViewCreated; the step list must be loaded before the adapter is created and before the
 * button state is first set.
 */
package com.obralix.weather.radar.widget.widget_guide;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.weather.indicator.CirclePageIndicatorLockScreen;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideFragment extends Fragment {
  private Unbinder unbinder;
  @BindView(R.id.pager_widget_guide)
  ViewPager pagerWidgetGuide;
  @BindView(R.id.circle_pager)
  CirclePageIndicatorLockScreen circlePager;
  @BindView(R.id.tv_next_guide)
  TextView tvNextGuide;
  @BindView(R.id.iv_next_guide)
  AppCompatImageView ivNextGuide;
  private Context context;
  private GuideStepPagerAdapter pagerAdapter;
  private List<GuideStep> guideSteps = new ArrayList<>();

  public static AppWidgetsGuideFragment newInstance() {
    Bundle args = new Bundle();
    AppWidgetsGuideFragment fragment = new AppWidgetsGuideFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = getContext();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_widget_guide, container, false);
    // The Unbinder is kept so the bindings can be released in onDestroyView().
    unbinder = ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    circlePager.setStrokeColor(Color.BLUE);
    circlePager.setFillColor(Color.BLUE);
    loadGuideSteps();
    // The pager adapter receives the activity's fragment manager, not this fragment's child
    // manager.
    pagerAdapter = new GuideStepPagerAdapter(getActivity().getSupportFragmentManager(), guideSteps);
    pagerWidgetGuide.setAdapter(pagerAdapter);

    circlePager.setViewPager(pagerWidgetGuide);
    // onPageSelected does not fire for the initial page, so the button is set here for page 0.
    updateNextButton(0);
    pagerWidgetGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        updateNextButton(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });
  }

  private void loadGuideSteps() {
    guideSteps.clear();
    guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_0), R.drawable.guide_step_0));
    guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_1), R.drawable.guide_step_1));

    guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_2), R.drawable.guide_step_2));
    guideSteps.add(new GuideStep(getString(R.string.lbl_guide_app_widgets_step_3), R.drawable.guide_step_3));
  }

  private void updateNextButton(int index) {
    // With four steps the last index is 3, so only page 3 shows the "got it" text with a check
    // icon; every other page shows next with a right arrow.
    if (index == guideSteps.size() - 1) {
      tvNextGuide.setText(getString(R.string.lbl_ok_got_it));
      ivNextGuide.setImageResource(R.drawable.ic_check_black_24dp);
    } else {
      tvNextGuide.setText(getString(R.string.lbl_next));
      ivNextGuide.setImageResource(R.drawable.ic_arrow_right_black_24dp);
    }
  }

  @OnClick(R.id.ll_next_page)
  void onNextGuide() {
    // On the last page, the activity's back handling pops this fragment and restores the grid's
    // title and menu; on any other page the pager moves forward by one.
    if (pagerWidgetGuide.getCurrentItem() == guideSteps.size() - 1) {
      getActivity().onBackPressed();
    } else {
      pagerWidgetGuide.setCurrentItem(pagerWidgetGuide.getCurrentItem() + 1);
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clears the bound view fields and detaches the click listeners once the view is gone, while
    // the fragment object itself may live on.
    unbinder.unbind();
  }

  // Swallows clicks on the container
  @OnClick(R.id.rl_container)
  void fakeClick() {

  }
}
