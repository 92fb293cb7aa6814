/*
 * Lists branches from a JSON array in a RecyclerView, showing ten more rows with each page. Three
 * seconds after the view is built, LocationLoader looks up the last known location. Without one,
 * loadBranchPage lists branches in input order. With one, sortBranchesByDistance builds a sorted
 * copy and showDistanceBranches lists it with distances. Both paging methods share the static
 * visibleCount, which grows by ten per page and is clamped to the total. Load More picks between
 * them by whether BranchFinderActivity has an active search, and onLocation, the callback handed
 * to the adapter, forwards a branch to that activity.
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

import app.velrivio.LocationListAdapter;

import com.amgeneral.amassurance.R;
import com.quamelor.Data.ListDistance;
import com.quamelor.Data.ListP;
import com.quamelor.onetouchUAT.BranchFinderActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.GeoUtils;
import app.util.LocationCallback;
import app.util.TripDatabaseHelper;

public class BranchListFragment extends Fragment implements LocationCallback {
    /**
     * The point last used for distance sorting, which Load More reuses.
     */
    public double latitude;
    public double longitude;
    public RecyclerView recyclerView;
    public Button loadMoreButton;
    public List<ListP> branchList = new ArrayList<>();
    public List<ListDistance> distanceList = new ArrayList<>();
    /**
     * Every branch with its distance, ordered by Collections.sort using ListDistance's own
     * ordering.
     */
    public List<ListDistance> sortedList = new ArrayList<>();
    public JSONArray branchesArray = null;
    public int branchCount = 0;
    /**
     * The number of rows the next page will show before clamping. Because it is static, a new
     * fragment instance starts from whatever value the previous one left.
     */
    public static int visibleCount = 10;
    /**
     * Each entry needs NAME, ADDRESS and PHONE, plus LAT and LONG as strings that parse as
     * doubles.
     */
    public JSONArray jsonBranches = new JSONArray();

    public BranchListFragment() {
    }

    public BranchListFragment(JSONArray jsonBranches) {

        this.jsonBranches = jsonBranches;
        // Kept in the arguments too, so the fragment the system re-creates lists the same branches.
        Bundle arguments = new Bundle();
        arguments.putString("branches", jsonBranches.toString());
        setArguments(arguments);
    }

    @Override
    public void onLocation(double latitude, double longitude, String title, String address, String phone) {
        ((BranchFinderActivity) getActivity()).showLocation(latitude, longitude, title, address, phone); // use the parent activity method
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        try {
            // The arguments take priority over the field, and they are the only source when the
            // system re-creates the fragment through the empty constructor. Bad JSON leaves the
            // previous array, which is empty by default.
            if (getArguments() != null) jsonBranches = new JSONArray(getArguments().getString("branches"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TripDatabaseHelper dbHelper = new TripDatabaseHelper(getActivity());
        loadMoreButton = rootView.findViewById(R.id.btnLoadMore);
        loadMoreButton.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);
        Handler handler = new Handler();
        // LocationLoader runs on this thread's looper once the 3-second delay has passed.
        handler.postDelayed(new LocationLoader(this), 3000);

        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After the first page of 10, visibleCount is 20, so this scrolls to position 10,
                // the first row of the page about to be added.
                recyclerView.scrollToPosition(visibleCount - 10);
                // An active search selects the distance list built from the stored latitude and
                // longitude, and otherwise the plain list is used.
                if  (((BranchFinderActivity) getActivity()).activeSearch != null){
                    showDistanceBranches(latitude,longitude);
                 } else {
                    loadBranchPage();
                     }
                }
        });

        return rootView;
    } // end oncreateview

    //Sorting the nearest branches
    public void sortBranchesByDistance(double latitude, double longitude) {
        // Load More recomputes the distances from this point.
        this.latitude = latitude;
        this.longitude = longitude;
        // The list is rebuilt from scratch on every call.
        sortedList.clear();
        try {
            // Get JSOn array of branches
            JSONObject json = new JSONObject(buildBranchesJson());
            JSONArray jsonArray = json.getJSONArray("branches");
            int branchCount = jsonArray.length();
            for (int i = 0; i < branchCount; i++) {
                JSONObject branch = jsonArray.getJSONObject(i);
                ListDistance item = new ListDistance();
                item.setName(branch.getString("NAME"));
                item.setAddress(branch.getString("ADDRESS"));
                item.setPhone(branch.getString("PHONE"));
                // A LAT or LONG that isn't a number throws NumberFormatException, which the
                // JSONException catch below does not handle, so it reaches the caller.
                Double lat = Double.valueOf(branch.getString("LAT"));
                item.setLat(lat);
                Double lon = Double.valueOf(branch.getString("LONG"));
                item.setLon(lon);
                double distance = GeoUtils.distanceKm(latitude, longitude, lat, lon);
                // The distance in km is shown with at most two decimals, so 3.14159 gives "3.14"
                // and 2.5 gives "2.5".
                DecimalFormat df = new DecimalFormat("#.##");
                String formattedDistance = df.format(distance);
                item.setDistance(formattedDistance);
                sortedList.add(item);
            }
            Collections.sort(sortedList);
            // Only the first page of the sorted list is displayed.
            showDistanceBranches(latitude, longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Loading the branches
    public void loadBranchPage() {
        // Rows are rebuilt from index 0, so each page holds every row so far, not just the new
        // ten.
        branchList.clear();
        try {
            JSONObject json = new JSONObject(buildBranchesJson());
            branchesArray = json.getJSONArray("branches");
            branchCount = branchesArray.length();

            loadMoreButton.setVisibility(View.VISIBLE);
            //Resetting the counter and enable or disable the Load More button according to the values
            if (branchCount - visibleCount < 10) {
                visibleCount = visibleCount + (branchCount - visibleCount);
                loadMoreButton.setVisibility(View.GONE);
            }
            //set the data in items
            for (int i = 0; i < visibleCount; i++) {
                JSONObject jsonObject = branchesArray.getJSONObject(i);
                ListP item = new ListP();
                item.setName(jsonObject.getString("NAME"));
                item.setAddress(jsonObject.getString("ADDRESS"));
                item.setPhone(jsonObject.getString("PHONE"));
                item.setLat(Double.valueOf(jsonObject.getString("LAT")));
                item.setLon(Double.valueOf(jsonObject.getString("LONG")));
                branchList.add(item);
            }

            // This leaves the count ahead by ten, ready for the next page. After the final page it
            // exceeds the total, for example 35 for 25 branches.
            visibleCount = visibleCount + 10;
            // A new adapter is created for every page, and the list scrolls back to the top.
            LocationListAdapter adapter = new LocationListAdapter(recyclerView, branchList, getActivity(), this);
            recyclerView.setAdapter(adapter);
            recyclerView.getAdapter().notifyDataSetChanged();
            recyclerView.scrollToPosition(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Wraps jsonBranches as {"branches": [...]} and returns it as a string, which callers parse
     * again to read the array. The result is null if building it fails.
     */
    public String buildBranchesJson() {
        String jsonStr = null;
        try {
            // Generate the branches object
            JSONObject json = new JSONObject();
            json.put("branches", jsonBranches);

            // Return the String
            jsonStr = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    /**
     * Pages through sortedList, which sortBranchesByDistance must already have filled, and
     * recomputes each distance from the given point. Any exception, such as sortedList holding
     * fewer entries than visibleCount, is printed, and the adapter is then left unchanged.
     */
    public void showDistanceBranches(double latitude, double longitude) {
        distanceList.clear();
        // Get JSOn array of branches
        try {
            JSONObject json = new JSONObject(buildBranchesJson());
            JSONArray jsonArray = json.getJSONArray("branches");
            int branchCount = jsonArray.length();

            loadMoreButton.setVisibility(View.VISIBLE);
            //Resetting the counter and enable or disable the Load More button according to the values
            if (branchCount - visibleCount < 10) {
                visibleCount = visibleCount + (branchCount - visibleCount);
                loadMoreButton.setVisibility(View.GONE);
            }

            //set the data in items
            for (int i = 0; i < visibleCount; i++) {
                ListDistance item = new ListDistance();
                item.setName(sortedList.get(i).getName());
                item.setAddress(sortedList.get(i).getAddress());
                item.setPhone(sortedList.get(i).getPhone());
                Double lat = sortedList.get(i).getLat();
                item.setLat(lat);
                Double lon = sortedList.get(i).getLon();
                item.setLon(lon);
                double distance = GeoUtils.distanceKm(latitude, longitude, lat, lon);
                DecimalFormat df = new DecimalFormat("#.##");
                String formattedDistance = df.format(distance);
                item.setDistance(formattedDistance);
                distanceList.add(item);
            }
            visibleCount = visibleCount + 10;
            LocationListAdapter adapter = new LocationListAdapter(recyclerView, "GPS", distanceList, getActivity(), this);
            recyclerView.setAdapter(adapter);
            recyclerView.getAdapter().notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
