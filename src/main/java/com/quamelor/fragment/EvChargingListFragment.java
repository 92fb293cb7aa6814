/*
 * Shows EV charging stations in a RecyclerView one page at a time, either in stored order or, once
 * a location is known, nearest first. The stations come from ListStore.evStations, and evArray is
 * passed through the arguments so a re-created fragment gets it back. A LocationRefreshTask posted
 * from onCreateView supplies the location and calls sortByDistance, which builds sortedDistances
 * and hands off to showDistanceList. Without a location, loadStationPage pages through the store
 * directly. The static pageSize counter and the locationAvailable flag are shared by both paths,
 * the activity's filter callback and the Load More button, and decide which path runs and how many
 * rows it shows.
 */
package com.quamelor.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amgeneral.amassurance.R;
import com.quamelor.Data.ListDistance;
import com.quamelor.Data.ListP;
import com.quamelor.onetouchUAT.EV_Charging_filter;

import app.velrivio.LocationListAdapter;
import app.util.GeoUtils;
import app.util.ListStore;
import app.util.LocationCallback;
import app.util.StringCallback;
import app.util.TripDatabaseHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for displaying charging station list with distance sorting
 */
public class EvChargingListFragment extends Fragment implements LocationCallback {
    /**
     * True once a location has been applied; the filter callback and Load More use it to choose
     * between the distance list and the stored-order list.
     */
    public boolean locationAvailable;
    /**
     * Rows for the stored-order list, rebuilt by loadStationPage.
     */
    public List<ListP> stations = new ArrayList<>();
    /**
     * Visible page of the distance list, copied from the front of sortedDistances.
     */
    public List<ListDistance> distances = new ArrayList<>();
    /**
     * Every station with its distance to the last location, in sorted order.
     */
    public List<ListDistance> sortedDistances = new ArrayList<>();
    public RecyclerView recyclerView;
    /**
     * Number of rows the next fill will show. It is static, so all instances share it, and each
     * fill adds 10 afterwards, so it runs one page ahead of what is on screen.
     */
    public static int pageSize = 10;
    public Button loadMoreButton;
    public String currentFilter;
    /**
     * Last location used for sorting, kept so the filter callback and Load More can sort again.
     */
    public double latitude;
    public double longitude;

    public JSONArray evArray  = new JSONArray();
    /**
     * The stations behind evArray must line up index for index with ListStore.evStations, because
     * sortByDistance reads both by the same index. evArray is kept in the arguments too, so the
     * fragment the system re-creates has it.
     */
    public EvChargingListFragment(JSONArray evArray) {
        this.evArray = new JSONArray();
        this.evArray = evArray;
        Bundle arguments = new Bundle();
        arguments.putString("EVs", evArray.toString());
        setArguments(arguments);
    }
    /**
     * Used when the system re-creates the fragment: stations start as a copy of
     * ListStore.evStations, and evArray stays empty until onCreateView reads it from the
     * arguments.
     */
    public EvChargingListFragment() {
        this.stations = new ArrayList<>(ListStore.evStations);
        this.evArray = new JSONArray();
    }

    /**
     * Forwards a chosen station to the host activity, which must be an EV_Charging_filter, to show
     * it on the map.
     */
    @Override
    public void onLocation(double latitude, double longitude, String name, String address, String phone) {
        ((EV_Charging_filter) getActivity()).showStationOnMap(latitude, longitude, name, address, phone);
    }

