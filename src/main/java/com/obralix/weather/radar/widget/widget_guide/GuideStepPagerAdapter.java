/*
 * Pages the guide. getItem copies a step's text and drawable into a new fragment's arguments under
 * "text" and "image", and the fragment reads them back when its view is created.
 */
package com.obralix.weather.radar.widget.widget_guide;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.live.weather.widget.alert.R;

import java.util.List;

/**
 * One StepFragment per guide step.
 */
public class GuideStepPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * getCount uses this list's size, so the list must not change without notifying the adapter.
     */
    private final List<GuideStep> steps;

    public GuideStepPagerAdapter(FragmentManager fm, List<GuideStep> steps) {
        super(fm);
        this.steps = steps;
    }

    @Override
    public Fragment getItem(int position) {
        GuideStep step = steps.get(position);
        // Uses arguments rather than constructor fields, because the fragment manager may
        // re-create a destroyed fragment from its arguments.
        Bundle args = new Bundle();
        args.putString("text", step.text);
        args.putInt("image", step.drawableRes);
        StepFragment fragment = new StepFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return steps.size();
    }

    /**
     * Shows one step's text and picture.
     */
    public static class StepFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_guide_step, container, false);
            ((TextView) view.findViewById(R.id.tv_guide_step)).setText(getArguments().getString("text"));
            ((ImageView) view.findViewById(R.id.iv_guide_step)).setImageResource(getArguments().getInt("image"));
            return view;
        }
    }
}
