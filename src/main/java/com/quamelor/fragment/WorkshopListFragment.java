/*
 * Shows workshops from the shared ListStore.workshops list in a RecyclerView, ten more at a time,
 * either in list order or nearest first. loadPage copies the first pageSize rows into workshops.
 * sortByDistance builds sortedList with distances from a point, sorts it and hands off to
 * showNearby, which copies the first pageSize sorted rows into distanceList. Both paths grow the
 * static pageSize by 10 after each page, and usingGps records which path Load More and the
 * activity's filter callback should repeat. Workshop details reach the map through onLocation,
 * which casts the host to WorkshopFinderActivity.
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
import com.quamelor.onetouchUAT.WorkshopFinderActivity;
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
 * Lists workshops in pages of 10, either in ListStore.workshops order (loadPage) or by distance
 * (sortByDistance, then showNearby).
 */
public class WorkshopListFragment extends Fragment implements LocationCallback  {
    public String currentFilter;
    public List<ListP> workshops = new ArrayList<>();
    /**
     * Static, so every instance of this fragment shares one page counter. It holds how many rows
     * the next page call will show, and callers reset it to 10 to start over.
     */
    public static int pageSize = 10;
    public RecyclerView recyclerView;
    public Button loadMoreButton;
    /**
     * The last point given to sortByDistance. Load More and the filter callback reuse it while
     * usingGps is true.
     */
    public double userLat, userLon;
    /**
     * Set to true by sortByDistance and to false by loadPage. It picks which of the two paging
     * paths later taps repeat.
     */
    public boolean usingGps;
    /**
     * Holds only the rows on screen in distance mode, while sortedList holds every workshop in
     * sorted order.
     */
    public List<ListDistance> distanceList = new ArrayList<>();
    public JSONArray workshopsJson = new JSONArray();
    public List<ListDistance> sortedList = new ArrayList<>();


    public WorkshopListFragment() {
        // Copies the shared list at construction. loadPage clears and refills this copy, so
        // afterwards it holds only the rows shown.
        workshops=new ArrayList<>(ListStore.workshops);

    }

    /**
     * workshopsJson is only wrapped by buildJson; the rows themselves come from ListStore.workshops.
     * It is kept in the arguments too, so the fragment the system re-creates has it.
     */
    public WorkshopListFragment(JSONArray workshopsJson) {
        this.workshopsJson = workshopsJson;
        Bundle arguments = new Bundle();
        arguments.putString("workshops", workshopsJson.toString());
        setArguments(arguments);
    }

    /**
     * Passes a workshop's details to the host activity's map. The cast throws ClassCastException
     * if the fragment sits in any other activity.
     */
    @Override
    public void onLocation(double lat, double lon,
                           String name, String address, String phone) {
        ((WorkshopFinderActivity) getActivity()).addWorkshopMarker(lat, lon, name, address, phone);
    }

