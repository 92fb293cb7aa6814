/*
 * Shows branches as markers on a Google map, with a bottom panel for the selected branch whose
 * buttons dial its number or open directions. initMap stores the array and requests the map. With
 * the GPS provider off it draws the branches in input order through loadBranches and
 * addBranchMarkers; otherwise it posts LocationFetchTask, which sorts them by distance through
 * sortBranchesByDistance or falls back to loadBranches. Both drawing paths clear the map and tag
 * each marker with its list index, and the click listener set in onMapReady reads that tag against
 * whichever list is filled. showBranchDetails passes each selection through SecurePrefs into the
 * branch* fields that the buttons read.
 */
package com.quamelor.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amgeneral.amassurance.R;
import com.google.gson.Gson;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.quamelor.Data.InfoWindowData;
import com.quamelor.Data.ListDistance;
import com.quamelor.Data.ListP;
import com.quamelor.onetouchUAT.WorkshopFinderActivity;
import com.quamelor.util.LocationService;
import com.quamelor.util.MapWrapperLayout;

import app.velrivio.PhoneLinkAdapter;
import app.util.GeoUtils;
import app.util.SecurePrefs;
import app.util.TripDatabaseHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the branches held in `jsonBranches` as map markers, with a bottom panel for the selected
 * branch. Marker tags are indexes: into `branches` when markers come from addBranchMarkers, into
 * `sortedBranches` when they come from sortBranchesByDistance.
 */
public class BranchMapFragment extends Fragment implements OnMapReadyCallback, View.OnTouchListener, OnMapsSdkInitializedCallback {
    /**
     * Assigned only by initMap. Every rebuild of `branches` or `sortedBranches` parses it again
     * through buildBranchesJson.
     */
    public JSONArray jsonBranches = new JSONArray();
    /**
     * Written by LocationFetchTask before sorting, and overwritten by the directions button from
     * LocationService.lastLocation.
     */
    public double userLat, userLon;
    /**
     * Holds the most recent tagged branch marker added by addBranchMarkers or
     * sortBranchesByDistance.
     */
    public Marker marker;
    public MapWrapperLayout mapWrapperLayout;
    public GoogleMap googleMap;
    public List<ListP> branches=new ArrayList<>();
    public List<ListDistance> sortedBranches=new ArrayList<>();
    public View rootView;
    /**
     * Position of the last blue selection marker, written by showBranchDetails. The click handler
     * reads markerLat == 0 as no earlier selection, so nothing is repainted red until a branch has
     * been picked.
     */
    public double markerLat=0,markerLon=0;
    public LinearLayout linLayBottom,recLay;
    public TextView tvName, tvAddress, tvPhone;
    public Button btnCall, btnGetDirection;
    /**
     * Horizontal list of phone numbers, shown in place of tvPhone when a branch has several
     * comma-separated numbers.
     */
    public RecyclerView listView;

    /**
     * Child map fragment found in onViewCreated. initMap calls getMapAsync on it, so initMap must
     * run after onViewCreated.
     */
    public SupportMapFragment mapFragment;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        FragmentActivity activity = getActivity();
        new TripDatabaseHelper(activity);

        //info window layouts
        linLayBottom=(LinearLayout) rootView.findViewById(R.id.linLayBottom);
        recLay=(LinearLayout) rootView.findViewById(R.id.recLay);

        tvName = (TextView)rootView.findViewById(R.id.tv_name);
        tvAddress = (TextView)rootView.findViewById(R.id.tv_address);
        tvPhone = (TextView)rootView.findViewById(R.id.tv_phone);

        btnCall= (Button)rootView.findViewById(R.id.btnCall);
        btnGetDirection= (Button)rootView.findViewById(R.id.btnGetDirection);

