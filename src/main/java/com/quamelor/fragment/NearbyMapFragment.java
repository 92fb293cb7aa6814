/*
 * Displays the places in ListStore.workshops as map markers, with a slide-up panel for the chosen
 * place. initMap chooses between two views. showNearbyPlaces builds the distances list in
 * ListDistance order and tags each marker with its index in that list. showAllPlaces empties
 * distances and tags each marker with its index in ListStore.workshops. The marker click listener
 * picks which list to read by whether distances is empty, and showPlaceDetails then draws the
 * pick, stores it under SecurePrefs keys and reads it back into the dest fields that the call and
 * directions buttons use.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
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
import com.quamelor.onetouchUAT.WorkshopFinderActivity;
import com.quamelor.util.LocationService;
import com.quamelor.util.MapWrapperLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

import app.velrivio.PhoneLinkAdapter;
import app.util.GeoUtils;
import app.util.ListStore;
import app.util.LocationHelper;
import app.util.SecurePrefs;

/**
 * Shows the entries of ListStore.workshops as markers on a Google map, either sorted by distance
 * from the user or all at once. A bottom panel shows the selected place's details with call and
 * directions buttons.
 */
public class NearbyMapFragment extends Fragment implements OnMapReadyCallback, View.OnTouchListener, OnMapsSdkInitializedCallback {

    /**
     * Null until onMapReady assigns it; every marker and camera call in the drawing methods goes
     * through it.
     */
    public GoogleMap map;
    public MapWrapperLayout mapWrapper;
    /**
     * Position of the current pick's blue marker, written by showPlaceDetails; the click listener
     * treats a latitude of 0 as no pick yet and then draws no red marker.
     */
    public double selectedLat = 0.0;
    public double selectedLng = 0.0;
    public LinearLayout bottomLayout;
    public LinearLayout recLayout;
    public RecyclerView listView;
    public TextView nameView, addressView, phoneView;
    public Button callButton, directionButton;
    /**
     * Filled from the last known location in onCreateView and meaningful only while hasLocation is
     * true; the directions button overwrites them from LocationService.lastLocation.
     */
    public double currentLat, currentLng;
    /**
     * Filled from SecurePrefs near the end of showPlaceDetails; the call button reads destPhone,
     * and the directions button reads destLat and destLng.
     */
    public String destLat, destLng, destName, destPhone, destAddress;
    public SupportMapFragment mapFragment;
    public View rootView;
    /**
     * Decides in initMap, when the GPS provider is on, between the sorted view and the all-places
     * view.
     */
    public boolean hasLocation;
    /**
     * Empty means all-places mode, where marker tags index ListStore.workshops; non-empty means
     * sorted mode, where tags index this list.
     */
    public List<ListDistance> distances = new ArrayList<ListDistance>();

    /**
     * Holds only the most recently added list marker; each loop iteration replaces it.
     */
    public Marker marker;

    public NearbyMapFragment() {
        new JSONArray();
    }

