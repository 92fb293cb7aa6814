/*
 * Shows the trip history of the ID number stored under nricno as a list that a text search on one
 * chosen field can narrow. onCreate sends that number to the trip details service through the
 * inner loader, then wires up the list, the spinner, the search box and two date pickers. The
 * loader's onResult later fills the shared trips list and points the adapter at it. Each spinner
 * choice sets selectedFilter and clears the search box, and each change to the box builds a
 * filtered copy from trips and hands that copy to the adapter. The date fields only display the
 * days picked in the dialogs, and a picked start day becomes the earliest day the end picker
 * offers.
 */
package com.quamelor.onetouchUAT;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amgeneral.amassurance.R;
import com.quamelor.Data.TripHistoryData;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import app.base.BaseActivity;
import common.AppUtils;
import app.remote.ApiRequestTask;
import app.remote.ApiResponseListener;
import app.remote.ResponseCallback;
import app.velrivio.TripHistoryAdapter;
import app.util.SecurePrefs;
import app.util.TripDatabaseHelper;

public class TripHistoryActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, DatePickerDialog.OnDateSetListener {
    public static final int DEFAULT_INDEX = 0;
    public Spinner searchSpinner;
    public RecyclerView tripList;
    public EditText searchInput, fromDateInput, toDateInput;
    /**
     * Holds every loaded trip and is only appended to by onResult; the search watcher reads it but
     * never changes it, so clearing the search can bring back the full list.
     */
    public List<TripHistoryData> trips = new ArrayList<>();
    /**
     * searchIds and searchLabels run in parallel: the spinner shows searchLabels and
     * onItemSelected reads both at the same position, so an entry added to one must go into the
     * other at the same index.
     */
    public List<String> searchIds = new ArrayList<>();
    public List<String> searchLabels = new ArrayList<>();
    public TripHistoryAdapter tripAdapter;
    public ImageButton backButton;
    public TextView noDataText;
    /**
     * selectedFilter holds the chosen label, not the id, because the search watcher compares it
     * with the label strings; it stays null until the spinner reports its first selection.
     */
    public String selectedSearchId, selectedFilter;
    public DatePickerDialog startDatePicker;
    public DatePickerDialog endDatePicker;
    /**
     * Set when the start field is touched and cleared when the end field next builds its picker,
     * so the end dialog is rebuilt at most once for each touch of the start field.
     */
    public boolean startDateSelected;
    /**
     * Taken when the activity is created and never changed, so it is both the start picker's
     * default day and its latest allowed day.
     */
    public Calendar startCalendar = Calendar.getInstance();
    /**
     * Starts at the creation time and is replaced in onDateSet by the picked start day, which
     * becomes the end picker's default and earliest day.
     */
    public Calendar endCalendar = Calendar.getInstance();
    public Calendar defaultCalendar = Calendar.getInstance();
    /**
     * Scratch values shared by both touch listeners; each listener fills them just before it
     * builds its dialog.
     */
    public int pickerYear, pickerMonth, pickerDay;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_history);
        new TripDatabaseHelper(getApplicationContext());
        try {
            // If reading the preference or building the JSON throws, the request is skipped and
            // the views below are still set up, but onResult never runs, so noDataText keeps its
            // layout visibility.
            String url = getString(R.string.basepath) + getString(R.string.url_tripdetails);
            JSONObject requestBody = new JSONObject();
            requestBody.put("icNo", SecurePrefs.getSecureString("nricno", this));
            // The loader sends its request from its constructor. onResult uses noDataText,
            // tripList and tripAdapter, which are only assigned further down, so the response must
            // not be delivered before onCreate returns.
            new TripDetailsLoader(TripHistoryActivity.this, requestBody, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        backButton = (ImageButton) findViewById(R.id.imgBack);
        searchSpinner = (Spinner) findViewById(R.id.spinner);
        tripList = (RecyclerView) findViewById(R.id.recycler_view);
        searchInput = (EditText) findViewById(R.id.etsearch);
        noDataText = (TextView) findViewById(R.id.txtNodata);
        fromDateInput = (EditText) findViewById(R.id.txtfromdate);
        toDateInput = (EditText) findViewById(R.id.txttodate);

        // The adapter starts on the same list object as trips, so trips added later appear after
        // notifyDataSetChanged, until the search watcher swaps in a filtered copy.
        tripAdapter = new TripHistoryAdapter(getApplicationContext(), trips);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        tripList.setLayoutManager(mLayoutManager);
        tripList.setItemAnimator(new DefaultItemAnimator());
        tripList.setAdapter(tripAdapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Disabling the button first makes further taps do nothing while the activity
                // closes.
                backButton.setEnabled(false);
                finish();
            }
        });
        // init search by spinner drop down elements
        searchIds.add(getString(R.string.th_searchid_bonus));
        searchIds.add(getString(R.string.th_searchid_date));
        searchIds.add(getString(R.string.th_searchid_hard_break));
        searchIds.add(getString(R.string.th_searchid_kms));
        searchIds.add(getString(R.string.th_searchid_points));
        searchIds.add(getString(R.string.th_searchid_penalty));
        searchIds.add(getString(R.string.th_searchid_rapid_speed));

        searchLabels.add(getString(R.string.th_bonus));
        searchLabels.add(getString(R.string.th_date));
        searchLabels.add(getString(R.string.th_hard_break));
        searchLabels.add(getString(R.string.th_kms));
        searchLabels.add(getString(R.string.th_points));
        searchLabels.add(getString(R.string.th_penalty));
        searchLabels.add(getString(R.string.th_rapid_speed));

        // set adapter to spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, searchLabels);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        searchSpinner.setAdapter(dataAdapter);
        // Setting the adapter makes the spinner report position 0 at its first layout, which sets
        // selectedFilter to the bonus label and clears the box, so the watcher runs once with an
        // empty string.
        searchSpinner.setOnItemSelectedListener(this);

        // Listener for text input
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the result from all of trips on every edit, so both narrowing and
                // widening the search work. Matching is a case-insensitive substring test on the
                // one field chosen in the spinner: with the kms filter and the text 12, a trip
                // whose distance is 112.5 matches.
                ArrayList < TripHistoryData > filteredlist = new ArrayList < TripHistoryData > ();
                String searchstring = s.toString();
                for (TripHistoryData trip : trips) {
                    // An empty search string is contained in every string, so it keeps each trip
                    // whose chosen field is non-null; trips with a null field are dropped, except
                    // under the date filter. A selectedFilter that matches none of the labels adds
                    // nothing.
                    if (selectedFilter.equals(getString(R.string.th_date))) {
                        if (trip.getStart_date() != null) {

                            if (trip.getStart_date().toLowerCase().contains(searchstring.toLowerCase())) {

                                filteredlist.add(trip);
                            }
                        } else if ("-".toLowerCase().contains(searchstring.toLowerCase())) {
                            // trips without a start date are matched as "-"
                            filteredlist.add(trip);
                        }
                    } else if (selectedFilter.equals(getString(R.string.th_penalty))) {
                        if (trip.getPenalty() != null) {
                            if (trip.getPenalty().toLowerCase().contains(searchstring.toLowerCase())) {
                                filteredlist.add(trip);
                            }
                        }
                    } else if (selectedFilter.equals(getString(R.string.th_hard_break))) {
                        if (trip.getHardbrakecnt() != null) {
                            if (trip.getHardbrakecnt().toLowerCase().contains(searchstring.toLowerCase())) {
                                filteredlist.add(trip);
                            }
                        }
                    } else if (selectedFilter.equals(getString(R.string.th_rapid_speed))) {
                        if (trip.getRapidaccelerationcnt() != null) {
                            if (trip.getRapidaccelerationcnt().toLowerCase().contains(searchstring.toLowerCase())) {
                                filteredlist.add(trip);

                            }
                        }
                    } else if (selectedFilter.equals(getString(R.string.th_bonus))) {
                        if (trip.getNon_change_bonus_points() != null) {
                            if (trip.getNon_change_bonus_points().toLowerCase().contains(searchstring.toLowerCase())) {
                                filteredlist.add(trip);
                            }
                        }
                    } else if (selectedFilter.equals(getString(R.string.th_kms))) {
                        if (trip.getDistance() != null) {
                            if (trip.getDistance().toLowerCase().contains(searchstring.toLowerCase())) {
                                filteredlist.add(trip);
                            }
                        }
                    } else if (selectedFilter.equals(getString(R.string.th_points))) {
                        if (trip.getNon_change_points() != null) {
                            if (trip.getNon_change_points().toLowerCase().contains(searchstring.toLowerCase())) {
                                filteredlist.add(trip);
                            }
                        }
                    }
                }
                if (filteredlist.isEmpty()) {
                    // if no item is added in filtered list means no data between set
                    noDataText.setVisibility(View.VISIBLE);
                } else {
                    // if item added in filtered list means data found so hide noDataText TextView
                    noDataText.setVisibility(View.GONE);
                }
                // The adapter's list is replaced with the copy rather than edited in place, which
                // leaves trips whole for the next search.
                tripAdapter.trips = filteredlist;
                tripAdapter.notifyDataSetChanged();
            }
        });
        // onClick listener for start date text input
        fromDateInput.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // Only ACTION_DOWN opens the picker. Returning true for every event consumes the touch, so
        // EditText's own touch handling never runs on this field.
        fromDateInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Tells the next touch on the end field to rebuild its picker from the current
                    // endCalendar.
                    startDateSelected = true;
                    // assign picker default year, month and day:
                    pickerYear = startCalendar.get(Calendar.YEAR);
                    pickerMonth = startCalendar.get(Calendar.MONTH);
                    pickerDay = startCalendar.get(Calendar.DAY_OF_MONTH);

                    // prepare date picker dialog:
                    startDatePicker = DatePickerDialog.newInstance(TripHistoryActivity.this, pickerYear, pickerMonth, pickerDay);
                    startDatePicker.setThemeDark(false);
                    startDatePicker.showYearPickerFirst(false);
                    startDatePicker.setTitle(TripHistoryActivity.this.getResources().getString(R.string.start_date));
                    // The latest selectable start day is the day the activity was created.
                    startDatePicker.setMaxDate(startCalendar);

                    // show date picker dialog:
                    startDatePicker.show(getSupportFragmentManager(), TripHistoryActivity.this.getResources().getString(R.string.start_date));

                }

                return true;
            }
        });

        // onTouch listener for end date text input
        toDateInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Without a touch on the start field since the last build, the earlier
                    // endDatePicker is shown again unchanged; if the start field was never
                    // touched, endDatePicker is still null and nothing opens.
                    if (startDateSelected) {
                        startDateSelected = false;
                        // assign picker default year, month and day:
                        pickerYear = endCalendar.get(Calendar.YEAR);
                        pickerMonth = endCalendar.get(Calendar.MONTH);
                        pickerDay = endCalendar.get(Calendar.DAY_OF_MONTH);

                        // prepare picker dialog:
                        endDatePicker = DatePickerDialog.newInstance(TripHistoryActivity.this, pickerYear, pickerMonth, pickerDay);
                        endDatePicker.setThemeDark(false);
                        endDatePicker.showYearPickerFirst(false);
                        endDatePicker.setTitle(TripHistoryActivity.this.getResources().getString(R.string.end_date));
                        // The end range runs from endCalendar to now. If the start field was
                        // touched but no day was picked, endCalendar is still the creation time,
                        // so the range usually holds only the current day.
                        endDatePicker.setMaxDate(Calendar.getInstance());
                        // set endCalendar as the minimum selectable date
                        endDatePicker.setMinDate(endCalendar);

                    }
                    // show dialog:
                    if (endDatePicker != null) {
                        endDatePicker.show(getSupportFragmentManager(), TripHistoryActivity.this.getResources().getString(R.string.end_date));
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // get the source of click event
        int sourceId = parent.getId();
        if (sourceId == R.id.spinner) {
            // Every branch does the same: the label at the chosen position becomes selectedFilter,
            // and clearing the box runs the watcher again, so the list resets to all trips whose
            // newly chosen field is non-null.
            selectedSearchId = searchIds.get(position);
            if (selectedSearchId.equals(getString(R.string.th_searchid_bonus))) {
                selectedFilter = searchLabels.get(position);
                searchInput.setText("");
            } else if (selectedSearchId.equals(getString(R.string.th_searchid_date))) {
                selectedFilter = searchLabels.get(position);
                searchInput.setText("");
            } else if (selectedSearchId.equals(getString(R.string.th_searchid_hard_break))) {
                selectedFilter = searchLabels.get(position);
                searchInput.setText("");
            } else if (selectedSearchId.equals(getString(R.string.th_searchid_kms))) {
                selectedFilter = searchLabels.get(position);
                searchInput.setText("");
            } else if (selectedSearchId.equals(getString(R.string.th_searchid_points))) {
                selectedFilter = searchLabels.get(position);
                searchInput.setText("");
            } else if (selectedSearchId.equals(getString(R.string.th_searchid_penalty))) {
                selectedFilter = searchLabels.get(position);
                searchInput.setText("");
            } else if (selectedSearchId.equals(getString(R.string.th_searchid_rapid_speed))) {
                selectedFilter = searchLabels.get(position);
                searchInput.setText("");
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    // Shows the picked date in its field; a picked start date is the end picker's first day.
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // getInstance keeps the current time of day and only the year, month and day are replaced;
        // monthOfYear is zero-based as Calendar expects, so 2 shows as Mar in an English locale.
        Calendar picked = Calendar.getInstance();
        picked.set(year, monthOfYear, dayOfMonth);
        String text = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(picked.getTime());
        // Dialogs are told apart by identity, and anything other than the current startDatePicker
        // is handled as the end dialog.
        if (view == startDatePicker) {
            // The end picker reads this only when it is next rebuilt, which first needs a touch on
            // the start field; an end dialog already built keeps its old minimum.
            endCalendar = (Calendar) picked.clone();
            fromDateInput.setText(text);
        } else {
            toDateInput.setText(text);
        }
    }


    // Loads trip details
    public class TripDetailsLoader implements ResponseCallback, ApiResponseListener {

        public Context context;
        public String url;
        public JSONObject requestBody;

        public TripDetailsLoader(Context context, JSONObject requestBody, String url) {
            this.context = context;
            this.url = url;
            this.requestBody = requestBody;
            new ApiRequestTask(context, this, requestBody, false, url).execute();
        }

        //------method to retry if any things fail-----//
        @Override
        public void retryRequest() {
            // Reuses the stored context, body and URL, so a retry repeats the first request
            // exactly.
            new ApiRequestTask(context, this, requestBody, false, url).execute();
        }

        /*
         * Handles the API result: on success the trip details are parsed, on an auth error the OAuth token is refreshed
         */
        @Override
        public void onResult(boolean success, String result) {
            JSONObject resjson = new JSONObject();

            try {
                if (success) {
                    resjson = new JSONObject(result);

                    // A missing status or tripDetails value throws, the catch below handles it,
                    // and trips stays as it was.
                    String status = resjson.getString("status");
                    // Only status R000 is read as trip data; any other status adds nothing and
                    // falls through to the empty-list handling below.
                    if (status.equalsIgnoreCase("R000")) {
                        String stencryptdata = resjson.getString("data");
                        // The data field carries an encrypted string, and AppUtils.decrypt turns
                        // it into the JSON text that holds the tripDetails array.
                        String tripData = AppUtils.decrypt(stencryptdata);
                        System.out.println("b ranchdata---");
                        JSONObject jsonobj = new JSONObject(tripData);
                        JSONObject jsonNode = null;
                        JSONArray jsonarray = jsonobj.getJSONArray("tripDetails");
                        for (int i = 0; i < jsonarray.length(); i++) {
                            jsonNode = jsonarray.getJSONObject(i);
                            // hh:mm a gives a 12-hour clock with a marker, which is then
                            // uppercased, so a parsed 14:05 shows as 02:05 PM in an English
                            // locale.
                            DateFormat formatter = new SimpleDateFormat("hh:mm a");

                            // These "-" values are what the list shows, and what the date filter
                            // matches, when a time is absent.
                            String starttime = "-", endtime = "-";
                            String date = "-";
                            // A time that is null, missing or empty stays "-". parse throws when a
                            // value does not match common_date_format, which ends the loop through
                            // the catch below, and trips already added stay in the list.
                            if (!jsonNode.isNull("starttime") && jsonNode.getString("starttime").length() > 0) {
                                starttime = jsonNode.getString("starttime");
                                Date startDate = new SimpleDateFormat(getString(R.string.common_date_format)).parse(starttime);
                                date = new SimpleDateFormat("dd-MMM-yyyy").format(startDate);
                                starttime = formatter.format(startDate).toUpperCase();
                            }
                            if (!jsonNode.isNull("endtime") && jsonNode.getString("endtime").length() > 0) {
                                endtime = jsonNode.getString("endtime");
                                Date endDate = new SimpleDateFormat(getString(R.string.common_date_format)).parse(endtime);
                                endtime = formatter.format(endDate).toUpperCase();
                            }

                            // The raw start and end strings go in through optString, which yields
                            // "" for a missing key, beside their formatted forms. Every other
                            // field uses getString, so a missing key throws and stops the loop
                            // just as a bad time does.
                            TripHistoryData data = new TripHistoryData(
                                    jsonNode.getString("tripid"),
                                    jsonNode.getString("levelid"),
                                    jsonNode.optString("starttime"),
                                    date,
                                    starttime,
                                    jsonNode.optString("endtime"),
                                    endtime,
                                    jsonNode.getString("startlocation"),
                                    jsonNode.getString("endlocation"),
                                    jsonNode.getString("status"),
                                    jsonNode.getString("distance"),
                                    jsonNode.getString("maxspeed"),
                                    jsonNode.getString("averagespeed"),
                                    jsonNode.getString("points"),
                                    jsonNode.getString("bonuspoints"),
                                    jsonNode.getString("overallrunningtime"),
                                    jsonNode.getString("idletme"),
                                    jsonNode.getString("rapidacccount"),
                                    jsonNode.getString("hardbrakecount"),
                                    "",
                                    "",
                                    jsonNode.getString("distractioncount"),
                                    jsonNode.getString("penalty"),
                                    jsonNode.getString("actualpoints"),
                                    jsonNode.getString("actualbonuspoints"));

                            // trips is appended to and never cleared, so each successful result
                            // adds its trips after those already held.
                            trips.add(data);

                        }

                    }
                } else {
                    //----if server throw error and condition for oauth expiry-----//
                    if (result.equalsIgnoreCase(getResources().getString(R.string.authresponsecode))) {
                        String refreshUrl = context.getString(R.string.oauthexpire) + SecurePrefs.getSecureString("refresh_token", context);

                        new app.remote.TokenRefresher(context, refreshUrl, this);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Runs after every result, whether it succeeded, failed or threw while parsing, so
            // each result ends by showing either the list or the no-data text.
            if (trips.size() > 0) {
                noDataText.setVisibility(View.GONE);
                tripList.setVisibility(View.VISIBLE);
                // The spinner's first selection has pointed the adapter at a filtered copy.
                tripAdapter.trips = trips;
                tripAdapter.notifyDataSetChanged();
            } else {
                noDataText.setVisibility(View.VISIBLE);
                tripList.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAuthFailed() {

        }
    }
}
