/*
 * Requests the branch list once and builds a two-page pager (map, then list) only after a
 * non-empty reply arrives. The locate-me button then either schedules a delayed location update or
 * resets both pages to unsorted order. onCreate starts the request before it assigns pagerAdapter,
 * and onResult fills and attaches that adapter, so the reply has to be handled after onCreate
 * returns. Public fields such as currentLocation, activeSearch and selectedTab are shared with the
 * runnable, the dialog listener and the fragments created here.
 */
package com.quamelor.onetouchUAT;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.amgeneral.amassurance.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.quamelor.fragment.BranchListFragment;
import com.quamelor.fragment.BranchMapFragment;
import com.quamelor.util.LocationService;
import app.base.BaseActivity;
import app.velrivio.TabPagerAdapter;
import app.remote.ApiRequestTask;
import app.remote.ApiResponseListener;
import app.remote.ResponseCallback;
import app.util.GeoUtils;
import app.util.LocationHelper;
import app.util.SecurePrefs;
import common.AppUtils;
import dialog.AlertDialogBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Screen that requests the branch list once, then shows it on a map page and a list page, as the
 * workshop finder does.
 */
public class BranchFinderActivity extends BaseActivity {

    public Location currentLocation;

    public Snackbar snackbar;

    public double latitude;

    public double longitude;

    public int selectedTab;

    public TabLayout tabLayout;

    public ViewPager viewPager;

    /**
     * The locate-me button; hidden while a location is being applied.
     */
    public View gpsButton;

    /**
     * The location the list pages are sorted by, or null while they list branches in order.
     */
    public Location activeSearch;

    public JSONArray branches = new JSONArray();

    public TabPagerAdapter pagerAdapter;

