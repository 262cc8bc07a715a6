/*
 * Shows a two-column grid of sixteen widget previews and lets the user open a step-by-step guide
 * on adding widgets or go to the widget settings screen. The guide is added as a fragment into
 * fragment_container, either from the menu or from a preview item's guide callback. While the
 * guide is showing, the guide menu item is hidden and the toolbar title changes; back navigation
 * restores both before the fragment is popped. The menu saved in onCreateOptionsMenu is the state
 * both paths share, and it can still be null before the options menu exists. On each resume a
 * banner is shown when ads are enabled, and the dark background image follows a saved preference.
 */
package com.obralix.weather.radar.widget.widget_guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.AppConfig;
import com.obralix.weather.radar.widget.utils.FragmentNavigator;
import com.obralix.weather.radar.widget.utils.AdsBannerHelper;
import com.obralix.weather.radar.widget.utils.LanguagePrefs;
import com.obralix.weather.radar.widget.utils.WeatherUtils;
import com.obralix.weather.radar.widget.weather.AdsUnitIds;
import com.utility.SharedPreference;

import java.util.ArrayList;
import java.util.List;

public class AppWidgetsGuideActivity extends AppCompatActivity implements AppWidgetPreviewAdapter.OnPreviewClickListener {
    /**
     * Holds the activity itself; it is set in onCreate before anything reads it.
     */
    private Context context;
    private AppWidgetPreviewAdapter adapter;
    /**
     * Filled by loadWidgetPreviews and handed to the adapter; clearing it before each refill keeps
     * repeated loads from duplicating entries.
     */
    private List<WidgetPreviewItem> widgetList = new ArrayList<>();
    /**
     * Null until onCreateOptionsMenu runs, so every access checks for null first.
     */
    private Menu menu;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.app_bar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.rv_app_widgets)
    RecyclerView rvAppWidgets;
    @BindView(R.id.fr_ads_container)
    FrameLayout frAdsContainer;
    @BindView(R.id.iv_dark_background)
    ImageView ivDarkBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_widget);
        context = this;
        // Binding must come after setContentView, because the views only exist from then on, and
        // before setSupportActionBar, which would otherwise receive a null toolbar.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The previews are loaded before the adapter is built, so the grid starts out populated.
        loadWidgetPreviews();
        setupRecyclerView();
        updateDarkBackground();
    }

    public void updateDarkBackground() {
        // The preference defaults to false, so the dark background stays hidden until the
        // preference has been turned on.
        if (!SharedPreference.getBoolean(context, "KEY_DARK_BACKGROUND_ENABLE", false)) {
            ivDarkBackground.setVisibility(View.GONE);
        } else {
            ivDarkBackground.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context here applies the saved language before any resources, such as
        // the preview labels, are read.
        super.attachBaseContext(LanguagePrefs.applyLanguage(base));
    }

    public void setupRecyclerView() {
        adapter = new AppWidgetPreviewAdapter(context, widgetList, this);
        rvAppWidgets.setLayoutManager(new GridLayoutManager(context, 2));
        rvAppWidgets.setAdapter(adapter);
    }

    private void loadWidgetPreviews() {
        widgetList.clear();
        String lbl_widget = getString(R.string.lbl_widget);
        String lbl_transparent_widget = getString(R.string.lbl_transparent_widget);
        // Each label joins a localized prefix with the grid size, for example lbl_widget followed
        // by " [4x2]". Eight regular and eight transparent variants, in sizes 4x1 to 4x4 and 5x1
        // to 5x4, give sixteen items.
        widgetList.add(new WidgetPreviewItem(R.drawable.widget_preview_4x1, lbl_widget + " [4x1]", WeatherUtils.getPreviewState()));
        widgetList.add(new WidgetPreviewItem(R.drawable.widget_preview_4x2, lbl_widget + " [4x2]", WeatherUtils.getPreviewState()));
        widgetList.add(new WidgetPreviewItem(R.drawable.widget_preview_4x3, lbl_widget + " [4x3]", WeatherUtils.getPreviewState()));
        widgetList.add(new WidgetPreviewItem(R.drawable.widget_preview_4x4, lbl_widget + " [4x4]", WeatherUtils.getPreviewState()));

        widgetList.add(new WidgetPreviewItem(R.drawable.widget_preview_5x1, lbl_widget + " [5x1]", WeatherUtils.getPreviewState()));
        widgetList.add(new WidgetPreviewItem(R.drawable.widget_preview_5x2, lbl_widget + " [5x2]", WeatherUtils.getPreviewState()));
        widgetList.add(new WidgetPreviewItem(R.drawable.widget_preview_5x3, lbl_widget + " [5x3]", WeatherUtils.getPreviewState()));
        widgetList.add(new WidgetPreviewItem(R.drawable.widget_preview_5x4, lbl_widget + " [5x4]", WeatherUtils.getPreviewState()));

        widgetList.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_4x1, lbl_transparent_widget + " [4x1]", WeatherUtils.getPreviewState()));
        widgetList.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_4x2, lbl_transparent_widget + " [4x2]", WeatherUtils.getPreviewState()));
        widgetList.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_4x3, lbl_transparent_widget + " [4x3]", WeatherUtils.getPreviewState()));
        widgetList.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_4x4, lbl_transparent_widget + " [4x4]", WeatherUtils.getPreviewState()));

        widgetList.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_5x1, lbl_transparent_widget + " [5x1]", WeatherUtils.getPreviewState()));
        widgetList.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_5x2, lbl_transparent_widget + " [5x2]", WeatherUtils.getPreviewState()));
        widgetList.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_5x3, lbl_transparent_widget + " [5x3]", WeatherUtils.getPreviewState()));
        widgetList.add(new WidgetPreviewItem(R.drawable.preview_transparent_widget_5x4, lbl_transparent_widget + " [5x4]", WeatherUtils.getPreviewState()));
    }

    public synchronized void showWidgetGuide() {
        FragmentNavigator.clearBackStack(getSupportFragmentManager());
        FragmentNavigator.addFragment(AppWidgetsGuideFragment.newInstance(), true, "AppWidgetsGuideFragment",
                getSupportFragmentManager(), R.id.fragment_container);
        // onBackPressed undoes this title change and the menu change below whenever a back stack
        // entry exists, which returns the screen to the grid's title and menu.
        getSupportActionBar().setTitle(R.string.lbl_how_to_add_widget);
        // If the guide opens before the options menu has been created, the guide item stays
        // visible.
        if (menu != null) {
            menu.findItem(R.id.action_widget_guide).setVisible(false);
        }
    }


    private void updateAds() {
        if (AppConfig.adsEnabled) {
            // This runs on every resume, so the banner is requested again each time the screen
            // comes back to the foreground.
            AdsBannerHelper.showBanner(frAdsContainer, AdsUnitIds.bannerAppWidgets);
        }
    }

    @Override
    public void onGuideItemClick() {
        showWidgetGuide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateAds();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.widget_guide_menu, menu);
        // Saved so that showWidgetGuide and onBackPressed can toggle the guide item later.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_widget_guide) {
            showWidgetGuide();
            return true;
        }

        if (id == R.id.action_widget_settings) {
            startActivity(new Intent(context, AppWidgetSettingActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A non-empty back stack means the guide fragment is showing, so the grid's title and
        // guide item are restored before super pops it. With an empty stack, super finishes the
        // activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            if (menu != null) {
                menu.findItem(R.id.action_widget_guide).setVisible(true);
            }
            getSupportActionBar().setTitle(R.string.lbl_app_widgets);
        }
        super.onBackPressed();
    }


    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow goes through onBackPressed, so it closes the guide and restores
        // the title and menu the same way the back button does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
