/*
 * Shows a web radar map for one saved address. The user can switch layers, change the location
 * through MyLocationActivity, or leave through the drawer. Overlay and radar layers share one icon
 * row. A switch between two overlays calls into the loaded page. Any switch that involves a radar
 * layer reloads the page URL. activeLayer is the state that the page-load callback, the back-stack
 * listener, the URL builder and the icon highlighting all read. address is set by showAddress
 * before finishWithResult reports it.
 */
package com.obralix.weather.radar.widget.activities.radar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.activities.BaseActivity;
import com.obralix.weather.radar.widget.activities.MyLocationActivity;
import com.obralix.weather.radar.widget.database.ApplicationModules;
import com.obralix.weather.radar.widget.fragments.NavigationMenuRadar;
import com.obralix.weather.radar.widget.models.location.Address;
import com.obralix.weather.radar.widget.models.location.Location;
import com.obralix.weather.radar.widget.models.radar.RadarType;
import com.obralix.weather.radar.widget.overlays.RadarTypeList;
import com.obralix.weather.radar.widget.overlays.WeatherOverlay;
import com.obralix.weather.radar.widget.utils.navigation.NavigationSection;

import java.util.List;

/**
 * The radar page of one address (extra ADDRESS_ID) with its layer icons and the radar drawer.
 * The overlay layers (WeatherOverlay) are switched by script on the loaded page, the radar layers
 * (RadarTypeList) by loading the page with &layer=ID. Finishes with RESULT_OK, ADDRESS_NAME and,
 * when the location picker changed the list, KEY_ADDRESS_LIST_BE_CHANGED.
 */