    public boolean dataLoaded;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_branch_finder);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        gpsButton = findViewById(R.id.gpsButton);
        // The button stays hidden until a non-empty reply builds both pages, because its click
        // handler fetches pages 0 and 1 through instantiateItem.
        gpsButton.setVisibility(View.GONE);
        // The list page sorts by the same last known location, 3 s after it is built.
        activeSearch = LocationHelper.getLastKnownLocation(true, this);
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BranchFinderActivity.this.finish();
            }
        });
        try {
            // The two strings are joined as they are, with no separator added between them.
            String url = getString(R.string.basepath) + getString(R.string.url_branchdetails);
            JSONObject params = new JSONObject();
            params.put("brand", getResources().getString(R.string.app_brand));
            // The constructor sends the request itself, so the instance is not kept.
            new BranchDataCallback(this, params, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // With only two pages, a limit of 2 keeps both fragments alive whichever page is shown.
        viewPager.setOffscreenPageLimit(2);
        // The adapter is attached later, and TabLayout takes its tab titles from the adapter at
        // that point.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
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
                gpsButton.setVisibility(View.GONE);
                // With GPS on, BranchFinderLocationRunnable applies the last fix after 3 s.
                if (((LocationManager) getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // The value may be null if LocationService has not stored a fix yet.
                    currentLocation = LocationService.lastLocation;
                    activeSearch = currentLocation;
                    snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.detecting_location), Snackbar.LENGTH_LONG);
                    snackbar.show();
                    // The 3000 ms delay gives the snackbar time to show before the runnable
                    // applies the location.
                    new Handler().postDelayed(new BranchFinderLocationRunnable(BranchFinderActivity.this), 3000L);
                    return;
                }
                // With GPS off, both pages list every branch in order, then a dialog says so.
                currentLocation = null;
                activeSearch = null;
                LocationService.lastLocation = null;
                // Before both pages reload without a location, the list page is reset to show its
                // first 10 rows.
                BranchListFragment.visibleCount = 10;
                ((BranchMapFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).loadBranches();
                ((BranchListFragment) viewPager.getAdapter().instantiateItem(viewPager, 1)).loadBranchPage();
                AlertDialogBuilder builder = new AlertDialogBuilder(BranchFinderActivity.this);
                builder.title = getString(R.string.message);
                builder.message = getString(R.string.no_gps_content);
                builder.cancelable = false;
                builder.positiveText = getString(R.string.ok);
                builder.positiveListener = new BranchFinderDialogListener(BranchFinderActivity.this);
                builder.build().show();
            }
        });
    }

    /**
     * Shows the branch a list row picked on the map page.
     */
    public void showLocation(double lat, double lon, String title, String address, String phone) {
        // The map tab is selected first, so the details appear on the page that is visible.
        tabLayout.getTabAt(0).select();
        ((BranchMapFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).showBranchDetails(lat, lon, title, address, phone, false);
    }

    /**
     * Sends the request as soon as it is constructed; the reply's data holds {"branches": [...]}.
     */
    public class BranchDataCallback implements ResponseCallback, ApiResponseListener {
        public Context context;

        public String url;

        public JSONObject params;

        public BranchDataCallback(Context context, JSONObject params, String url) {
            this.context = context;
            this.url = url;
            this.params = params;
            // A request is sent on every construction, so each instance means one network call.
            new ApiRequestTask(context, this, params, true, url).execute();
        }

        @Override
        public void retryRequest() {
            // Sends the same request again, with the stored context, params and url.
            new ApiRequestTask(this.context, this, this.params, true, this.url).execute();
        }

        @Override
        public void onResult(boolean success, String result) {
            try {
                if (success) {
                    JSONObject reply = new JSONObject(result);
                    // Only status R000 counts as success. Any other status shows the no-record
                    // message and leaves the pager empty.
                    if (reply.getString("status").equalsIgnoreCase("R000")) {
                        // The data field is decrypted first and then parsed. The result replaces
                        // the branches field that both pages read.
                        branches = new JSONObject(AppUtils.decrypt(reply.getString("data"))).getJSONArray("branches");
                        // If the array is empty, no adapter is attached and the locate-me button
                        // stays hidden.
                        if (branches.length() > 0) {
                            dataLoaded = true;
                            // Page 0 is the map, page 1 the list.
                            pagerAdapter.fragments.add(new BranchMapFragment());
                            pagerAdapter.titles.add(getString(R.string.map));
                            // The list page gets the same JSONArray instance that is later handed
                            // to the map page.
                            pagerAdapter.fragments.add(new BranchListFragment(branches));
                            pagerAdapter.titles.add(getString(R.string.list));
                            viewPager.setAdapter(pagerAdapter);
                            gpsButton.setVisibility(View.VISIBLE);
                            // Posted, so the map page's map is ready when the branches reach it.
                            viewPager.post(new Runnable() {
                                @Override
                                public void run() {
                                    ((BranchMapFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).initMap(BranchFinderActivity.this, branches);
                                }
                            });
                        } else {
                            GeoUtils.showMessage(this.context, this.context.getString(R.string.no_record_found));
                        }
                    } else {
                        GeoUtils.showMessage(this.context, this.context.getString(R.string.no_record_found));
                    }
                } else if (result.equalsIgnoreCase(getResources().getString(R.string.authresponsecode))) {
                    // The refresh URL is the oauthexpire string followed by the stored
                    // refresh_token value.
                    String refreshUrl = this.context.getString(R.string.oauthexpire) + SecurePrefs.getSecureString("refresh_token", this.context);
                    // This callback is passed along, so the refresher can call retryRequest or
                    // onAuthFailed on it.
                    new app.remote.TokenRefresher(this.context, refreshUrl, this);
                } else {
                    // Any other failure shows the result text just as it arrived.
                    GeoUtils.showMessage(this.context, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This runs on every path, including exceptions and a refresh that has just started,
            // so the progress indicator is always dismissed here.
            AppUtils.dismissProgress();
        }

        @Override
        public void onAuthFailed() {
            GeoUtils.showMessage(this.context, getResources().getString(R.string.authresponsemesg));
        }
    }
}