        // Stays hidden until showBranchDetails fills it.
        linLayBottom.setVisibility(View.GONE);
        listView=(RecyclerView)rootView.findViewById(R.id.listView);
        // reverseLayout true places item 0 at the far end; showBranchDetails reverses the phone
        // list to match this.
        listView.setLayoutManager(new LinearLayoutManager(BranchMapFragment.this.getActivity(),
                RecyclerView.HORIZONTAL,true));
        // `jsonBranches` is still empty here because initMap has not run yet. This pass only clears
        // `branches` and hides the panel.
        loadBranches();
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without CALL_PHONE, this tap only requests the permission under request code 100
                // and does not dial.
                if(ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(getActivity(),
                            new String[]{Manifest.permission.CALL_PHONE},
                            100);
                }else{
                    String phoneNumber;
                    // dial only the first number when several are listed
                    if (branchPhone.contains(",")){
                        // For "111,222", indexOf returns 3 and substring(0,3) gives "111".
                        phoneNumber=branchPhone.substring(0,branchPhone.indexOf(","));
                    }else{
                        phoneNumber=branchPhone;
                    }

                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" +phoneNumber));
                    startActivity(intent);
                }
            }
        });

        btnGetDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Shared static fix. initMap sets it to null when the GPS provider is off,
                    // which sends this click to the text start point below.
                    Location lastLocation = LocationService.lastLocation;

                    String url;
                    if(lastLocation!=null ){
                        userLat = lastLocation.getLatitude();
                        userLon = lastLocation.getLongitude();
                        // Coordinates use Java's default double text, e.g. saddr=25.2,55.27.
                        // branchLat and branchLon are the strings stored by showBranchDetails.
                        url = "https://maps.google.com/maps?saddr=" + userLat + "," +userLon
                                + "&daddr=" + branchLat + "," + branchLon;
                    }else {
                        url = "https://maps.google.com/maps?saddr=" +"Your+location" +"&daddr=" + branchLat + "," + branchLon;
                    }

                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }catch (Exception ee){
                    ee.printStackTrace();
                }

            }
        });

        return rootView;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // Only logs which renderer initMap's request produced. The switch has no default, so any
        // other value is ignored.
        switch (renderer) {
            case LATEST:
                Log.d("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Rebuilds `branches` from `jsonBranches` in input order, then redraws the markers. Each entry needs
     * NAME, ADDRESS, PHONE, LAT and LONG. A missing key stops the loop and skips addBranchMarkers.
     * A non-numeric LAT or LONG throws NumberFormatException, which this catch does not handle.
     */
    public void loadBranches(){
        try{
            // Hides the panel first so it does not show a selection from the old list.
            linLayBottom.setVisibility(View.GONE);
            branches.clear();
            // The markers drawn from `branches` are tagged with indexes into it.
            sortedBranches.clear();
            // Parses the wrapper text from buildBranchesJson and reads the array back under
            // "branches".
            JSONObject js = new JSONObject(buildBranchesJson());
            JSONArray jsonArray = js.getJSONArray("branches");
            int count = jsonArray.length();

            for (int j = 0; j < count; j++) {
                JSONObject obj = jsonArray.getJSONObject(j);
                ListP branch=new ListP();
                branch.setName(obj.getString("NAME"));
                branch.setAddress(obj.getString("ADDRESS"));
                branch.setPhone(obj.getString("PHONE"));
                // getString also returns a number's text form, so LAT and LONG may be JSON numbers
                // or strings; "25.2" and 25.2 both give 25.2.
                branch.setLat(Double.valueOf(obj.getString("LAT")));
                branch.setLon(Double.valueOf(obj.getString("LONG")));

                branches.add(branch);
            }
            addBranchMarkers();
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void initMap(Context context, JSONArray jsonBranches){
        // Stores the caller's array object itself, so later parses see any change the caller makes
        // to it.
        this.jsonBranches=jsonBranches;
        try {
            // Asks for the latest renderer. onMapsSdkInitialized is called back with the one
            // actually chosen, and any exception here is only printed.
            MapsInitializer.initialize(context, MapsInitializer.Renderer.LATEST, this);
        }catch (Exception ee){
            ee.printStackTrace();
        }

        // A second map request after the one in onViewCreated. Each call delivers its own
        // onMapReady, which registers the click listener again.
        mapFragment.getMapAsync(BranchMapFragment.this);

        // Needs an attached activity. Only the GPS provider is checked, not the network provider.
        final LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        //to check whether location is enabled or not
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // With no fix, marker clicks index `branches` and directions fall back to the text start
            // point, matching the unsorted markers drawn below.
            LocationService.lastLocation=null;
            // The static WorkshopFinderActivity.allWorkshops flag decides whether the no-GPS
            // message appears; the unsorted load runs either way.
            if(WorkshopFinderActivity.allWorkshops) {
                GeoUtils.showMessage(getActivity(), getString(R.string.no_gps_content));
            }
            loadBranches();
        }else {
            // Posts to the calling thread's Looper after 500 ms. The task reads a location and
            // then sorts by distance, which needs onMapReady to have set googleMap by then, or
            // falls back to loadBranches.
            new Handler().postDelayed(new LocationFetchTask(this), 500);
        }
    }

    /**
     * Wraps `jsonBranches` under "branches". Returns null if building fails.
     */
    public String buildBranchesJson() {
        String json = null;
        try {
            new Gson();

            JSONObject js = new JSONObject();
            // The same JSONArray object is wrapped, so toString serialises its current contents,
            // e.g. {"branches":[{...}]}.
            js.put("branches", jsonBranches);
            json = js.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }


    /**
     * Rebuilds `sortedBranches` with a distance string per branch. "#.##" drops trailing zeros: 3.14159 km
     * gives "3.14" and 2.0 gives "2". The map must already be ready, because it is cleared before
     * any marker is added.
     */
    public void sortBranchesByDistance( double userLat,double userLon){
        // Cleared first. A JSON failure part-way leaves only the entries read before it, skips the
        // sort and keeps the old markers on the map.
        sortedBranches.clear();
        try {
            JSONObject js = new JSONObject(buildBranchesJson());
            JSONArray jsonArray = js.getJSONArray("branches");
            final int count = jsonArray.length();
            for (int j = 0; j < count; j++) {
                JSONObject obj = jsonArray.getJSONObject(j);
                ListDistance branch =new ListDistance();
                branch.setName(obj.getString("NAME"));
                branch.setAddress(obj.getString("ADDRESS"));
                branch.setPhone(obj.getString("PHONE"));
                Double lat=Double.valueOf(obj.getString("LAT"));
                branch.setLat(lat);
                Double lon=Double.valueOf(obj.getString("LONG"));
                branch.setLon(lon);

                // The distance is computed from the raw coordinates; only the stored text is
                // rounded.
                double distance=GeoUtils.distanceKm(userLat, userLon, lat, lon);
                // Rounding is half-even, so 2.345 gives "2.34".
                DecimalFormat df = new DecimalFormat("#.##");
                String formattedDistance=df.format(distance);
                branch.setDistance(formattedDistance);

                sortedBranches.add(branch);
            }
            // sorting the distance
            Collections.sort(sortedBranches);
            // Removes every marker, including earlier red and blue selection markers, before the
            // sorted set is drawn.
            googleMap.clear();
            // add markers in sorted order and show details of the nearest branch
            for (int position = 0; position < sortedBranches.size(); position++) {
                if (googleMap != null) {
                    MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(sortedBranches.get(position).getLat(), sortedBranches.get(position).getLon()));

                    InfoWindowData infoWindowData = new InfoWindowData();
                    infoWindowData.setLat(sortedBranches.get(position).getLat());
                    infoWindowData.setLon(sortedBranches.get(position).getLon());
                    infoWindowData.setPhone(sortedBranches.get(position).getPhone());

                    marker = googleMap.addMarker(markerOptions);
                    marker.setTag(infoWindowData);
                    // A second setTag replaces the first. The click handler casts the tag to int
                    // and uses it to index `sortedBranches`.
                    marker.setTag(position);
                }
                // default branch information fetching
                if (position == 0) {
                    // If SecurePrefs still holds a previous selection, this also adds a red marker
                    // there after the clear above. It runs before the camera move below, so
                    // showBranchDetails' offset animation is followed at once by one centred on
                    // the branch itself.
                    showBranchDetails(sortedBranches.get(position).getLat(), sortedBranches.get(position).getLon(), sortedBranches.get(position).getName(), sortedBranches.get(position).getAddress(), sortedBranches.get(position).getPhone(), false);
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(sortedBranches.get(position).getLat(), sortedBranches.get(position).getLon()))      // Sets the center of the map
                            .zoom(12)                   // Sets the zoom
                            .build();                   // Creates a CameraPosition from the builder
                    // Zoom 12, animated over 2000 ms. An empty list skips this and leaves the
                    // cleared map where it was.
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Repaints the previous selection red, stores the new selection in SecurePrefs, and fills the
     * panel from the stored values. It then adds a blue marker and records it as the previous
     * selection. Every call shown passes hidePanel=false.
     */
    public void showBranchDetails(double lat, double lon, String name, String address, String phone, boolean hidePanel) {
        if (hidePanel) {
            linLayBottom.setVisibility(View.GONE);
        }
        // p_iLat_branch and p_iLan_branch hold the previous selection, written at the end of this
        // method. An empty value means no earlier selection.
        if (SecurePrefs.getSecureString("p_iLat_branch", this.getActivity()).length() > 0) {

            double fromLat = Double.parseDouble(SecurePrefs.getSecureString("p_iLat_branch", this.getActivity()));
            double fromLng = Double.parseDouble(SecurePrefs.getSecureString("p_iLan_branch", this.getActivity()));
            // The earlier blue marker stays in place, and this red one is added at the same spot.
            // Like the blue one, it carries no tag, so a click on it is resolved by position.
            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(fromLat, fromLng)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            googleMap.addMarker(markerOptions);
        }

        // The values go through SecurePrefs and are read back below, so the branch* fields hold
        // the stored text; lat 25.2 is stored and read as "25.2".
        SecurePrefs.putSecureString("s_iLat", String.valueOf(lat), this.getActivity());
        SecurePrefs.putSecureString("s_iLan", String.valueOf(lon), this.getActivity());
        SecurePrefs.putSecureString("s_iName", name, this.getActivity());
        SecurePrefs.putSecureString("s_iAddress", address, this.getActivity());
        SecurePrefs.putSecureString("s_iPhone", phone, this.getActivity());

        try {
            //read back the stored branch details
            branchLat = SecurePrefs.getSecureString("s_iLat", this.getActivity());
            branchLon = SecurePrefs.getSecureString("s_iLan", this.getActivity());
            branchName = SecurePrefs.getSecureString("s_iName", this.getActivity());
            branchPhone = SecurePrefs.getSecureString("s_iPhone", this.getActivity());
            branchAddress = SecurePrefs.getSecureString("s_iAddress", this.getActivity());

            // split the multiple phone number if exists
            if (branchPhone.contains(",")){
                tvPhone.setVisibility(View.GONE);
                recLay.setVisibility(View.VISIBLE);

                List phones;
                String [] parts = branchPhone.split(",");
                phones = new ArrayList(Arrays.asList(parts));
                // With the list's reverseLayout, this reversal restores input order on screen.
                // "a,b,c" becomes [c,b,a]; item 0 (c) goes to the far end, so a, b, c read left to
                // right in a left-to-right layout.
                Collections.reverse(phones);
                PhoneLinkAdapter adapter=new PhoneLinkAdapter(getActivity(),phones);
                listView.setAdapter(adapter);

            }else{
                tvPhone.setVisibility(View.VISIBLE);
                recLay.setVisibility(View.GONE);
                tvPhone.setText(branchPhone);
            }
            tvName.setText(branchName);
            tvAddress.setText(branchAddress);

            // The panel is shown only if every step above succeeded. An exception leaves it as it
            // was, but the marker and camera steps below still run.
            linLayBottom.setVisibility(View.VISIBLE);
            Animation bottomUp = AnimationUtils.loadAnimation(this.getContext(),R.anim.bottom_up);
            linLayBottom.startAnimation(bottomUp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no map yet, the selection is not recorded in markerLat or p_i*, so a later call
        // will not repaint it red.
        if (this.googleMap != null) {
            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(lat, lon)).title(name).snippet(address).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
            googleMap.addMarker(markerOptions);

            // Read by the marker click handler, which repaints this spot red on the next click.
            markerLat=markerOptions.getPosition().latitude;
            markerLon=markerOptions.getPosition().longitude;
            SecurePrefs.putSecureString("p_iLat_branch", String.valueOf(lat), this.getActivity());
            SecurePrefs.putSecureString("p_iLan_branch", String.valueOf(lon), this.getActivity());

            // The target sits 0.04° south and 0.001° west of the branch, so at bearing 0 the
            // branch appears above the centre; (25.20, 55.27) gives (25.16, 55.269).
            LatLng newLatLng = new LatLng(lat - 0.04, lon - 0.001);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(newLatLng)      // Sets the center of the map
                    .zoom(12)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
            googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);

            // Closes the soft keyboard for the fragment's window. This needs an attached activity.
            InputMethodManager inputManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(rootView.getWindowToken(),
                    InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * Adds markers in `branches` order, tagging each with its index. The camera centres at zoom 4 on
     * the middle entry: size 5 gives index 2, size 4 gives index 2, and an empty list leaves the
     * camera where it is.
     */
    public void addBranchMarkers() {
        // Clearing first also removes old red and blue selection markers.
        if (this.googleMap != null) {
            googleMap.clear();
        }
        // The loop adds markers without checking googleMap, so onMapReady must have run first. A
        // null map throws on the first addMarker, and the catch ends the pass.
        try {
            List<ListP> branches = this.branches;
            for (int i = 0; i < branches.size(); i++) {
                ListP branch = branches.get(i);
                // The text round trip gives back the same double, because Double.valueOf parses
                // Double.toString output exactly.
                String latText = branch.getLat() + "";
                String lonText = branch.getLon() + "";

                String phone=branch.getPhone();
                String name=branch.getName();
                String address=branch.getAddress();

                Double lat = Double.valueOf(latText);
                Double lon = Double.valueOf(lonText);
                MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(lat, lon));

                InfoWindowData infoWindowData = new InfoWindowData();
                infoWindowData.setLat(lat);
                infoWindowData.setLon(lon);
                infoWindowData.setPhone(phone);

                marker = googleMap.addMarker(markerOptions);
                marker.setTag(infoWindowData);
                // Replaces the InfoWindowData tag set just above. The click handler reads this int
                // as an index into `branches`.
                marker.setTag(i);

                if (i == branches.size() / 2) {
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(lat, lon))      // Sets the center of the map
                            .zoom(4)                   // Sets the zoom
                            .build();                   // Creates a CameraPosition from the builder
                    googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The selected branch as read back from SecurePrefs in showBranchDetails. These stay null
     * until the first selection and are read by the call and directions buttons.
     */
    public String branchLat,branchLon, branchName,branchPhone,branchAddress;
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map lives in a child fragment with id mapView. getMapAsync calls back later on the
        // main thread, after the next line has set mapWrapperLayout for onMapReady.
        mapFragment =(SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.mapView);
        mapFragment.getMapAsync(this);
        mapWrapperLayout = (MapWrapperLayout)rootView.findViewById(R.id.map_relative_layout);

        // Any touch that reaches the panel itself goes to onTouch, which hides the panel.
        linLayBottom.setOnTouchListener(this);
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
         /* Setup Google Map */
        this.googleMap = googleMap;

        this.googleMap.getUiSettings().setMapToolbarEnabled(false);

        this.googleMap.getUiSettings().setZoomControlsEnabled(true);

        // With neither location permission granted, this returns before the click listener is set.
        // Marker clicks then get the map's default handling, and no panel opens.
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        MapWrapperLayout wrapperLayout = this.mapWrapperLayout;
        // Throws NullPointerException if onViewCreated has not set mapWrapperLayout, which also
        // skips the listener below.
        Objects.requireNonNull(wrapperLayout);
        // OnClick Listeners

        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                try {
                    // After a successful sort, `sortedBranches` is filled and the markers carry
                    // indexes into it; loadBranches clears it before drawing from `branches`.
                    if(!sortedBranches.isEmpty()){
                        if (markerLat!=0){//update if previous marker exist
                            MarkerOptions initialMarker = new MarkerOptions().position(new LatLng(markerLat, markerLon)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                            googleMap.addMarker(initialMarker);
                        }
                        // The tag is the index written when the marker was added, into `sortedBranches`
                        // while the markers are drawn sorted.
                        // The selection markers drawn on top carry no tag; they are found by place.
                        int position = marker.getTag() != null ? (int) marker.getTag() : ListP.indexOf(sortedBranches, marker.getPosition().latitude, marker.getPosition().longitude);
                        showBranchDetails(sortedBranches.get(position).getLat(), sortedBranches.get(position).getLon(), sortedBranches.get(position).getName(), sortedBranches.get(position).getAddress(), sortedBranches.get(position).getPhone(), false);
                    }else{
                        if (markerLat!=0){//update if previous marker exist
                            MarkerOptions initialMarker = new MarkerOptions().position(new LatLng(markerLat, markerLon)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                            googleMap.addMarker(initialMarker);
                        }
                        // The same lookup against `branches` when no sorted list exists, e.g. with
                        // GPS off or no last known location.
                        int position = marker.getTag() != null ? (int) marker.getTag() : ListP.indexOf(branches, marker.getPosition().latitude, marker.getPosition().longitude);
                        showBranchDetails(branches.get(position).getLat(), branches.get(position).getLon(), branches.get(position).getName(), branches.get(position).getAddress(), branches.get(position).getPhone(), false);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
                // Returning true consumes the click, so the map neither opens an info window nor
                // moves the camera itself; showBranchDetails does the camera move.
                return true;
            }
        });

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the panel on the first ACTION_DOWN. Returning true also consumes the rest of that
        // gesture on the panel.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Animation bottomDown = AnimationUtils.loadAnimation(this.getContext(),R.anim.bottom_down);
            linLayBottom.startAnimation(bottomDown);
            linLayBottom.setVisibility(View.GONE);
        }
        return true;

    }

}
