/*
 * Fetches the EV charging stations once at creation. Only a non-empty reply builds the map and
 * list pages, shows the GPS button and fills the filter spinner. Each spinner selection rebuilds
 * ListStore.evStations from the kept stations array, then updates the map page directly and the
 * list page through filterHelper. The GPS button either applies a location after a delay or, with
 * GPS off, puts both pages back to the full view. Pages are reached through the adapter's
 * instantiateItem, so they must already exist, which holds only once the reply has arrived.
 */
package com.quamelor.onetouchUAT;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.viewpager.widget.ViewPager;

import com.amgeneral.amassurance.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.quamelor.Data.ListP;
import com.quamelor.fragment.EvChargingListFragment;
import com.quamelor.fragment.EvChargingMapFragment;
import com.quamelor.util.LocationService;
import app.base.BaseActivity;
import app.velrivio.TabPagerAdapter;
import app.remote.ApiRequestTask;
import app.remote.ApiResponseListener;
import app.remote.ResponseCallback;
import app.util.GeoUtils;
import app.util.ListStore;
import app.util.SecurePrefs;
import app.util.StringCallback;
import common.AppUtils;
import dialog.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that requests the EV charging stations once, then shows them on a map page and a list
 * page. A spinner filters them by charging type, starting at "All EVs".
 */
