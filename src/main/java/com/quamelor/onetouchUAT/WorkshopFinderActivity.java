/*
 * Shows repair workshops on a map tab and a list tab, filtered by repairer type through one
 * spinner and searched by name or address through an autocomplete field. onCreate wires the views
 * and, only while a location permission is held, sends a brand-tagged request through
 * WorkshopDataCallback. A successful reply fills the workshops array, sets dataLoaded, attaches
 * WorkshopPagerAdapter, gives the records to the map fragment and calls setupSpinners. Later
 * spinner choices and autocomplete picks all read that one array again through buildWorkshopsJson,
 * rebuilding the suggestion lists, ListStore.workshops and the map markers from it.
 */
package com.quamelor.onetouchUAT;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amgeneral.amassurance.R;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.quamelor.Data.ListP;
import com.quamelor.fragment.NearbyMapFragment;
import com.quamelor.fragment.WorkshopListFragment;
import com.quamelor.util.LocationService;
import app.remote.ApiRequestTask;
import app.remote.ApiResponseListener;
import app.remote.ResponseCallback;
import app.velrivio.SuggestionAdapter;
import app.velrivio.TabPagerAdapter;
import app.util.GeoUtils;
import app.util.ListStore;
import app.util.SecurePrefs;
import app.util.StringCallback;
import app.util.TripDatabaseHelper;
import app.base.BaseActivity;
import dialog.AlertDialogBuilder;
import common.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorkshopFinderActivity extends BaseActivity
        implements AdapterView.OnItemSelectedListener {

    /**
     * Set to this activity in onCreate and used for the permission checks and for reading the
     * no_record string in the autocomplete pick handler.
     */
    public Context hostContext;

    public AutoCompleteTextView searchField;

    public Spinner searchTypeSpinner;

    public Spinner repairerTypeSpinner;

    public LinearLayout clearLayout;

    public ImageView clearIcon;

    public ImageView backButton;

    /**
     * Last key picked from either spinner; both branches of onItemSelected overwrite it.
     */
    public String selectedFilter;

    /**
     * 0 for the map tab and 1 for the list tab, kept in step by the tab listener and read by the
     * GPS button when no GPS provider is on.
     */
    public int selectedTab;

    public ViewPager viewPager;

    public TabLayout tabLayout;

    /**
     * Suggestions for name search, cleared and refilled by loadSuggestions for the current
     * repairer type.
     */
    public List<String> workshopNames = new ArrayList<>();

    /**
     * Suggestions for location search, refilled together with workshopNames so both lists cover
     * the same records.
     */
    public List<String> workshopAddresses = new ArrayList<>();

    /**
     * Spinner keys in the same order as the search-type labels, so a spinner position picks the
     * matching key here.
     */
    public List<String> searchTypeKeys = new ArrayList<>();

    /**
     * Four repairer keys in the same order as the repairer labels built in setupSpinners.
     */
    public List<String> repairerTypeKeys = new ArrayList<>();

    public TabPagerAdapter tabAdapter;

    /**
     * The adapter actually set on viewPager, and only once data has loaded.
     */
    public WorkshopPagerAdapter pagerAdapter;

    /**
     * Becomes true only when the server returns at least one workshop; it gates the GPS button and
     * the map step of the repairer spinner.
     */
    public boolean dataLoaded;

    /**
     * This is static, so it outlives the activity. The repairer spinner sets it to whether all
     * workshops are selected.
     */
    public static boolean allWorkshops = true;

    /**
     * Either "name" or "location", set by the search-type spinner; it stays null until that
     * spinner reports a selection.
     */
    public String searchMode;

    /**
     * Records from the last successful reply, starting empty and replaced whole in onResult. Each
     * record is read by the keys NAME, ADDRESS, PHONE, LAT, LONG and REPAIRERTYPE, with the
     * coordinates held as strings.
     */
    public JSONArray workshops = new JSONArray();

    public StringCallback filterHelper;

    public double latitude;

    public double longitude;

    /**
     * Copied from LocationService.lastLocation; null stands for having no fix.
     */
    public Location currentLocation;

    public RelativeLayout rootLayout;

    /**
     * Hidden at start and shown 3.5 s after onCreate when a location permission is held.
     */
    public ImageButton gpsButton;

    public Snackbar detectingSnackbar;

    @SuppressLint("ResourceAsColor")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workshop_finder);
        new TripDatabaseHelper(this);
        hostContext = WorkshopFinderActivity.this;
        searchTypeSpinner = (Spinner) findViewById(R.id.searchTypespinner);
        repairerTypeSpinner = (Spinner) findViewById(R.id.repairerTypespinner);
        searchField = (AutoCompleteTextView) findViewById(R.id.editTextSearch);
        clearIcon = (ImageView) findViewById(R.id.txtClear);
        clearLayout = (LinearLayout) findViewById(R.id.layClear);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        gpsButton = (ImageButton) findViewById(R.id.gpsButton);
        rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
        backButton = (ImageView) findViewById(R.id.imgBack);
        // The clear controls stay hidden until the field has text, and the GPS button stays hidden
        // until the delayed post below.
        clearIcon.setVisibility(View.GONE);
        clearLayout.setVisibility(View.GONE);
        gpsButton.setVisibility(View.GONE);
        currentLocation = LocationService.lastLocation;
        // At least one of fine or coarse location is needed. Without either, onCreate returns
        // here, so no data request is sent and no tabs, adapters or listeners are set up.
        if (ContextCompat.checkSelfPermission(hostContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(hostContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A Handler built with no Looper uses the calling thread's looper, here the main thread,
        // so the button appears 3.5 s later on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                WorkshopFinderActivity.this.gpsButton.setVisibility(View.VISIBLE);
            }
        }, 3500L);
        // A missing network only shows a red warning snackbar; the request below is still sent.
        if (!GeoUtils.isNetworkAvailable(this)) {
            Snackbar snackbar = Snackbar.make(rootLayout, getString(R.string.check_internet_msg), Snackbar.LENGTH_LONG);
            View snackbarView = snackbar.getView();
            ((TextView) snackbarView.findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbarView.setBackgroundColor(Color.parseColor("#EF5350"));
            snackbar.show();
        }
        try {
            // The endpoint is the base path followed by the workshop-details path, and the app
            // brand is the only parameter. The callback instance is not kept; its reply arrives
            // through onResult.
            String url = getString(R.string.basepath) + getString(R.string.url_workshopdetails);
            JSONObject params = new JSONObject();
            params.put("brand", getResources().getString(R.string.app_brand));
            new WorkshopDataCallback(this, params, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // pagerAdapter is created now but is attached to viewPager only once data has loaded.
        this.pagerAdapter = new WorkshopPagerAdapter(getSupportFragmentManager());
        this.tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // Keeps the pager's own state out of the state its parent saves and restores.
        this.viewPager.setSaveFromParentEnabled(false);
        tabAdapter.fragments.add(new NearbyMapFragment());
        tabAdapter.titles.add(getString(R.string.map));
        tabAdapter.fragments.add(new WorkshopListFragment(workshops));
        tabAdapter.titles.add(getString(R.string.list));
        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // tabs.
        this.viewPager.setOffscreenPageLimit(2);
        // The adapter is normally attached later in WorkshopDataCallback.onResult; this check
        // matters only when data is already loaded at this point.
        if (this.dataLoaded) {
            this.viewPager.setAdapter(this.pagerAdapter);
        }
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Moves the pager to the page just chosen and then asks the adapter to refresh;
                // getCount is 2, so only positions 0 and 1 arrive.
                if (position == 0) {
                    WorkshopFinderActivity.this.viewPager.setCurrentItem(0);
                } else if (position == 1) {
                    WorkshopFinderActivity.this.viewPager.setCurrentItem(1);
                }
                WorkshopFinderActivity.this.pagerAdapter.notifyDataSetChanged();
            }
        });
        // Once an adapter is attached, the tabs take their labels from its getPageTitle, MAP and
        // LIST.
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WorkshopFinderActivity.this.searchField.setText("");
            }
        });
        this.searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon and its layout are visible exactly while the field holds at least
                // one character.
                if (s.length() > 0) {
                    WorkshopFinderActivity.this.clearLayout.setVisibility(View.VISIBLE);
                    WorkshopFinderActivity.this.clearIcon.setVisibility(View.VISIBLE);
                } else {
                    WorkshopFinderActivity.this.clearLayout.setVisibility(View.GONE);
                    WorkshopFinderActivity.this.clearIcon.setVisibility(View.GONE);
                }
            }
        });
        this.gpsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the list has loaded there are no pages to centre on the location.
                if (!WorkshopFinderActivity.this.dataLoaded) {
                    return;
                }
                // Clearing the text here also fires the text watcher, which hides the clear
                // controls.
                WorkshopFinderActivity.this.searchField.setText("");
                WorkshopFinderActivity.this.gpsButton.setVisibility(View.GONE);
                // With GPS on, the last fix is read and a "detecting" snackbar shows.
                // WorkshopLocationRunnable then runs after 3 s.
                if (((LocationManager) WorkshopFinderActivity.this.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    WorkshopFinderActivity workshopFinderActivity = WorkshopFinderActivity.this;
                    try {
                        workshopFinderActivity.currentLocation = LocationService.lastLocation;
                        (workshopFinderActivity.detectingSnackbar = Snackbar.make(workshopFinderActivity.findViewById(android.R.id.content),
                                workshopFinderActivity.getString(R.string.detecting_location), Snackbar.LENGTH_LONG)).show();
                        new Handler().postDelayed(new WorkshopLocationRunnable(workshopFinderActivity), 3000L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // With no GPS provider, the stored fix is dropped both here and in
                // LocationService, the list page size goes back to 10, the stored tab is selected
                // again, and both fragments show every workshop before the message dialog appears.
                WorkshopFinderActivity.this.currentLocation = null;
                LocationService.lastLocation = null;
                WorkshopListFragment.pageSize = 10;
                if (WorkshopFinderActivity.this.selectedTab == 0) {
                    WorkshopFinderActivity.this.tabLayout.getTabAt(0).select();
                } else {
                    WorkshopFinderActivity.this.tabLayout.getTabAt(1).select();
                }
                ((NearbyMapFragment) WorkshopFinderActivity.this.viewPager.getAdapter().instantiateItem(WorkshopFinderActivity.this.viewPager, 0)).showAllPlaces();
                ((WorkshopListFragment) WorkshopFinderActivity.this.viewPager.getAdapter().instantiateItem(WorkshopFinderActivity.this.viewPager, 1)).loadPage();
                // The button is shown again straight away on this path, while the GPS path leaves
                // it hidden.
                WorkshopFinderActivity.this.gpsButton.setVisibility(View.VISIBLE);
                WorkshopFinderActivity activity = WorkshopFinderActivity.this;
                // The dialog cannot be cancelled and dismisses itself, and its only button runs
                // WorkshopDismissListener.
                AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                builder.title = activity.getString(R.string.message);
                builder.message = activity.getString(R.string.no_gps_content);
                builder.cancelable = false;
                builder.autoDismiss = true;
                String okText = activity.getString(R.string.ok);
                builder.positiveListener = new WorkshopDismissListener(activity);
                builder.positiveText = okText;
                builder.build().show();
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WorkshopFinderActivity.this.finish();
            }
        });
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The chosen tab is stored under two SecurePrefs keys and in selectedTab, and the
                // search text is cleared on every switch.
                if (tab.getPosition() == 0) {
                    SecurePrefs.putSecureString("workshop_ActiveTab", "0", WorkshopFinderActivity.this.getApplicationContext());
                    SecurePrefs.putSecureString("currentActiveTab", "0", WorkshopFinderActivity.this.getApplicationContext());
                    WorkshopFinderActivity.this.selectedTab = 0;
                    WorkshopFinderActivity.this.searchField.setText("");
                    return;
                }
                SecurePrefs.putSecureString("workshop_ActiveTab", "1", WorkshopFinderActivity.this.getApplicationContext());
                SecurePrefs.putSecureString("currentActiveTab", "1", WorkshopFinderActivity.this.getApplicationContext());
                WorkshopFinderActivity.this.selectedTab = 1;
                WorkshopFinderActivity.this.searchField.setText("");
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // This one listener serves both spinners, which are told apart by view id.
        if (adapterView.getId() == R.id.searchTypespinner) {
            String searchType = this.searchTypeKeys.get(position);
            this.selectedFilter = searchType;
            // Location mode suggests addresses and name mode suggests names; both need three typed
            // characters before suggestions appear.
            if (searchType.equals(getString(R.string.search_id_location))) {
                this.searchField.setText("");
                this.searchMode = "location";
                this.searchField.setHint(getString(R.string.ph_bf_autocomplete));
                SuggestionAdapter suggestionAdapter = new SuggestionAdapter(this, R.layout.autocompletelistview, this.workshopAddresses);
                this.searchField.setThreshold(3);
                this.searchField.setAdapter(suggestionAdapter);
            } else if (this.selectedFilter.equals(getString(R.string.search_id_name))) {
                this.searchField.setText("");
                this.searchMode = "name";
                this.searchField.setHint(getString(R.string.ph_workshopname_autocomplete));
                SuggestionAdapter suggestionAdapter = new SuggestionAdapter(this, R.layout.autocompletelistview, this.workshopNames);
                this.searchField.setThreshold(3);
                this.searchField.setAdapter(suggestionAdapter);
            }
        } else if (adapterView.getId() == R.id.repairerTypespinner) {
            try {
                // A new list is made on every repairer selection, so ListStore.workshops holds only
                // the matches for the current choice.
                ListStore.workshops = new ArrayList<>();
                this.selectedFilter = this.repairerTypeKeys.get(position);
                // The static flag tells whether all workshops are selected.
                allWorkshops = this.repairerTypeKeys.get(position).equals(getString(R.string.repairer_id_all_workshops));
                // Each known repairer key is passed on unchanged, and any other key, the
                // all-workshops key among them, falls back to the all-workshops key.
                if (this.repairerTypeKeys.get(position).equals(getString(R.string.repairer_id_windscreen_repairers))) {
                    loadSuggestions(getString(R.string.repairer_id_windscreen_repairers));
                } else if (this.repairerTypeKeys.get(position).equals(getString(R.string.repairer_id_panel_workshop))) {
                    loadSuggestions(getString(R.string.repairer_id_panel_workshop));
                } else if (this.repairerTypeKeys.get(position).equals(getString(R.string.repairer_id_tesla_workshop))) {
                    loadSuggestions(getString(R.string.repairer_id_tesla_workshop));
                } else {
                    loadSuggestions(getString(R.string.repairer_id_all_workshops));
                }
                // The array is read back through buildWorkshopsJson. LAT and LONG are parsed with
                // Double.valueOf, so a non-numeric value throws into the catch below, which skips
                // the remaining records and the map step.
                JSONArray workshopArray = new JSONObject(buildWorkshopsJson()).getJSONArray("workshops");
                // contains is used, not equals. A key that includes the all-workshops key takes
                // every record. Otherwise a record is kept when its REPAIRERTYPE text contains the
                // key, so a record whose type reads "A,B" is kept for key "B".
                if (this.repairerTypeKeys.get(position).contains(getString(R.string.repairer_id_all_workshops))) {
                    for (int i = 0; i < workshopArray.length(); i++) {
                        JSONObject record = workshopArray.getJSONObject(i);
                        ListP workshop = new ListP();
                        workshop.setName(record.getString("NAME"));
                        workshop.setAddress(record.getString("ADDRESS"));
                        workshop.setPhone(record.getString("PHONE"));
                        workshop.setLat(Double.valueOf(record.getString("LAT")));
                        workshop.setLon(Double.valueOf(record.getString("LONG")));
                        ListStore.workshops.add(workshop);
                    }
                } else {
                    for (int i = 0; i < workshopArray.length(); i++) {
                        JSONObject record = workshopArray.getJSONObject(i);
                        if (record.getString("REPAIRERTYPE").contains(this.repairerTypeKeys.get(position))) {
                            ListP workshop = new ListP();
                            workshop.setName(record.getString("NAME"));
                            workshop.setAddress(record.getString("ADDRESS"));
                            workshop.setPhone(record.getString("PHONE"));
                            workshop.setLat(Double.valueOf(record.getString("LAT")));
                            workshop.setLon(Double.valueOf(record.getString("LONG")));
                            ListStore.workshops.add(workshop);
                        }
                    }
                }
                // The map and filterHelper are touched only after data has arrived. filterHelper must be
                // non-null by then, or the exception is caught and printed.
                if (this.dataLoaded) {
                    ((NearbyMapFragment) this.viewPager.getAdapter().instantiateItem(this.viewPager, 0)).initMap(this, this.workshops);
                    this.filterHelper.onResult(this.repairerTypeKeys.get(position));
                    this.pagerAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home item finishes the activity just as the back image does; other items go
        // to the superclass.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Adds a map marker for every workshop whose field named fieldName contains the current search text.
     * The match is case-sensitive, and empty text matches every workshop.
     */
    public void filterWorkshops(String fieldName) {
        try {
            JSONArray workshopArray = new JSONObject(buildWorkshopsJson()).getJSONArray("workshops");
            String searchText = this.searchField.getText().toString();
            for (int i = 0; i < workshopArray.length(); i++) {
                JSONObject record = workshopArray.getJSONObject(i);
                // Each match calls addWorkshopMarker, which selects the map tab again and hands
                // that one place to showPlaceDetails. Three matches therefore make three calls, in
                // record order.
                if (record.getString(fieldName).contains(searchText)) {
                    String name = record.getString("NAME");
                    String address = record.getString("ADDRESS");
                    String phone = record.getString("PHONE");
                    addWorkshopMarker(Double.parseDouble(record.getString("LAT")), Double.parseDouble(record.getString("LONG")), name, address, phone);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refills workshopNames and workshopAddresses from workshops for one repairer type, then
     * rebinds the autocomplete for the current searchMode. Only the exact string "All Workshop"
     * takes every record. Any other value keeps the records whose REPAIRERTYPE contains it. If an
     * exception occurs, it is printed and the lists keep whatever was added up to that point.
     */
    public void loadSuggestions(String repairerType) {
        try {
            this.workshopNames.clear();
            this.workshopAddresses.clear();
            JSONArray workshopArray = new JSONObject(buildWorkshopsJson()).getJSONArray("workshops");
            int i = 0;
            if (repairerType.equals("All Workshop")) {
                while (i < workshopArray.length()) {
                    JSONObject record = workshopArray.getJSONObject(i);
                    this.workshopNames.add(record.getString("NAME"));
                    this.workshopAddresses.add(record.getString("ADDRESS"));
                    i++;
                }
            } else {
                while (i < workshopArray.length()) {
                    JSONObject record = workshopArray.getJSONObject(i);
                    if (record.getString("REPAIRERTYPE").contains(repairerType)) {
                        this.workshopNames.add(record.getString("NAME"));
                        this.workshopAddresses.add(record.getString("ADDRESS"));
                    }
                    i++;
                }
            }
            // The adapter is rebuilt because the lists were just refilled; if searchMode is
            // neither value, the field keeps its previous adapter.
            if (this.searchMode.equals("name")) {
                SuggestionAdapter suggestionAdapter = new SuggestionAdapter(this, R.layout.autocompletelistview, this.workshopNames);
                this.searchField.setThreshold(3);
                this.searchField.setAdapter(suggestionAdapter);
            } else if (this.searchMode.equals("location")) {
                SuggestionAdapter suggestionAdapter = new SuggestionAdapter(this, R.layout.autocompletelistview, this.workshopAddresses);
                this.searchField.setThreshold(3);
                this.searchField.setAdapter(suggestionAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wraps workshops as an object with one key, "workshops", and returns it as text. Callers
     * parse it back and take that key, so they see whatever array workshops holds at the time of
     * the call. It returns null if anything here throws.
     */
    public String buildWorkshopsJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("workshops", this.workshops);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the request as soon as it is constructed. retryRequest() resends with the same url and
     * params.
     */
    public class WorkshopDataCallback implements ResponseCallback, ApiResponseListener {
        public Context context;

        public String url;

        public JSONObject params;

        public WorkshopDataCallback(Context context, JSONObject params, String url) {
            this.context = context;
            this.url = url;
            this.params = params;
            // This object is passed to ApiRequestTask as the listener for its result, together
            // with the params and url kept for retryRequest.
            new ApiRequestTask(context, this, params, true, url).execute();
        }

        @Override
        public void retryRequest() {
            new ApiRequestTask(this.context, this, this.params, true, this.url).execute();
        }

        @Override
        public void onResult(boolean success, String result) {
            try {
                // A failed call either starts a token refresh when the result equals the auth
                // response code, or shows the result text itself as the message.
                if (success) {
                    JSONObject reply = new JSONObject(result);
                    // Only status R000 counts as success. The data field goes through
                    // AppUtils.decrypt before it is parsed.
                    if (reply.getString("status").equalsIgnoreCase("R000")) {
                        String decoded = AppUtils.decrypt(reply.getString("data"));
                        System.out.println("b ranchdata---" + decoded);
                        JSONArray workshopArray = new JSONObject(decoded).getJSONArray("workshops");
                        workshops = workshopArray;
                        // An empty array shows the no-record message and leaves dataLoaded false,
                        // but setupSpinners still runs below.
                        if (workshopArray.length() > 0) {
                            dataLoaded = true;
                            // The adapter is attached only here, and then the map fragment at
                            // position 0 is fetched from it and given the records.
                            viewPager.setAdapter(pagerAdapter);
                            ((NearbyMapFragment) viewPager.getAdapter().instantiateItem(viewPager, 0)).initMap(WorkshopFinderActivity.this, workshopArray);
                        } else {
                            GeoUtils.showMessage(this.context, this.context.getString(R.string.no_record_found));
                        }
                        WorkshopFinderActivity.this.setupSpinners();
                    } else {
                        GeoUtils.showMessage(this.context, this.context.getString(R.string.no_record_found));
                    }
                } else if (result.equalsIgnoreCase(WorkshopFinderActivity.this.getResources().getString(R.string.authresponsecode))) {
                    // Token expired: request a new one, which calls back into this listener
                    String refreshUrl = this.context.getString(R.string.oauthexpire) + SecurePrefs.getSecureString("refresh_token", this.context);
                    // The refresh URL is the oauthexpire string followed directly by the stored
                    // refresh token, with no separator added.
                    new app.remote.TokenRefresher(this.context, refreshUrl, this);
                } else {
                    GeoUtils.showMessage(this.context, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                AppUtils.dismissProgress();
            }
            // The progress indicator is dismissed on every path, and twice when an exception was
            // caught.
            AppUtils.dismissProgress();
        }

        @Override
        public void onAuthFailed() {
            // Shows only the auth-failure message; no request is sent again.
            GeoUtils.showMessage(this.context, WorkshopFinderActivity.this.getResources().getString(R.string.authresponsemesg));
        }
    }


    /**
     * Runs from onResult after a reply with status R000. It fills the key and label lists in
     * matching order so that a spinner position indexes both, attaches this activity as the
     * listener for both spinners, wires the autocomplete pick handler and loads suggestions for
     * the repairer label shown at that moment.
     */
    public void setupSpinners() {
        this.searchTypeKeys.add(getString(R.string.search_id_location));
        this.searchTypeKeys.add(getString(R.string.search_id_name));
        ArrayList searchTypeLabels = new ArrayList();
        searchTypeLabels.add(getString(R.string.searchlbl_location));
        searchTypeLabels.add(getString(R.string.searchlbl_name));
        ArrayAdapter searchTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, searchTypeLabels);
        searchTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.searchTypeSpinner.setAdapter(searchTypeAdapter);
        this.searchTypeSpinner.setOnItemSelectedListener(this);
        this.repairerTypeKeys.add(getString(R.string.repairer_id_all_workshops));
        this.repairerTypeKeys.add(getString(R.string.repairer_id_panel_workshop));
        this.repairerTypeKeys.add(getString(R.string.repairer_id_windscreen_repairers));
        this.repairerTypeKeys.add(getString(R.string.repairer_id_tesla_workshop));
        ArrayList repairerTypeLabels = new ArrayList();
        repairerTypeLabels.add(getString(R.string.repairer_lbl_all_workshops));
        repairerTypeLabels.add(getString(R.string.repairer_lbl_panel_workshop));
        repairerTypeLabels.add(getString(R.string.repairer_lbl_windscreen_repairers));
        repairerTypeLabels.add(getString(R.string.repairer_lbl_tesla_workshop));
        ArrayAdapter repairerTypeAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, repairerTypeLabels);
        repairerTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.repairerTypeSpinner.setAdapter(repairerTypeAdapter);
        this.repairerTypeSpinner.setOnItemSelectedListener(this);
        this.searchField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Picking the no_record placeholder clears the text. Any other pick filters
                // markers by NAME or ADDRESS according to searchMode, and nothing happens when
                // searchMode is neither.
                if (!((String) adapterView.getItemAtPosition(position)).equals(WorkshopFinderActivity.this.hostContext.getResources().getString(R.string.no_record))) {
                    // Moves the cursor to the start of the picked text.
                    WorkshopFinderActivity.this.searchField.setSelection(0);
                    if (WorkshopFinderActivity.this.searchMode.equals("name")) {
                        WorkshopFinderActivity.this.filterWorkshops("NAME");
                        return;
                    } else {
                        if (WorkshopFinderActivity.this.searchMode.equals("location")) {
                            WorkshopFinderActivity.this.filterWorkshops("ADDRESS");
                            return;
                        }
                        return;
                    }
                }
                WorkshopFinderActivity.this.searchField.setText("");
            }
        });
        // Each shown label maps to a literal REPAIRERTYPE string. The windscreen label, for
        // example, loads records whose type contains "Specialist WS Repairer". A label matching
        // none of the four leaves the suggestion lists untouched.
        String selectedLabel = this.repairerTypeSpinner.getSelectedItem().toString();
        if (selectedLabel.equals(getString(R.string.repairer_lbl_all_workshops))) {
            loadSuggestions("All Workshop");
        } else if (selectedLabel.equals(getString(R.string.repairer_lbl_windscreen_repairers))) {
            loadSuggestions("Specialist WS Repairer");
        } else if (selectedLabel.equals(getString(R.string.repairer_lbl_panel_workshop))) {
            loadSuggestions("Panel Workshop");
        } else if (selectedLabel.equals(getString(R.string.repairer_lbl_tesla_workshop))) {
            loadSuggestions("EV Authorised Workshop");
        }
    }

    /**
     * lat and lon are the latitude and longitude that filterWorkshops passes in. hasLocation is
     * false when no current fix is held.
     */
    public void addWorkshopMarker(double lat, double lon, String name, String address, String phone) {
        // Without a tab layout nothing happens. Otherwise the map tab is selected first, and then
        // the fragment at position 0 shows the place.
        if (this.tabLayout != null) {
            boolean hasLocation = true;
            if (this.currentLocation == null) {
                hasLocation = false;
            }
            this.tabLayout.getTabAt(0).select();
            ((NearbyMapFragment) this.viewPager.getAdapter().instantiateItem(this.viewPager, 0)).showPlaceDetails(lat, lon, name, address, phone, hasLocation);
        }
    }

    /**
     * Supplies the two pages actually shown: position 0 is a new NearbyMapFragment and position 1
     * a WorkshopListFragment. The plain Fragment is returned only for other positions, which
     * getCount rules out.
     */
    public class WorkshopPagerAdapter extends FragmentPagerAdapter {

        public WorkshopPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new Fragment();
            if (position == 0) {
                return new NearbyMapFragment();
            }
            if (position == 1) {
                // The list fragment gets the array that workshops refers to when this page is
                // created; a later reassignment of workshops does not reach a fragment built
                // earlier.
                return new WorkshopListFragment(workshops);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // These titles become the tab labels through setupWithViewPager.
            return position == 0 ? "MAP" : "LIST";
        }
    }
}