public class RadarActivity extends BaseActivity implements NavigationMenuRadar.OnSectionSelectedListener {
    private DrawerLayout drawerLayout;
    private WebView webView;
    private TextView layerTitle;
    private LinearLayout layerRow;
    private NavigationMenuRadar navigationMenu;
    private Address address;
    private List<RadarType> overlays;
    private List<RadarType> radarTypes;
    /**
     * It must be non-null before showAddress runs. It starts as the overlay whose id equals
     * WeatherOverlay.defaultLayer, so that id has to be one of the overlays.
     */
    private RadarType activeLayer;
    /**
     * Carries the picker's change flag into this activity's own result. Because it is combined
     * with |=, it stays set once set.
     */
    private boolean addressListChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radar);
        drawerLayout = findViewById(R.id.drawer_radar);
        webView = findViewById(R.id.web_radar);
        layerTitle = findViewById(R.id.tv_radar_layer);
        layerRow = findViewById(R.id.ll_radar_layers);
        findViewById(R.id.iv_radar_menu).setOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        findViewById(R.id.iv_radar_back).setOnClickListener(v -> finishWithResult());

        // Needed because overlay layers and units are switched by script calls into the loaded
        // page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A fresh load resets the page, so the chosen overlay is applied again when
                // loading finishes. Radar layers came in the URL and need nothing more.
                if (overlays.contains(activeLayer)) {
                    WeatherOverlay.changeLayer(RadarActivity.this, webView, activeLayer.getId());
                }
            }
        });

        // Both lists are filled before any page load, since onPageFinished and loadRadar read
        // them.
        overlays = WeatherOverlay.getLayerTypes(this);
        radarTypes = RadarTypeList.getRadarTypes(this);
        for (RadarType type : overlays) {
            if (type.getId().equals(WeatherOverlay.defaultLayer)) activeLayer = type;
        }
        // Overlay icons come first, then radar icons. showActiveLayer casts every child to
        // ImageView and reads its RadarType tag, so only these icons may be added to the row.
        addLayerIcons(overlays);
        addLayerIcons(radarTypes);

        navigationMenu = NavigationMenuRadar.newInstance(getIntent().getBooleanExtra("HIDE_RATE", false));
        navigationMenu.openSection(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_radar_menu, navigationMenu).commit();
        // The unit settings dialog of the drawer goes on the back stack; the page gets the new unit when it closes.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            if (overlays.contains(activeLayer)) WeatherOverlay.changeMetric(this, webView, activeLayer.getId());
        });

        // A missing or unknown ADDRESS_ID falls back to the first saved address, or to an empty
        // Address when none are saved.
        showAddress(findAddress(getIntent().getStringExtra("ADDRESS_ID"), null));
    }

    private void addLayerIcons(List<RadarType> types) {
        // This is 44 dp in pixels, e.g. 132 px at density 3.0. The padding on each side is a fifth
        // of it, 26 px with integer division.
        int size = (int) (44 * getResources().getDisplayMetrics().density);
        for (RadarType type : types) {
            ImageView icon = new ImageView(this);
            icon.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            icon.setPadding(size / 5, size / 5, size / 5, size / 5);
            icon.setContentDescription(type.getTitle());
            // The tag is how showActiveLayer finds each icon's type again.
            icon.setTag(type);
            icon.setOnClickListener(v -> selectLayer(type));
            layerRow.addView(icon);
        }
    }

    private void selectLayer(RadarType type) {
        // A script switch is possible only when both the old and the new layer are overlays.
        // Overlay to overlay calls changeLayer; overlay to radar, radar to overlay and radar to
        // radar all reload the page.
        boolean reload = !overlays.contains(type) || !overlays.contains(activeLayer);
        // Set before loadRadar, because loadRadar builds the URL from it.
        activeLayer = type;
        if (reload) {
            loadRadar();
        } else {
            WeatherOverlay.changeLayer(this, webView, type.getId());
        }
        showActiveLayer();
    }

    private void showActiveLayer() {
        for (int i = 0; i < layerRow.getChildCount(); i++) {
            ImageView icon = (ImageView) layerRow.getChildAt(i);
            RadarType type = (RadarType) icon.getTag();
            // Compared by identity. This works because the tags and activeLayer are the same
            // instances held in overlays and radarTypes.
            icon.setImageResource(type == activeLayer ? type.getActiveIconRes() : type.getIconRes());
        }
        layerTitle.setText(activeLayer.getTitle());
    }

    /** The saved address with this id or name; the first one when none matches. */
    private Address findAddress(String addressId, String name) {
        List<Address> addresses = ApplicationModules.getAddressList(this);
        for (Address item : addresses) {
            // For each item the id is tried, then the name ignoring case; the first item matching
            // either one wins.
            if ((addressId != null && addressId.equals(ApplicationModules.getAddressId(item)))
                    || (name != null && name.equalsIgnoreCase(item.getFormatted_address()))) {
                return item;
            }
        }
        // An empty Address keeps the screen usable with no saved locations. If it carries no
        // geometry, loadRadar falls back to 0,0.
        return addresses.isEmpty() ? new Address() : addresses.get(0);
    }

    private void showAddress(Address address) {
        // Set first, because loadRadar and finishWithResult read it.
        this.address = address;
        ((TextView) findViewById(R.id.tv_radar_address)).setText(address.getFormatted_address());
        loadRadar();
        showActiveLayer();
    }

    /** Loads the radar page at the address (0,0 without coordinates, as MainActivity.openRadar does). */
    private void loadRadar() {
        Location location = address.getGeometry() == null ? null : address.getGeometry().getLocation();
        if (location == null) location = new Location(0.0, 0.0);
        // Doubles print through string concatenation, so lat 51.5 and lng -0.12 give url_radar +
        // "?lat=51.5&lng=-0.12", and the fallback gives "?lat=0.0&lng=0.0".
        String url = getString(R.string.url_radar) + "?lat=" + location.getLat() + "&lng=" + location.getLng();
        // Only radar layers go in the URL. Overlays are applied after the load by onPageFinished.
        if (!overlays.contains(activeLayer)) url += "&layer=" + activeLayer.getId();
        webView.loadUrl(url);
    }

    @Override
    public void onSectionSelected(NavigationSection section) {
        // The drawer closes on every selection, including a null one.
        drawerLayout.closeDrawer(GravityCompat.START);
        if (section == NavigationSection.MANAGER_LOCATION) {
            // 110 is the request code that onActivityResult matches for the picker's reply.
            startActivityForResult(new Intent(this, MyLocationActivity.class), 110);
        } else if (section != null) {
            // HOME and WEATHER_FORECAST both go back to the forecast pages.
            finishWithResult();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The drawer asks for the overlay permission through this activity.
        if (requestCode == 1102) {
            navigationMenu.onActivityResult(requestCode, resultCode, data);
        }
        // A reply without a pick only updates the flag and keeps the current address. A pick
        // reloads the page at the address whose name matches, ignoring case.
        if (requestCode == 110 && resultCode == RESULT_OK && data != null) {
            addressListChanged |= data.hasExtra("KEY_ADDRESS_LIST_BE_CHANGED");
            if (data.hasExtra("KEY_FORMATTED_ADDRESS")) {
                showAddress(findAddress(null, data.getStringExtra("KEY_FORMATTED_ADDRESS")));
            }
        }
    }

    @Override
    public void onBackRequested() {
        // The order matters: an open drawer closes first, then a back-stack entry is popped, and
        // only then does back leave the activity.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The unit settings dialog closes through here when its Done is pressed.
            getSupportFragmentManager().popBackStack();
        } else {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        // The caller receives the shown address's text, which is null for an empty Address without
        // a formatted address.
        data.putExtra("ADDRESS_NAME", address.getFormatted_address());
        if (addressListChanged) {
            data.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