public class EV_Charging_filter extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * True while "All EVs" is selected.
     */
    public static boolean isAllEvs = true;

    /**
     * Taken from LocationService when the GPS button is pressed, and set to null when GPS is off.
     */
    public Location userLocation;

    public double userLatitude;

    public double userLongitude;

    /**
     * Position of the selected tab, kept current by the tab listener.
     */
    public int currentTab;

    public TabLayout tabLayout;

    public ViewPager viewPager;

    /**
     * Hidden until stations arrive and again on each press.
     */
    public View gpsButton;

    public Snackbar gpsSnackbar;

    public Spinner filterSpinner;

    /**
     * Set by the list page; told the selected filter.
     */
    public StringCallback filterHelper;

    /**
     * The full reply array, never filtered. It starts empty, so loops that run before the reply do
     * nothing.
     */
    public JSONArray stations = new JSONArray();

    /**
     * Spinner labels; index 0 is the All EVs label, so a spinner position maps straight to its
     * label.
     */
    public List<String> chargingTypes = new ArrayList<>();

    /**
     * Created empty in onCreate. Its two pages are added, and it is attached to the pager, only
     * when stations arrive.
     */
    public TabPagerAdapter pagerAdapter;

    /**
     * Set once a non-empty station list has been received.
     */
    public boolean dataLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ev_charging);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        filterSpinner = (Spinner) findViewById(R.id.evFilterSpinner);
        gpsButton = findViewById(R.id.gpsButton);
        // Kept hidden until the reply gives stations, so a press can't reach pages that don't
        // exist yet.
        gpsButton.setVisibility(View.GONE);
        // These static values outlive the activity, so they are reset here; otherwise a reopened
        // screen would start from the previous filter.
        isAllEvs = true;
        ListStore.evStations = new ArrayList<>();
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EV_Charging_filter.this.finish();
            }
        });
        try {
            // The request body carries only the brand. The EvDataCallback constructor sends it, so
            // no further call is needed.
            String url = getString(R.string.basepath) + getString(R.string.url_evdetails);
            JSONObject params = new JSONObject();
            params.put("brand", getResources().getString(R.string.app_brand));
            new EvDataCallback(this, params, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The adapter starts without pages and is attached to the pager only in the reply handler.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // Keeps both pages alive when they are off screen, instead of destroying them.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only selection changes state; unselect and reselect need no action.
                currentTab = tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hidden first on both paths, so a second press can't start another run while this
                // one is in progress.
                gpsButton.setVisibility(View.GONE);
                // With GPS on, EvChargingLocationRunnable applies the last fix after 3 s.
                if (((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // Reads the shared static fix at the moment of the click.
                    userLocation = LocationService.lastLocation;
                    gpsSnackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.detecting_location), Snackbar.LENGTH_LONG);
                    gpsSnackbar.show();
                    new Handler().postDelayed(new EvChargingLocationRunnable(EV_Charging_filter.this), 3000L);
                    // Skips the GPS-off path below.
                    return;
                }
                // With GPS off, both pages list every station of the filter in order, then a
                // dialog says so.
                userLocation = null;
                // The shared static fix is cleared too, so later reads don't pick up a position
                // from before GPS was off.
                LocationService.lastLocation = null;
                // The list page's static page size goes back to 10 before its reload.
                EvChargingListFragment.pageSize = 10;
                ((EvChargingMapFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).showAllMarkers();
                ((EvChargingListFragment) viewPager.getAdapter().instantiateItem(viewPager, 1)).loadStationPage();
                AlertDialogBuilder builder = new AlertDialogBuilder(EV_Charging_filter.this);
                builder.title = getString(R.string.message);
                builder.message = getString(R.string.no_gps_content);
                builder.cancelable = false;
                builder.positiveText = getString(R.string.ok);
                // OK runs EvChargingDismissListener with the dialog's holder. The builder then
                // closes the dialog, because autoDismiss stays true.
                builder.positiveListener = new EvChargingDismissListener(EV_Charging_filter.this);
                builder.build().show();
            }
        });
    }

    /**
     * Filter labels: "All EVs", then each charging type in the order the stations name it.
     */
    public void setupFilter() {
        chargingTypes.add(getString(R.string.all_evs));
        for (int i = 0; i < stations.length(); i++) {
            String type = stations.optJSONObject(i).optString("EVCHARGINGTYPE");
            // Empty types are skipped and each exact type string is added once. For example, "AC"
            // and "AC, DC" become two separate labels.
            if (type.length() > 0 && !chargingTypes.contains(type)) {
                chargingTypes.add(type);
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, chargingTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filterSpinner.setAdapter(adapter);
        filterSpinner.setOnItemSelectedListener(this);
    }

    /**
     * Keeps the stations of the selected charging type (all of them for "All EVs") in
     * ListStore.evStations, then redraws the map and tells the list page.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The adapter was built from chargingTypes, so the position indexes that list directly.
        String filter = chargingTypes.get(position);
        isAllEvs = position == 0;
        // A new list replaces the store on every selection, so no entries from the previous filter
        // remain.
        ListStore.evStations = new ArrayList<>();
        try {
            for (int i = 0; i < stations.length(); i++) {
                JSONObject station = stations.getJSONObject(i);
                // The match is by substring: with filter "AC", a station typed "AC, DC" is kept
                // and one typed "DC" is dropped.
                if (isAllEvs || station.optString("EVCHARGINGTYPE").contains(filter)) {
                    ListP item = new ListP();
                    item.setName(station.getString("NAME"));
                    item.setAddress(station.getString("ADDRESS"));
                    item.setPhone(station.getString("PHONE"));
                    // LAT and LONG arrive as text. A non-numeric value throws here, which leaves
                    // the store with only the stations added so far and skips both page updates.
                    item.setLat(Double.valueOf(station.getString("LAT")));
                    item.setLon(Double.valueOf(station.getString("LONG")));
                    ListStore.evStations.add(item);
                }
            }
            ((EvChargingMapFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).initMap(this, stations);
            // Runs after the store is rebuilt, so the list page's callback sees the filtered
            // stations.
            filterHelper.onResult(filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Shows the station a list row picked on the map page.
     */
    public void showStationOnMap(double lat, double lon, String name, String address, String phone) {
        // Selecting tab 0 switches the pager to the map first, so the station is shown on the
        // visible page.
        tabLayout.getTabAt(0).select();
        ((EvChargingMapFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).showStation(lat, lon, name, address, phone, false);
    }

    /**
     * Sends the request as soon as it is constructed; the reply's data holds {"EVs": [...]}.
     */
    public class EvDataCallback implements ResponseCallback, ApiResponseListener {
        public Context context;

        public String url;

        /**
         * All three are kept so retryRequest can resend the identical request.
         */
        public JSONObject params;

        public EvDataCallback(Context context, JSONObject params, String url) {
            this.context = context;
            this.url = url;
            this.params = params;
            // Creating the object sends the request, so the caller needs no separate send call.
            new ApiRequestTask(context, this, params, true, url).execute();
        }

        @Override
        public void retryRequest() {
            // Resends the same params to the same url, with this object again as listener, so the
            // reply comes back to the same onResult.
            new ApiRequestTask(this.context, this, this.params, true, this.url).execute();
        }

        @Override
        public void onResult(boolean success, String result) {
            try {
                if (success) {
                    JSONObject reply = new JSONObject(result);
                    // Only status R000 counts as data. Any other status, like an empty EVs array,
                    // shows the no-record message.
                    if (reply.getString("status").equalsIgnoreCase("R000")) {
                        // The data field is encrypted text. decrypt returns null when it fails,
                        // and the JSON parse then throws into the catch below, so no pages are
                        // built.
                        stations = new JSONObject(AppUtils.decrypt(reply.getString("data"))).getJSONArray("EVs");
                        if (stations.length() > 0) {
                            dataLoaded = true;
                            // Page 0 is the map, page 1 the list.
                            pagerAdapter.fragments.add(new EvChargingMapFragment());
                            pagerAdapter.titles.add(getString(R.string.map));
                            pagerAdapter.fragments.add(new EvChargingListFragment(stations));
                            pagerAdapter.titles.add(getString(R.string.list));
                            // The adapter is attached only now, when it holds both pages.
                            viewPager.setAdapter(pagerAdapter);
                            gpsButton.setVisibility(View.VISIBLE);
                            // The spinner's first selection, "All EVs", fills both pages.
                            setupFilter();
                        } else {
                            GeoUtils.showMessage(this.context, this.context.getString(R.string.no_record_found));
                        }
                    } else {
                        GeoUtils.showMessage(this.context, this.context.getString(R.string.no_record_found));
                    }
                } else if (result.equalsIgnoreCase(getResources().getString(R.string.authresponsecode))) {
                    String refreshUrl = this.context.getString(R.string.oauthexpire) + SecurePrefs.getSecureString("refresh_token", this.context);
                    new app.remote.TokenRefresher(this.context, refreshUrl, this);
                } else {
                    // Any other failure shows the raw result text.
                    GeoUtils.showMessage(this.context, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after every outcome, including a caught exception, so the progress dialog never
            // stays open.
            AppUtils.dismissProgress();
        }

        @Override
        public void onAuthFailed() {
            // Only a message is shown; nothing is retried.
            GeoUtils.showMessage(this.context, getResources().getString(R.string.authresponsemesg));
        }
    }
}