    public void initMap(Context context, JSONArray array) {
        try {
            // A failure here is only printed, and getMapAsync below still runs.
            MapsInitializer.initialize(context, MapsInitializer.Renderer.LATEST, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mapFragment.getMapAsync(this);

        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // Clearing the shared last location makes the directions button use a text origin
            // instead of coordinates.
            LocationService.lastLocation = null;
            // The no-GPS message appears only when WorkshopFinderActivity.allWorkshops is true;
            // the all-places view is shown either way.
            if (WorkshopFinderActivity.allWorkshops)
                GeoUtils.showMessage(getActivity(), getString(R.string.no_gps_content));
            showAllPlaces();
        } else {
            if (!hasLocation) showAllPlaces();
            else showNearbyPlaces(currentLat, currentLng);
        }
    }

    /**
     * Recomputes every workshop's distance from the given point, redraws one marker per entry and
     * makes the first entry the pick. Any exception stops the work part way and is only printed.
     */
    public void showNearbyPlaces(double latitude, double longitude) {
        try {
            // Clearing first keeps repeated calls from adding entries again. The list is rebuilt
            // from ListStore.workshops each time.
            distances.clear();
            int size = ListStore.workshops.size();
            for (int i = 0; i < size; i++) {
                ListDistance item = new ListDistance();
                item.setName(ListStore.workshops.get(i).getName());
                item.setAddress(ListStore.workshops.get(i).getAddress());
                item.setPhone(ListStore.workshops.get(i).getPhone());
                item.setLat(ListStore.workshops.get(i).getLat());
                item.setLon(ListStore.workshops.get(i).getLon());
                double dist = GeoUtils.distanceKm(latitude, longitude, item.getLat(), item.getLon());
                // GeoUtils.distanceKm gives kilometres, and this pattern keeps at most two
                // decimals and drops trailing zeros. For example, 3.14159 becomes "3.14", 2.50
                // becomes "2.5" and 4.0 becomes "4".
                DecimalFormat df = new DecimalFormat("#.##");
                item.setDistance(df.format(dist));
                distances.add(item);
            }
            //Sorting
            Collections.sort(distances);

            // After sorting, index 0 is the first entry by ListDistance's ordering and becomes the
            // pick below. Clearing removes every earlier marker, including red and blue selection
            // markers.
            map.clear();

            for (int i = 0; i < distances.size(); i++) {

                if (map != null) {
                    final MarkerOptions markerOptions = new MarkerOptions();
                    LatLng markerLatLng = new LatLng(distances.get(i).getLat(), distances.get(i).getLon());
                    markerOptions.position(markerLatLng);
                    //Setting InfoWindowData object as the tag.
                    InfoWindowData info = new InfoWindowData();
                    info.setLat(distances.get(i).getLat());
                    info.setLon(distances.get(i).getLon());
                    info.setPhone(distances.get(i).getPhone());
                    marker = map.addMarker(markerOptions);
                    marker.setTag(info);

                    // The final tag is the index i into the sorted distances list; the click
                    // listener casts it to int, so it must stay an Integer.
                    marker.setTag(i);
                }

                // Only the first entry is shown and centred, at zoom 12 over 2000 ms.
                // showPlaceDetails starts its own camera animation toward an offset point, and
                // this later animateCamera call replaces it.
                if (i == 0) {
                    showPlaceDetails(distances.get(i).getLat(), distances.get(i).getLon(), distances.get(i).getName(),
                            distances.get(i).getAddress(), distances.get(i).getPhone(), false);

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(new LatLng(distances.get(i).getLat(), distances.get(i).getLon()))
                            .zoom(12).build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the given place the pick. The previous pick saved under p_iLat and p_iLan is redrawn
     * as a red marker and the new one as a blue marker, so earlier picks stay red until the map is
     * cleared. The hidePanel flag only hides the panel first, and every call shown passes false.
     */
    public void showPlaceDetails(double lat, double lng, String name, String address, String phone, boolean hidePanel) {
        if (hidePanel) {
            bottomLayout.setVisibility(View.GONE);
        }

        // An empty p_iLat, as set in onCreateView, means there is no earlier pick, so no red
        // marker is drawn; p_iLan is expected to be stored together with it.
        if (SecurePrefs.getSecureString("p_iLat", getActivity()).length() > 0) {
            double previousLat = Double.parseDouble(SecurePrefs.getSecureString("p_iLat", getActivity()));
            double previousLng = Double.parseDouble(SecurePrefs.getSecureString("p_iLan", getActivity()));
            final MarkerOptions previousMarkerOptions = new MarkerOptions();
            LatLng previousLatLng = new LatLng(previousLat, previousLng);
            previousMarkerOptions.position(previousLatLng)
                    .icon(BitmapDescriptorFactory
                            .defaultMarker(BitmapDescriptorFactory.HUE_RED));
            map.addMarker(previousMarkerOptions);
        }

        // These writes happen even when map is null, whereas the dest fields and the panel are
        // updated only inside the block below.
        SecurePrefs.putSecureString("s_iLat", String.valueOf(lat), getActivity());
        SecurePrefs.putSecureString("s_iLan", String.valueOf(lng), getActivity());
        SecurePrefs.putSecureString("s_iName", name, getActivity());
        SecurePrefs.putSecureString("s_iAddress", address, getActivity());
        SecurePrefs.putSecureString("s_iPhone", phone, getActivity());

        if (map != null) {

            final MarkerOptions markerOptions = new MarkerOptions();

            LatLng markerLatLng = new LatLng(lat, lng);

            markerOptions.position(markerLatLng).title(name)
                    .snippet(address)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
            map.addMarker(markerOptions);
            // These equal lat and lng after LatLng's range limits (latitude clamped to ±90,
            // longitude wrapped to ±180). The click listener reads them to draw this place red on
            // the next pick.
            selectedLat = markerOptions.getPosition().latitude;
            selectedLng = markerOptions.getPosition().longitude;

            // Saving the pick here lets the next call to this method redraw it in red.
            SecurePrefs.putSecureString("p_iLat", String.valueOf(lat), getActivity());
            SecurePrefs.putSecureString("p_iLan", String.valueOf(lng), getActivity());

            // The camera target sits 0.04 degrees of latitude and 0.001 of longitude south-west of
            // the pick, so the pick appears above and slightly right of the view's centre. For
            // example, a pick at 3.15, 101.70 centres the camera on 3.11, 101.699.
            LatLng mapCenter = new LatLng(lat - 0.04, lng - 0.001);
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(mapCenter)
                    .zoom(12).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);

            SecurePrefs.putSecureString("showDialogIfMiss", "0", getActivity());
            try {
                // The s_i values written above are read back as text, so each dest field holds the
                // string form; for example, lat 3.15 is read as "3.15".
                destLat = SecurePrefs.getSecureString("s_iLat", getActivity());
                destLng = SecurePrefs.getSecureString("s_iLan", getActivity());
                destName = SecurePrefs.getSecureString("s_iName", getActivity());
                destPhone = SecurePrefs.getSecureString("s_iPhone", getActivity());
                destAddress = SecurePrefs.getSecureString("s_iAddress", getActivity());

                // A comma marks several numbers, so the single text view is hidden and the numbers
                // go to the horizontal list instead.
                if (destPhone.contains(",")) {
                    phoneView.setVisibility(View.GONE);
                    recLayout.setVisibility(View.VISIBLE);
                    String parts[] = destPhone.split(",");
                    // Reversing current record
                    ArrayList<String> phones = new ArrayList<>(Arrays.asList(parts));
                    // The layout manager set in onCreateView lays items out in reverse, so
                    // reversing here shows the numbers in stored order. For example, "111,222,333"
                    // becomes [333, 222, 111] and appears left to right as 111, 222, 333 in a
                    // left-to-right layout.
                    Collections.reverse(phones);
                    PhoneLinkAdapter adapter = new PhoneLinkAdapter(getActivity(), phones);
                    listView.setAdapter(adapter);
                } else {
                    phoneView.setVisibility(View.VISIBLE);
                    recLayout.setVisibility(View.GONE);
                    phoneView.setText(destPhone);
                }

                nameView.setText(destName);
                addressView.setText(destAddress);

                //bottom_up
                bottomLayout.setVisibility(View.VISIBLE);
                // The panel is made visible before the slide-up animation starts, so the animation
                // plays on a shown view.
                Animation slideUp = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_up);
                bottomLayout.startAnimation(slideUp);
            } catch (Exception e) {
                // A failure while filling the panel is printed, and the keyboard below is still
                // hidden.
                e.printStackTrace();
            }
            // Hides any soft keyboard tied to rootView's window once a pick is shown.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    /**
     * Draws one marker per workshop in list order and hides the panel. Emptying distances is what
     * switches the click listener to ListStore.workshops.
     */
    public void showAllPlaces() {
        // The markers drawn below are tagged with indexes into ListStore.workshops.
        distances.clear();
        if (null != map) {
            map.clear();
        }

        bottomLayout.setVisibility(View.GONE);
        try {
            List<ListP> workshops = ListStore.workshops;
            for (int i = 0; i < workshops.size(); i++) {
                ListP workshop = workshops.get(i);
                String latText = "" + workshop.getLat();
                String lonText = "" + workshop.getLon();
                String phone = workshop.getPhone();
                // Text that does not parse as a number makes Double.valueOf throw, and the catch
                // then stops drawing the remaining places.
                Double nearLatitude = Double.valueOf(latText);
                Double nearLongitude = Double.valueOf(lonText);

                final MarkerOptions markerOptions = new MarkerOptions();
                LatLng markerLatLng = new LatLng(nearLatitude, nearLongitude);
                markerOptions.position(markerLatLng);
                //Setting InfoWindowData object as the tag.

                InfoWindowData info = new InfoWindowData();
                info.setLat(nearLatitude);
                info.setLon(nearLongitude);
                info.setPhone(phone);
                marker = map.addMarker(markerOptions);
                marker.setTag(info);
                // The tag left on the marker is the index i into ListStore.workshops. The
                // no-location branch of onMarkerClick reads ListStore.workshops at that index.
                marker.setTag(i);
                // The camera centres on the middle entry of the list at zoom 4 to show a wide
                // area. With 7 places that is index 3, with 1 place it is index 0, and an empty
                // list moves no camera.
                if (i == workshops.size() / 2) {
                    LatLng mapCenter = new LatLng(nearLatitude, nearLongitude);
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(mapCenter)
                            .zoom(4).build();
                    map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 2000, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inflates the layout, binds the views, requests the map and records the last known location.
     * hasLocation stays false when no location is returned or the lookup throws.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_map, container, false);
        // p_iLat is shared with the EV map, so a previous selection starts with this screen.
        SecurePrefs.putSecureString("p_iLat", "", getActivity());

        bottomLayout = rootView.findViewById(R.id.linLayBottom);
        nameView = rootView.findViewById(R.id.tv_name);
        addressView = rootView.findViewById(R.id.tv_address);
        phoneView = rootView.findViewById(R.id.tv_phone);
        callButton = rootView.findViewById(R.id.btnCall);
        directionButton = rootView.findViewById(R.id.btnGetDirection);
        recLayout = rootView.findViewById(R.id.recLay);

        bottomLayout.setVisibility(View.GONE);
        listView = rootView.findViewById(R.id.listView);
        // The layout is horizontal with reverseLayout true, and showPlaceDetails balances this by
        // reversing its phone list.
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true));

        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        // onMapReady arrives asynchronously, so map is still null for the rest of this method.
        mapFragment.getMapAsync(this);
        mapWrapper = rootView.findViewById(R.id.map_relative_layout);

        try {
            LocationHelper.getLastKnownLocation(true, getActivity());

            Location location = LocationHelper.getLastKnownLocation(true, getActivity());
            if (location == null) hasLocation = false;
            else {
                hasLocation = true;
                currentLat = location.getLatitude();
                currentLng = location.getLongitude();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without CALL_PHONE the tap only asks for it with request code 100 and dials
                // nothing; a later tap, after the permission is granted, opens the dialer.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 100);
                } else {
                    String phone = "";
                    // Only the first of several comma-separated numbers is used, so "111,222"
                    // gives "111". ACTION_DIAL opens the dialer with the number filled in rather
                    // than placing the call.
                    if (destPhone.contains(",")) {
                        int index = destPhone.indexOf(",");
                        phone = destPhone.substring(0, index);
                    } else {
                        phone = destPhone;
                    }
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + phone));
                    startActivity(callIntent);
                }
            }
        });

        directionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String uri = "";

                    // The origin uses LocationService's last location when there is one, otherwise
                    // a text origin; the destination is always the pick's stored coordinates.
                    Location location = LocationService.lastLocation;


                    if (location != null) {
                        currentLat = location.getLatitude();
                        currentLng = location.getLongitude();
                        uri = "https://maps.google.com/maps?saddr=" + currentLat + "," + currentLng + "&daddr=" + destLat + "," + destLng;
                    } else {
                        uri = "https://maps.google.com/maps?saddr=Your+location&daddr=" + destLat + "," + destLng;
                    }


                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Touches on the panel itself dismiss it, through onTouch.
        bottomLayout.setOnTouchListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);

        // Marker clicks are only handled once a location permission is granted
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                try {
                    if (!distances.isEmpty()) {
                        // The previous pick at selectedLat and selectedLng is first redrawn in
                        // red; then the tapped place is shown, which draws it blue.
                        if (selectedLat != 0) {
                            final MarkerOptions previousMarkerOptions = new MarkerOptions();
                            LatLng previousLatLng = new LatLng(selectedLat, selectedLng);
                            previousMarkerOptions.position(previousLatLng)
                                    .icon(BitmapDescriptorFactory
                                            .defaultMarker(BitmapDescriptorFactory.HUE_RED));
                            map.addMarker(previousMarkerOptions);
                        }
                        // The tag is an index, not InfoWindowData. While the markers are drawn
                        // sorted it indexes the distances list, otherwise ListStore.workshops.
                        // The selection markers drawn on top carry no tag; they are found by place.
                        int pos = marker.getTag() != null ? (int) marker.getTag() : ListP.indexOf(distances, marker.getPosition().latitude, marker.getPosition().longitude);
                        showPlaceDetails(distances.get(pos).getLat(), distances.get(pos).getLon(),
                                distances.get(pos).getName(), distances.get(pos).getAddress(), distances.get(pos).getPhone(), false);
                    } else {
                        if (selectedLat != 0) {
                            final MarkerOptions previousMarkerOptions = new MarkerOptions();
                            LatLng previousLatLng = new LatLng(selectedLat, selectedLng);
                            previousMarkerOptions.position(previousLatLng)
                                    .icon(BitmapDescriptorFactory
                                            .defaultMarker(BitmapDescriptorFactory.HUE_RED));
                            map.addMarker(previousMarkerOptions);
                        }

                        // In all-places mode the tag is the index set in showAllPlaces, so it
                        // reads ListStore.workshops directly.
                        int pos = marker.getTag() != null ? (int) marker.getTag() : ListP.indexOf(ListStore.workshops, marker.getPosition().latitude, marker.getPosition().longitude);
                        showPlaceDetails(ListStore.workshops.get(pos).getLat(), ListStore.workshops.get(pos).getLon(),
                                ListStore.workshops.get(pos).getName(), ListStore.workshops.get(pos).getAddress(),
                                ListStore.workshops.get(pos).getPhone(), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        // Logs which renderer the SDK ended up with; initMap asks for the latest renderer, but the
        // SDK may supply the legacy one.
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
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the press that starts a touch dismisses the panel: the slide-down animation is
        // started and the panel is set to GONE in the same step. Returning true keeps the rest of
        // the gesture on this listener.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Animation slideDown = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_down);
            bottomLayout.startAnimation(slideDown);
            bottomLayout.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FragmentActivity activity = getActivity();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);

        try {
            sharedPreferences.getString("w_type", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