    /**
     * Builds a ListDistance for each station in ListStore.evStations, with the distance from
     * GeoUtils.distanceKm formatted to at most two decimals (3.14159 becomes "3.14"), then sorts
     * them and shows the first page.
     */
    public void sortByDistance(double currentLatitude, double currentLongitude){
        double distance;
        // Load More goes on in distance order from this point.
        locationAvailable = true;
        latitude = currentLatitude;
        longitude = currentLongitude;

        sortedDistances.clear();

        try {
            // Wrap the EV array in a JSON object and read it back
            String  jsonString =  buildEvJson();

            // A null JSON string skips the whole update and leaves the current list in place.
            if (jsonString != null) {
                JSONArray allStations = new JSONObject(jsonString).getJSONArray("EVs");

                // If evArray has fewer entries than ListStore.evStations, getJSONObject throws a
                // JSONException. That is caught below, so no distance list is shown.
                for (int i = 0, size = ListStore.evStations.size(); i < size; ++i){
                    JSONObject station = allStations.getJSONObject(i);
                    ListDistance item = new ListDistance();
                    item.setName(ListStore.evStations.get(i).getName());
                    item.setAddress(ListStore.evStations.get(i).getAddress());
                    item.setPhone(ListStore.evStations.get(i).getPhone());
                    item.setLat(ListStore.evStations.get(i).getLat().doubleValue());
                    item.setLon(ListStore.evStations.get(i).getLon().doubleValue());
                    distance = GeoUtils.distanceKm(currentLatitude, currentLongitude, item.getLat(), item.getLon());
                    DecimalFormat df = new DecimalFormat("#.##");
                    item.setDistance(df.format(distance));
                    sortedDistances.add(item);
                }
                // Orders by ListDistance's natural ordering.
                Collections.sort(sortedDistances);

                showDistanceList(currentLatitude, currentLongitude);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the stored-order list with the first pageSize stations and takes the fragment out of
     * distance mode, so Load More keeps paging this list.
     */
    public void loadStationPage() {
        locationAvailable = false;
        this.stations.clear();
        int total = ListStore.evStations.size();
        // Clamps pageSize to the store size when fewer than 10 stations would remain. With 25
        // stations, 25-10=15, so 10 rows are shown, the button stays and pageSize becomes 20; next
        // time 25-20=5 clamps it to 25 and hides the button. With 4 stations, 4-10=-6 clamps
        // pageSize down to 4.
        if (total - pageSize < 10) {
            pageSize += total - pageSize;
            this.loadMoreButton.setVisibility(View.GONE);
        } else {
            this.loadMoreButton.setVisibility(View.VISIBLE);
        }

        for (int i = 0; i < pageSize; i++) {
            ListP item = new ListP();
            item.setName(ListStore.evStations.get(i).getName());
            item.setAddress(ListStore.evStations.get(i).getAddress());
            item.setPhone(ListStore.evStations.get(i).getPhone());
            item.setLat(ListStore.evStations.get(i).getLat().doubleValue());
            item.setLon(ListStore.evStations.get(i).getLon().doubleValue());
            this.stations.add(item);
        }
        // Advances the counter for the next Load More. The adapter is replaced rather than
        // appended to, so the list is rebuilt from index 0 each time.
        pageSize += 10;

        RecyclerView.Adapter adapter = new LocationListAdapter(recyclerView, this.stations, getActivity(), this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Wraps evArray under the key "EVs" for sortByDistance to read back.
     */
    public String buildEvJson() {
        JSONObject mainObj = new JSONObject();
        try {
            mainObj.put("EVs", this.evArray);
            return mainObj.toString();
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception em) {
                em.printStackTrace();
                return "";
            }
            return null;
        }
    }

    /**
     * Shows the first pageSize entries of sortedDistances, copying each one and recomputing its
     * distance from the given point. It uses the adapter's "GPS" constructor rather than the
     * stored-order one.
     */
    public void showDistanceList(double currentLatitude, double currentLongitude){
        this.distances.clear();

        try {
             int total = ListStore.evStations.size();

            // Visible by default here; only the clamp below hides it.
            loadMoreButton.setVisibility(View.VISIBLE);

            // Same clamp as in loadStationPage, but applied to sortedDistances, which is as long
            // as ListStore.evStations.
            if (total - pageSize< 10) {
                pageSize += total - pageSize;
                this.loadMoreButton.setVisibility(View.GONE);
            }

            for (int i = 0; i < pageSize; i++)
            {
                ListDistance item = new ListDistance();
                item.setName(sortedDistances.get(i).getName());
                item.setAddress(sortedDistances.get(i).getAddress());
                item.setPhone(sortedDistances.get(i).getPhone());
                item.setLat(sortedDistances.get(i).getLat());
                item.setLon(sortedDistances.get(i).getLon());

                double distance  = GeoUtils.distanceKm(currentLatitude, currentLongitude, item.getLat(), item.getLon());
                DecimalFormat df = new DecimalFormat("#.##");
                item.setDistance(df.format(distance));
                this.distances.add(item);
            }
            pageSize += 10;

            this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            RecyclerView.Adapter adapter  = new LocationListAdapter(this.recyclerView, "GPS", this.distances, getActivity(), this);
            this.recyclerView.setAdapter(adapter);
            this.recyclerView.getAdapter().notifyDataSetChanged();
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        try {
            // Restores evArray from the arguments set by the one-argument constructor; bad JSON is
            // printed and leaves evArray as it was.
            if (getArguments() != null) evArray = new JSONArray(getArguments().getString("EVs"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new TripDatabaseHelper(getActivity());
        Handler handler = new Handler();
        // After about 3 seconds, on this thread's looper, a LocationRefreshTask tries to get a
        // location and, if it finds one, sorts the list by distance.
        handler.postDelayed(new LocationRefreshTask(this), 3000);

        ((EV_Charging_filter) getActivity()).filterHelper = new StringCallback() {
            @Override
            public void onResult(String result) {
                currentFilter = result;
                recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                if (result.toLowerCase().equals("all evs")) {
                    if (!locationAvailable) {
                        pageSize = 10;
                        loadStationPage();
                    } else {
                        pageSize = 10;
                        sortByDistance(latitude, longitude);
                    }
                } else if (!locationAvailable) {
                    pageSize = 10;
                    loadStationPage();
                } else {
                    pageSize = 10;
                    sortByDistance(latitude, longitude);
                }
            }
        };
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.setNestedScrollingEnabled(false);

        this.loadMoreButton = (Button) rootView.findViewById(R.id.btnLoadMore);
        // Hidden until a fill finds that more rows remain.
        this.loadMoreButton.setVisibility(View.GONE);
        this.loadMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // pageSize is already one page ahead, so pageSize - 10 is the number of rows
                // shown, for example 10 after the first page, which is the position of the first
                // new row.
                recyclerView.scrollToPosition(pageSize - 10);

                if (locationAvailable) {
                    showDistanceList(latitude, longitude);
                } else {
                    // In stored-order mode, Load More only reloads once a filter has been set and
                    // is non-empty.
                    if (currentFilter.length() != 0) {
                        loadStationPage();
                    }
                }
            }

        });
        return rootView;
    }
}
