/*
 * Draws EV charging stations from ListStore.evStations on a Google map and shows one station's
 * details in a bottom panel. onCreateView wires the panel, asks for the map asynchronously and
 * reads a last known location; onMapReady keeps the map and installs the marker click handler;
 * initMap then draws either every station or the stations sorted by distance. showStation is the
 * single path that opens the panel: it writes the selection to SecurePrefs under s_ and p_ keys
 * and reads it back into the fields the call and directions buttons use. The drawing methods need
 * map, so onMapReady must have run first.
 */
package com.quamelor.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amgeneral.amassurance.R;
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
import com.quamelor.onetouchUAT.EV_Charging_filter;
import com.quamelor.util.LocationService;
import com.quamelor.util.MapWrapperLayout;
import app.velrivio.PhoneLinkAdapter;
import app.util.GeoUtils;
import app.util.ListStore;
import app.util.LocationHelper;
import app.util.SecurePrefs;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;

/**
 * Shows the stations from ListStore.evStations as flag markers. Tapping a marker opens the bottom
 * details panel, which has call and directions buttons. The fragment also listens for touches on
 * that panel and for the Maps SDK renderer choice.
 */
public class EvChargingMapFragment extends Fragment
        implements OnMapReadyCallback, View.OnTouchListener, OnMapsSdkInitializedCallback {

    // ─── Map & View Fields ─────────────────────────────────────────
    public GoogleMap map;
    /**
     * Child fragment found in the layout; onCreateView and initMap both ask it for the map.
     */
    public SupportMapFragment mapFragment;
    public MapWrapperLayout mapWrapper;
    /**
     * Reassigned for each marker the drawing loops add, so it ends up holding the last drawn
     * marker, not the selected one.
     */
    public Marker selectedMarker;
    /**
     * Its window token is what showStation uses to close the keyboard.
     */
    public View rootView;

    // Details panel
    public LinearLayout bottomLayout;
    /**
     * Shown instead of phoneView when the station lists several comma-separated numbers.
     */
    public LinearLayout listContainer;
    public TextView nameView, addressView, phoneView;
    public Button callButton, directionButton;
    /**
     * Horizontal, reverse-layout list of phone numbers inside listContainer.
     */
    public RecyclerView listView;

    // Location & state
    public double currentLat, currentLon;
    /**
     * Set by onCreateView from the last known location; initMap reads it to choose between all
     * stations and the nearby view.
     */
    public boolean locationAvailable;
    /**
     * Latitude 0.0 means no station has been selected yet; onMarkerClick tests markerLat against
     * 0.0 before re-adding the previous flag.
     */
    public double markerLat = 0.0, markerLon = 0.0;
    /**
     * Rebuilt on every showNearbyMarkers call. When a last location exists, marker tags are
     * indexes into this list.
     */
    public List<ListDistance> distanceList = new ArrayList<>();

    // Selected station details
    public String stationPhone;
    /**
     * Filled by showStation from the values it has just stored; the call button reads
     * stationPhone.
     */
    public String stationName;
    public String stationAddress;
    /**
     * Kept as stored text and put straight into the directions URL.
     */
    public String destLat, destLon;

    /**
     * Fragments need a public no-argument constructor so the platform can recreate them.
     */
    public EvChargingMapFragment() {
        new JSONArray();
    }

    /**
     * Initialises the map and shows the nearby stations when a location is known, otherwise all of them.
     */
    public void initMap(Context ctx, JSONArray array) {
        // A failure to initialise is only printed, and the map request below still goes ahead.
        try {
            // Asks for the latest renderer; onMapsSdkInitialized reports which one was actually
            // granted.
            MapsInitializer.initialize(ctx, MapsInitializer.Renderer.LATEST, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // onMapReady runs again for this request, installing the marker handler if a location
        // permission is now held.
        mapFragment.getMapAsync(this);

        // getActivity() must be non-null here, so initMap works only while the fragment is
        // attached.
        LocationManager lm = (LocationManager)
                getActivity().getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the shared last location is cleared. onMarkerClick and the directions
        // button then take their no-location paths, and marker tags index ListStore.evStations.
        boolean gpsOn = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!gpsOn) {
            LocationService.lastLocation = null;
            // The no-GPS message only shows when EV_Charging_filter.isAllEvs is set; the markers
            // are drawn either way.
            if (EV_Charging_filter.isAllEvs) {
                GeoUtils.showMessage(getActivity(), getString(R.string.no_gps_content));
            }
            showAllMarkers();
        } else if (!locationAvailable) {
            showAllMarkers();
        } else {
            // Uses the coordinates onCreateView read, not a fresh fix.
            showNearbyMarkers(currentLat, currentLon);
        }
    }
    /**
     * Shows station markers sorted by distance from the given point and selects the nearest.
     */
    public void showNearbyMarkers(double originLat, double originLon) {
        // Any exception, for example from a map that is still null, stops the drawing and is only
        // printed.
        try {
            // Cleared first so repeated calls don't stack old entries.
            distanceList.clear();
            // Size is read once; the list must not change while the loop runs.
            int size = ListStore.evStations.size();

            for (int i = 0; i < size; i++) {
                // Each station is copied into a new ListDistance, so sorting never reorders
                // ListStore.evStations and the tags set below index distanceList only.
                ListDistance station = new ListDistance();
                station.setName(ListStore.evStations.get(i).getName());
                station.setAddress(ListStore.evStations.get(i).getAddress());
                station.setPhone(ListStore.evStations.get(i).getPhone());
                Double lat = ListStore.evStations.get(i).getLat();
                station.setLat(lat);
                Double lon = ListStore.evStations.get(i).getLon();
                station.setLon(lon);
                // Distance from the origin as GeoUtils.distanceKm returns it; a null lat or lon
                // fails on unboxing and the catch stops the whole loop.
                double distance = GeoUtils.distanceKm(originLat, originLon, lat, lon);
                // At most two decimals with trailing zeros dropped, e.g. 3.14159 km gives "3.14"
                // and 2.50 gives "2.5". The sort order comes from ListDistance's own compareTo.
                station.setDistance(new DecimalFormat("#.##").format(distance));
                distanceList.add(station);
            }
            // Sort by distance
            Collections.sort(distanceList);
            // Removes every marker, including the extra flags showStation adds, before redrawing.
            map.clear();
            for (int i = 0; i < distanceList.size(); i++) {
                // Checked per marker; with no map, no marker is drawn.
                if (map != null) {
                     selectedMarker = map.addMarker(
                            new MarkerOptions()
                                    .position(new LatLng(
                                            distanceList.get(i).getLat(),
                                            distanceList.get(i).getLon()))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag)));

                    InfoWindowData info = new InfoWindowData();
                    info.setLat(distanceList.get(i).getLat());
                    info.setLon(distanceList.get(i).getLon());
                    info.setPhone(distanceList.get(i).getPhone());
                    selectedMarker.setTag(info);
                    // This replaces the InfoWindowData tag, so each marker ends up tagged with its
                    // Integer index into distanceList, which onMarkerClick casts back.
                    selectedMarker.setTag(i);
                }
                // After sorting, index 0 is the first entry; its details open without any tap.
                if (i == 0) {
                    // default show first nearest
                    showStation(
                            distanceList.get(i).getLat(),
                            distanceList.get(i).getLon(),
                            distanceList.get(i).getName(),
                            distanceList.get(i).getAddress(),
                            distanceList.get(i).getPhone(),
                            false);
                    // This animation starts after showStation's offset one, so the final camera
                    // centre is the marker itself at zoom 12.
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(
                                    distanceList.get(i).getLat(),
                                    distanceList.get(i).getLon()))
                            .zoom(12f).build();

                    // 2000 is the animation length in milliseconds, and the null callback means
                    // nothing runs when it ends.
                    map.animateCamera(
                            CameraUpdateFactory.newCameraPosition(cameraPosition),
                            2000,
                            null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows details panel for the selected station and centers camera.
     */
    public void showStation(
            double lat, double lon,
            String name, String address,
            String phone,
            boolean hidePanel) {

        // Every caller shown passes false, so the panel is not hidden here in those cases.
        if (hidePanel) bottomLayout.setVisibility(View.GONE);

        // Re-add the marker of the previously selected station
        String storedLat = SecurePrefs.getSecureString("p_iLat", getActivity());
        // p_iLat and p_iLan hold the previous selection, written further down in this method. An
        // empty value means none, and then no extra flag is added. Both must hold numeric text, as
        // parseDouble throws otherwise.
        if (storedLat.length() > 0) {
            // The re-added flag has no tag, so a tap on it is resolved by ListP.indexOf in
            // onMarkerClick.
            double previousLat = Double.parseDouble(storedLat);
            double previousLon = Double.parseDouble(SecurePrefs.getSecureString("p_iLan", getActivity()));
            map.addMarker(
                    new MarkerOptions()
                            .position(new LatLng(previousLat, previousLon))
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag)));
        }

        // Store selected and also preferences
        SecurePrefs.putSecureString("s_iLat", String.valueOf(lat), getActivity());
        // The s_ keys are written even when map is null; the p_ keys and the panel below change
        // only when a map exists.
        SecurePrefs.putSecureString("s_iLan", String.valueOf(lon), getActivity());
        SecurePrefs.putSecureString("s_iName", name, getActivity());
        SecurePrefs.putSecureString("s_iAddress", address, getActivity());
        SecurePrefs.putSecureString("s_iPhone", phone, getActivity());

        // With no map, nothing is drawn and the panel stays as it was.
        if (map != null) {
            MarkerOptions options = new MarkerOptions()
                    .position(new LatLng(lat, lon))
                    .title(name)
                    .snippet(address)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag));
            // This flag has a title and snippet but no tag.
            map.addMarker(options);


            // Kept so onMarkerClick can re-add a flag at this spot on the next tap.
            markerLat = options.getPosition().latitude;
            markerLon = options.getPosition().longitude;

            // Read back at the top of the next showStation call to re-add this flag.
            SecurePrefs.putSecureString("p_iLat", String.valueOf(lat), getActivity());
            SecurePrefs.putSecureString("p_iLan", String.valueOf(lon), getActivity());

            // Shifting the target 0.04 degrees south and 0.001 degrees west puts the marker above
            // the screen centre, clear of the panel that slides up from the bottom.
            LatLng target = new LatLng(lat - 0.04, lon - 0.001);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(target).zoom(12f).build();
            // The same 2000 ms animation as in showNearbyMarkers; a later animateCamera call on
            // the map interrupts this one.
            map.animateCamera(
                    CameraUpdateFactory.newCameraPosition(cameraPosition),
                    2000,
                    null);

            SecurePrefs.putSecureString("showDialogIfMiss", "0", getActivity());

            // The panel reads the selection back from the s_ keys stored above, so what it shows
            // is the stored text, e.g. lat 3.1415 comes back as "3.1415".
            try {
                // Restore and show details panel
                destLat = SecurePrefs.getSecureString("s_iLat", getActivity());
                destLon = SecurePrefs.getSecureString("s_iLan", getActivity());
                stationName = SecurePrefs.getSecureString("s_iName", getActivity());
                stationPhone = SecurePrefs.getSecureString("s_iPhone", getActivity());
                stationAddress = SecurePrefs.getSecureString("s_iAddress", getActivity());

                // A comma means several numbers. The horizontal list uses a reverse layout, so
                // reversing here keeps the written order: "a,b,c" becomes [c,b,a] and is shown
                // left to right as a, b, c.
                if (stationPhone.contains(",")) {
                    phoneView.setVisibility(View.GONE);
                    listContainer.setVisibility(View.VISIBLE);

                    // split keeps surrounding spaces, e.g. "111, 222" gives "111" and " 222".
                    String[] parts = stationPhone.split(",");
                    ArrayList<String> phones = new ArrayList<>(Arrays.asList(parts));
                    Collections.reverse(phones);
                    // A new adapter per selection replaces the previous list.
                    PhoneLinkAdapter adapter = new PhoneLinkAdapter(getActivity(), phones);
                    listView.setAdapter(adapter);
                } else {
                    phoneView.setVisibility(View.VISIBLE);
                    listContainer.setVisibility(View.GONE);
                    phoneView.setText(stationPhone);
                }

                nameView.setText(stationName);
                addressView.setText(stationAddress);
                // The panel becomes visible only here, after its texts are set.
                bottomLayout.setVisibility(View.VISIBLE);

                // bottom_up is the slide-in animation played on the now visible panel.
                Animation slideUp = AnimationUtils.loadAnimation(
                        getContext(), R.anim.bottom_up);
                bottomLayout.startAnimation(slideUp);
            } catch (Exception e) {
                // A failure here is only printed, so the keyboard is still hidden below.
                e.printStackTrace();
            }

            // Hide keyboard
            InputMethodManager imm = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any open keyboard would cover the panel.
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    /**
     * Shows markers for all stations, used when no location is available.
     */
    public void showAllMarkers() {
        // Nothing is selected at this point, so the panel stays closed.
        if (map != null) map.clear();
        // The markers drawn below are tagged with indexes into ListStore.evStations.
        distanceList.clear();
        bottomLayout.setVisibility(View.GONE);

        try {
            // An alias of the shared list, not a copy, so the tags set below index evStations
            // directly.
            List<ListP> stations = ListStore.evStations;

            for (int i = 0; i < stations.size(); i++) {
                ListP item = stations.get(i);
                // A null lat or lon becomes the text "null", which Double.valueOf rejects with
                // NumberFormatException; the catch then ends the loop, leaving the later stations
                // undrawn.
                String latStr = String.valueOf(item.getLat());
                String lonStr = String.valueOf(item.getLon());
                String phone = item.getPhone();
                String name = item.getName();
                String address = item.getAddress();
                Double lat = Double.valueOf(latStr);
                Double lon = Double.valueOf(lonStr);

                System.out.println("address:" + address + " lat:" + latStr + " lng:" + destLon);

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(lat, lon))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag));

                InfoWindowData info = new InfoWindowData();
                info.setLat(lat);
                info.setLon(lon);
                info.setPhone(phone);

                // A null map throws here, and the catch ends the loop.
                selectedMarker = map.addMarker(markerOptions);
                selectedMarker.setTag(info);
                // As in showNearbyMarkers, the final tag is the index, here into
                // ListStore.evStations, which onMarkerClick reads when there is no last location.
                selectedMarker.setTag(i);

                // The camera goes to the middle item in list order at a wide zoom of 4, e.g. 7
                // stations gives index 3. An empty list never runs the loop, so the camera stays
                // put.
                if (i == stations.size() / 2) {
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(lat, lon))
                            .zoom(4f).build();
                    map.animateCamera(
                            CameraUpdateFactory.newCameraPosition(cameraPosition),
                            2000,
                            null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ─── Lifecycle & View Setup ───────────────────────────────────────

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        // Wires the panel views, starts the map, reads a first location and sets the button
        // handlers.
        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        // p_iLat is shared with the workshop map, so a previous selection starts with this screen.
        SecurePrefs.putSecureString("p_iLat", "", getActivity());

        // These lookups expect fragment_map to hold every id; a missing one leaves a null field
        // and its first use throws.
        bottomLayout = rootView.findViewById(R.id.linLayBottom);
        nameView = rootView.findViewById(R.id.tv_name);
        addressView = rootView.findViewById(R.id.tv_address);
        phoneView = rootView.findViewById(R.id.tv_phone);
        callButton = rootView.findViewById(R.id.btnCall);
        directionButton = rootView.findViewById(R.id.btnGetDirection);
        listContainer = rootView.findViewById(R.id.recLay);
        // Hidden until showStation opens it.
        bottomLayout.setVisibility(View.GONE);

        listView = rootView.findViewById(R.id.listView);
        // Reverse layout pairs with the Collections.reverse in showStation to keep phone numbers
        // in their written order.
        listView.setLayoutManager(
                new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));

        // The map fragment is a child declared in this layout, so the child fragment manager finds
        // it by id.
        mapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.mapView);
        // onMapReady assigns map; until it runs, map is null.
        mapFragment.getMapAsync(this);

        mapWrapper = rootView.findViewById(R.id.map_relative_layout);

        // Attempt to get the current location
        try {
            LocationHelper.getLastKnownLocation(true, getActivity());
            // With no location, or if this throws, locationAvailable stays false and currentLat
            // and currentLon keep their previous values (0.0 at first).
            Location loc = LocationHelper.getLastKnownLocation(true, getActivity());
            if (loc == null) {
                locationAvailable = false;
            } else {
                locationAvailable = true;
                currentLat = loc.getLatitude();
                currentLon = loc.getLongitude();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Make a phone call
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked on every tap, so a permission revoked in settings sends the next tap
                // back to the request.
                int grantStatus = ContextCompat.checkSelfPermission(
                        getActivity(), Manifest.permission.CALL_PHONE);

                // Without CALL_PHONE, a tap only asks for the permission; the dialer opens on a
                // later tap once it is granted.
                if (grantStatus != PackageManager.PERMISSION_GRANTED) {
                    int CALL_PERMISSION_REQUEST_CODE = 100;
                    String[] requestPermissions = {Manifest.permission.CALL_PHONE};
                    // The result goes to the activity's onRequestPermissionsResult under request
                    // code 100, not to this fragment.
                    ActivityCompat.requestPermissions(getActivity(),
                            requestPermissions,
                            CALL_PERMISSION_REQUEST_CODE);
                } else {
                    String phoneNumber = stationPhone;
                    // With several numbers, only the first is dialled, e.g. "111,222" dials "111".
                    if (stationPhone.contains(",")) {
                        phoneNumber = stationPhone.substring(
                                0,
                                stationPhone.indexOf(","));
                    }
                    // ACTION_DIAL opens the dialer with the number filled in; the user still
                    // starts the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    // tel: followed by the raw number text, e.g. "tel:111".
                    callIntent.setData(Uri.parse("tel:" + phoneNumber));
                    startActivity(callIntent);
                }
            }
        });


        //Get directions to station using Google Maps
        directionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url;
                    // A static location held elsewhere; initMap sets it to null when GPS is off.
                    Location loc = LocationService.lastLocation;
                    // A fresh shared location also updates currentLat and currentLon. Without one,
                    // Google Maps is asked to start from "Your location".
                    if (loc != null) {
                        currentLat = loc.getLatitude();
                        currentLon = loc.getLongitude();
                        // Example: origin 3.1, 101.6 and stored destination "3.2", "101.7" give
                        // saddr=3.1,101.6&daddr=3.2,101.7.
                        url = "https://maps.google.com/maps?saddr="
                                + currentLat + "," + currentLon
                                + "&daddr=" + destLat + "," + destLon;
                    } else {
                        url = "https://maps.google.com/maps?saddr=Your+location&daddr="
                                + destLat + "," + destLon;
                    }
                    System.out.println("name==" + url);
                    Intent intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url));
                    // ACTION_VIEW on a web URL opens whichever app handles it; if none does, the
                    // exception is caught and printed.
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Touches on the panel go to onTouch, which closes it.
        bottomLayout.setOnTouchListener(this);
        // inflate was told not to attach, so the fragment manager adds this view to the container.
        return rootView;
    }

    @Override
    public void onViewCreated(View v, Bundle saved) {
        super.onViewCreated(v, saved);
        Context ctx = getActivity();

        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(ctx);
        try {
            prefs.getString("w_type", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These overrides only call through; the child map fragment follows this fragment's lifecycle
     * by itself.
     */
    @Override
    public void onResume() { super.onResume(); }

    @Override
    public void onPause() { super.onPause(); }

    @Override
    public void onDestroy() { super.onDestroy(); }

    @Override
    public void onLowMemory() { super.onLowMemory(); }

    // ─── Touch & Map Events ──────────────────────────────────────────
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any press on the panel slides it down and hides it. Returning true consumes the touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Animation slideDown = AnimationUtils.loadAnimation(
                    getContext(), R.anim.bottom_down);
            bottomLayout.startAnimation(slideDown);
            bottomLayout.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Stores the map. The marker click handler is installed only when a location permission is
     * held; otherwise marker taps keep the map's default handling.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The drawing methods all use this field, so until this line runs they throw or draw
        // nothing.
        map = googleMap;
        // Turning the map toolbar off keeps Google's own direction and open-in-Maps buttons from
        // appearing on marker taps.
        map.getUiSettings().setMapToolbarEnabled(false);
        // Shows the map's built-in zoom buttons.
        map.getUiSettings().setZoomControlsEnabled(true);

        // Checked once per onMapReady call; a permission granted later takes effect only when the
        // map is requested again, as initMap does.
        if (ContextCompat.checkSelfPermission(
                getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(
                getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            final MapWrapperLayout wrapper = mapWrapper;

            // Throws before the click listener is set if the layout has no map_relative_layout.
            Objects.requireNonNull(wrapper);

            // Replaces any marker click handler a previous onMapReady set.
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    try {
                        // The branch must match the markers that were drawn: tags index
                        // distanceList from showNearbyMarkers, or ListStore.evStations from
                        // showAllMarkers.
                        if (!distanceList.isEmpty()) {
                            // Puts a flag back at the previously selected spot.
                            if (markerLat != 0.0) {
                                map.addMarker(
                                        new MarkerOptions()
                                                .position(new LatLng(
                                                        markerLat, markerLon))
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag)));

                            }
                            // Markers added by showStation carry no tag; they are found by place.
                            int idx = marker.getTag() != null ? (Integer) marker.getTag() : ListP.indexOf(distanceList, marker.getPosition().latitude, marker.getPosition().longitude);
                            showStation(
                                    distanceList.get(idx).getLat(),
                                    distanceList.get(idx).getLon(),
                                    distanceList.get(idx).getName(),
                                    distanceList.get(idx).getAddress(),
                                    distanceList.get(idx).getPhone(),
                                    false);
                        } else {
                            // Same previous-flag step as in the distanceList branch.
                            if (markerLat != 0.0) {
                                map.addMarker(
                                        new MarkerOptions()
                                                .position(new LatLng(
                                                        markerLat, markerLon))
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_flag)));

                            }
                            // Same lookup, this time against ListStore.evStations, the list whose
                            // indexes showAllMarkers put in the tags.
                            int idx = marker.getTag() != null ? (Integer) marker.getTag() : ListP.indexOf(ListStore.evStations, marker.getPosition().latitude, marker.getPosition().longitude);
                            showStation(
                                    ListStore.evStations.get(idx).getLat(),
                                    ListStore.evStations.get(idx).getLon(),
                                    ListStore.evStations.get(idx).getName(),
                                    ListStore.evStations.get(idx).getAddress(),
                                    ListStore.evStations.get(idx).getPhone(),
                                    false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Returning true stops the default camera move and info window.
                    return true;
                }
            });
        }
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // Only logs which renderer the SDK chose.
        switch (renderer) {
            case LATEST:
                // Debug log only; nothing else in this class reads the renderer.
                Log.d("MapsDemo", "The latest version of the renderer is used.");
                break;
            case LEGACY:
                Log.d("MapsDemo", "The legacy version of the renderer is used.");
                break;
        }
    }
}