    /** Sorts the workshops by distance from the given point and shows the first page */
    public void sortByDistance(double origLat, double origLon) {
        // Load More goes on in distance order from this point.
        usingGps = true;
        userLat = origLat;
        userLon = origLon;
        // Cleared so that repeated calls, for example from the filter callback, rebuild the list
        // instead of appending to it.
        sortedList.clear();
        try {
            String jsonStr = buildJson();
            if (jsonStr != null) {
                JSONObject obj = new JSONObject(jsonStr);
                JSONArray arr = obj.getJSONArray("workshops");

                int length = ListStore.workshops.size();
                for (int i = 0; i < length; i++) {
                    // workshopsJson must hold at least as many JSON objects as ListStore.workshops;
                    // otherwise this throws JSONException, and no sort or page happens.
                    arr.getJSONObject(i);
                    ListDistance item = new ListDistance();
                    item.setName(ListStore.workshops.get(i).getName());
                    item.setAddress(ListStore.workshops.get(i).getAddress());
                    item.setPhone(ListStore.workshops.get(i).getPhone());
                    Double lat = ListStore.workshops.get(i).getLat();
                    item.setLat(lat);
                    Double lon = ListStore.workshops.get(i).getLon();
                    item.setLon(lon);
                    double dist = GeoUtils.distanceKm(
                            origLat, origLon, lat, lon);
                    // Keeps at most two decimals and drops trailing zeros, so 3.14159 becomes
                    // "3.14" and 2.0 becomes "2".
                    item.setDistance(new DecimalFormat("#.##").format(dist));
                    sortedList.add(item);
                }
                // The order comes from ListDistance's own compareTo.
                Collections.sort(sortedList);
                // showNearby uses the current pageSize, so callers set it to 10 beforehand to
                // start from the top.
                showNearby(origLat, origLon);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadPage() {
        usingGps = false;
        workshops.clear();
        int total = ListStore.workshops.size();
        // Decides whether this is the last page. With 25 workshops and pageSize 10, 25 - 10 = 15,
        // so ten rows show, the button stays visible and pageSize becomes 20. Next time 25 - 20 =
        // 5 < 10, so pageSize becomes 25, all rows show and the button hides.
        if (total - pageSize < 10) {
            // Sets pageSize to exactly total so the loop below stays in range. With fewer than 10
            // workshops this shortens the first page too, for example to 4 rows when total is 4.
            pageSize += total - pageSize;
            loadMoreButton.setVisibility(View.GONE);
        } else {
            loadMoreButton.setVisibility(View.VISIBLE);
        }
        // Rebuilds from index 0 each time rather than appending, so every page call lists all rows
        // up to pageSize.
        for (int i = 0; i < pageSize; i++) {
            ListP item = new ListP();
            item.setName(ListStore.workshops.get(i).getName());
            item.setAddress(ListStore.workshops.get(i).getAddress());
            item.setPhone(ListStore.workshops.get(i).getPhone());
            item.setLat(ListStore.workshops.get(i).getLat());
            item.setLon(ListStore.workshops.get(i).getLon());
            workshops.add(item);
        }
        // Prepares the count for the next Load More. After the last page it exceeds total, but the
        // clamp above brings it back down before it is used as a bound.
        pageSize += 10;
        LocationListAdapter adapter =
                new LocationListAdapter(recyclerView, workshops, getActivity(), this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Wraps workshopsJson as {"workshops": [...]} so sortByDistance can parse it back as an
     * object. If put throws, it prints the trace and returns null, and sortByDistance then does
     * nothing.
     */
    public String buildJson() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("workshops", workshopsJson);
            return obj.toString();
        } catch (Exception e1) {
            try {
                e1.printStackTrace();
                return null;
            } catch (Exception e2) {
                e2.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Shows the first pageSize rows of sortedList, so sortByDistance must have filled that list
     * first. Load More calls this again with the saved point to show ten more rows.
     */
    public void showNearby(double origLat, double origLon) {
        distanceList.clear();
        try {
            int length = ListStore.workshops.size();
            loadMoreButton.setVisibility(View.VISIBLE);
            // Uses the same last-page clamp as loadPage. It is measured against the full workshop
            // count, which equals the size of sortedList after sortByDistance.
            if (length - pageSize < 10) {
                pageSize += length - pageSize;
                loadMoreButton.setVisibility(View.GONE);
            }
            for (int i = 0; i < pageSize; i++) {
                ListDistance item = new ListDistance();
                item.setName(sortedList.get(i).getName());
                item.setAddress(sortedList.get(i).getAddress());
                item.setPhone(sortedList.get(i).getPhone());
                Double lat = sortedList.get(i).getLat();
                item.setLat(lat);
                Double lon = sortedList.get(i).getLon();
                item.setLon(lon);
                // Recomputes the distance from the given point instead of copying it from
                // sortedList, so it always matches origLat/origLon.
                double dist = GeoUtils.distanceKm(
                        origLat, origLon, lat, lon);
                item.setDistance(new DecimalFormat("#.##").format(dist));
                distanceList.add(item);
            }
            pageSize += 10;
            LinearLayoutManager lm = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(lm);
            LocationListAdapter adapter =
                    new LocationListAdapter(recyclerView, "GPS",
                            distanceList, getActivity(), this);
            recyclerView.setAdapter(adapter);
            recyclerView.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            // Any exception here is only printed, and no new adapter is set.
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_list, container, false);
        try {
            // Restores workshopsJson when the fragment was built with the JSON constructor or
            // re-created from its arguments. With the no-argument constructor it stays an empty
            // array.
            if (getArguments() != null) workshopsJson = new JSONArray(getArguments().getString("workshops"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        recyclerView = root.findViewById(R.id.recycler_view);
        new TripDatabaseHelper(getActivity());
        // Runs WorkshopListLocationTask for this fragment 3 s after the view is built, on this thread's
        // looper.
        new Handler().postDelayed(new WorkshopListLocationTask(this), 3000L);

        ((WorkshopFinderActivity) getActivity()).filterHelper =
                new StringCallback() {
                    @Override
                    public void onResult(String filter) {
                        // Remembered so Load More in list mode knows a filter has arrived. Both
                        // branches below do the same thing: reset pageSize to 10 and rebuild the
                        // first page in the current mode. The rows themselves are not filtered
                        // here.
                        currentFilter = filter;
                        if (filter.toLowerCase().equals("all workshops")) {
                            recyclerView.setLayoutManager(
                                    new LinearLayoutManager(getActivity()));
                            if (!usingGps) {
                                pageSize = 10;
                                loadPage();
                            } else {
                                pageSize = 10;
                                sortByDistance(userLat, userLon);
                            }
                        } else {
                            recyclerView.setLayoutManager(
                                    new LinearLayoutManager(getActivity()));
                            if (!usingGps) {
                                pageSize = 10;
                                loadPage();
                            } else {
                                pageSize = 10;
                                sortByDistance(userLat, userLon);
                            }
                        }
                    }
                };

        recyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(false);

        loadMoreButton = root.findViewById(R.id.btnLoadMore);
        // Hidden until loadPage or showNearby finds that more rows remain.
        loadMoreButton.setVisibility(View.GONE);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Move the list back to the last loaded items
                recyclerView.scrollToPosition(pageSize - 10);
                // Load by GPS or static filter
                if (usingGps) {
                    // Distance mode shows ten more rows from the saved point. List mode reloads
                    // only after the filter callback has set a non-empty currentFilter.
                    showNearby(userLat, userLon);
                } else if (currentFilter.length() != 0) {
                    loadPage();
                }
            }
        });

        return root;
    }


}
