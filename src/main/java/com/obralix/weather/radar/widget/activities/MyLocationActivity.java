/*
 * Shows the saved addresses in one list and the famous cities in another. Every edit goes through
 * saveAddresses: it builds a new list from the shown rows, writes it through ApplicationModules,
 * and then reloads from storage with loadAddresses, so the screen shows what was stored. The
 * current-location row is never written back; the switch only writes KEY_CURRENT_LOCATION and
 * reloads. finishWithResult is the single exit path.
 */
package com.obralix.weather.radar.widget.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.live.weather.widget.alert.R;
import com.obralix.weather.radar.widget.database.ApplicationModules;
import com.obralix.weather.radar.widget.database.PreferenceHelper;
import com.obralix.weather.radar.widget.models.FamousCity;
import com.obralix.weather.radar.widget.models.location.Address;
import com.obralix.weather.radar.widget.models.location.Geometry;
import com.obralix.weather.radar.widget.models.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved locations: pick one (KEY_FORMATTED_ADDRESS), remove one, add a famous city, switch the
 * current location on or off. Always finishes with RESULT_OK; KEY_ADDRESS_LIST_BE_CHANGED is set
 * when the list changed here.
 */
public class MyLocationActivity extends BaseActivity {
    /**
     * Backs the adapter. This same instance is cleared and refilled, never replaced, so the
     * adapter always sees the current rows.
     */
    private final List<Address> addresses = new ArrayList<>();
    private ArrayAdapter<Address> adapter;
    /**
     * Set by any save or any toggle of the switch and never reset, so a later pick still reports
     * the list as changed.
     */
    private boolean addressListChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        findViewById(R.id.iv_my_location_back).setOnClickListener(v -> finishWithResult(null));

        // getView lets the base class inflate the row and set its text, then overwrites that text
        // with the formatted name.
        adapter = new ArrayAdapter<Address>(this, R.layout.item_my_location, R.id.tv_location_name, addresses) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Address address = getItem(position);
                // name may be null. The current-location row then shows just the label instead of
                // "label: name".
                String name = address.getFormatted_address();
                ((TextView) row.findViewById(R.id.tv_location_name)).setText(
                        address.isCurrentAddress ? getString(R.string.txt_current_location) + (name == null ? "" : ": " + name) : name);
                View remove = row.findViewById(R.id.iv_remove_location);
                // The current location goes away with the switch, not with this button.
                remove.setVisibility(address.isCurrentAddress ? View.GONE : View.VISIBLE);
                // Passes this row's own object. saveAddresses removes by identity, so of two rows
                // with equal text only the tapped one goes.
                remove.setOnClickListener(v -> saveAddresses(address, null));
                return row;
            }
        };
        ListView savedList = findViewById(R.id.lv_my_locations);
        savedList.setAdapter(adapter);
        // The position indexes addresses directly, because the adapter shows that list unfiltered
        // and in the same order.
        savedList.setOnItemClickListener((parent, view, position, id) ->
                finishWithResult(addresses.get(position).getFormatted_address()));
        // This must run after adapter is assigned, because loadAddresses calls
        // notifyDataSetChanged on it.
        loadAddresses();

        List<FamousCity> cities = ApplicationModules.getInstance().getFamousCities(this);
        // A null result is treated as empty, so the city list simply shows no entries.
        if (cities == null) cities = new ArrayList<>();
        List<String> cityNames = new ArrayList<>();
        for (FamousCity city : cities) {
            // The "name, country" label also becomes the new address's formatted address, which is
            // the text saveAddresses matches duplicates on.
            cityNames.add(city.name + ", " + city.country);
        }
        ListView cityList = findViewById(R.id.lv_famous_cities);
        cityList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cityNames));
        // An effectively final copy for the lambda, since cities may be reassigned above.
        final List<FamousCity> famousCities = cities;
        cityList.setOnItemClickListener((parent, view, position, id) -> {
            FamousCity city = famousCities.get(position);
            // false marks the city as not the current location, so its row gets a remove button
            // and saveAddresses keeps it.
            Address address = new Address(cityNames.get(position), false);
            address.setGeometry(new Geometry(new Location(city.latitude, city.longitude)));
            saveAddresses(null, address);
        });

        Switch currentLocation = findViewById(R.id.sw_current_location);
        currentLocation.setChecked(PreferenceHelper.getBooleanSPR("KEY_CURRENT_LOCATION", this));
        currentLocation.setOnCheckedChangeListener((button, isChecked) -> {
            // Written before the reload, so the rebuilt list reflects the new switch state. The
            // toggle counts as a list change for the caller.
            PreferenceHelper.saveBooleanSPR("KEY_CURRENT_LOCATION", isChecked, this);
            addressListChanged = true;
            loadAddresses();
        });
    }

    /**
     * Rebuilds the shown rows from storage and drops entries whose isAdView is true. Because
     * saveAddresses copies only shown rows, those entries are not written back by this screen.
     */
    private void loadAddresses() {
        addresses.clear();
        for (Address address : ApplicationModules.getAddressList(this)) {
            if (!address.isAdView()) addresses.add(address);
        }
        adapter.notifyDataSetChanged();
    }

    /** Saves the list without removed and with added (a city already in the list is not added twice). */
    private void saveAddresses(Address removed, Address added) {
        List<Address> saved = new ArrayList<>();
        for (Address address : addresses) {
            if (address == removed || address.isCurrentAddress) continue;
            if (added != null && added.getFormatted_address().equals(address.getFormatted_address())) added = null;
            saved.add(address);
        }
        // Appended after the existing rows, so a newly added city ends up last.
        if (added != null) saved.add(added);
        ApplicationModules.saveAddressList(this, saved);
        addressListChanged = true;
        loadAddresses();
    }

    @Override
    public void onBackRequested() {
        finishWithResult(null);
    }

    /**
     * The changed flag is put only when it is true, because callers test for the key's presence,
     * not its value.
     */
    private void finishWithResult(String formattedAddress) {
        Intent data = new Intent();
        if (addressListChanged) {
            data.putExtra("KEY_ADDRESS_LIST_BE_CHANGED", true);
        }
        if (formattedAddress != null) {
            data.putExtra("KEY_FORMATTED_ADDRESS", formattedAddress);
        }
        // Back without a pick also returns RESULT_OK, so the caller must inspect the extras to
        // learn what happened.
        setResult(RESULT_OK, data);
        finish();
    }
}
