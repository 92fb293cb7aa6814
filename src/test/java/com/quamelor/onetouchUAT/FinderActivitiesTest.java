/*
 * Robolectric tests for the workshop, branch and EV-charging finder screens, each run against a
 * Server on the default port with fixed preference keys and granted location and call permissions.
 * The ListStore lists, the cached LocationService fix, the page sizes and the allWorkshops flag
 * are all static, so setUp resets them before any screen is built. Helpers drive the main looper:
 * waitFor polls a condition and later skips simulated time. Other helpers find pages among an
 * activity's fragments, reach the map inside a map page, and read texts, dialog messages and list
 * item counts.
 */
package com.quamelor.onetouchUAT;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.amgeneral.amassurance.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.quamelor.Data.ListP;
import com.quamelor.fragment.BranchListFragment;
import com.quamelor.fragment.BranchMapFragment;
import com.quamelor.fragment.EvChargingListFragment;
import com.quamelor.fragment.NearbyMapFragment;
import com.quamelor.fragment.WorkshopListFragment;
import com.quamelor.fragment.EvChargingMapFragment;
import com.quamelor.util.LocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.util.ListStore;
import app.util.SecurePrefs;
import app.velrivio.SuggestionAdapter;
import server.Server;

/** Workshop, branch and EV-charging finders against the server replacement and the Maps stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FinderActivitiesTest {
    /**
     * Started in setUp and stopped in tearDown; a test that stops it early must start a new one
     * before it returns.
     */
    Server server;
    Application app;
    LocationManager locationManager;

    @Before
    public void setUp() throws Exception {
        server = Server.start(Server.DEFAULT_PORT);
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "finders-device");
        // Key material and client strings go straight into the SecurePrefs file with a synchronous
        // commit, so loadKeys on the next line sees them.
        app.getSharedPreferences(SecurePrefs.PREFS_NAME, 0).edit().putString("aessalt", "br3pl4c3m3ntSalt")
                .putString("aesivspec", "k7Wi5rA7eQ7hB2bF").putString("aespassword", "backendReplacementKey")
                .putString("clientstring", "onetouch-mobile").putString("secretstr", "onetouch-mobile-secret").commit();
        SecurePrefs.loadKeys(app);
        // Granting location and call permissions up front lets the finders reach their location
        // and dial paths without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Each test starts with GPS off and no last network fix, the state in which the finders
        // show the no-GPS dialog.
        gps(false, null);
        // These lists and the cached fix are static and outlive every activity, so they are
        // cleared here.
        ListStore.workshops = new ArrayList<>();
        ListStore.evStations = new ArrayList<>();
        LocationService.lastLocation = null;
        // Restores the static filter and paging settings that tests change, such as allWorkshops
        // in the filter test.
        WorkshopFinderActivity.allWorkshops = true;
        WorkshopListFragment.pageSize = 10;
        BranchListFragment.visibleCount = 10;
        EvChargingListFragment.pageSize = 10;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * GPS follows the flag; the network provider is enabled only when a last location is given,
     * and that location becomes its last known fix.
     */
    void gps(boolean on, Location last) {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, last != null);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);
    }

    static Location at(double lat, double lon) {
        // The fix is marked as coming from the network provider, matching where gps stores it.
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    /**
     * Idles the main looper and then checks the condition, every 10 ms for up to 10 seconds of
     * wall time. A RuntimeException from the condition counts as not ready yet, and running out of
     * time fails with an AssertionError.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) {
                    return;
                }
            } catch (RuntimeException notYet) {
                // pages or map not there yet
            }
        }
        throw new AssertionError("timed out");
    }

    static void later(int seconds) {
        // Advances the main looper's clock, so delayed work runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Returns the first fragment of the given type in the activity's support fragment manager, or
     * null when no such page has been added.
     */
    static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    static GoogleMap map(Fragment page) {
        // Finds the SupportMapFragment by R.id.mapView among the page's child fragments and
        // returns its map field; a missing page or fragment throws, which waitFor treats as not
        // ready.
        return ((SupportMapFragment) page.getChildFragmentManager().findFragmentById(R.id.mapView)).map;
    }

    static String text(View root, int id) {
        // Throws when the id is missing or is not a TextView, which waitFor also treats as not
        // ready.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        // Reads the message of the most recently created dialog, whether or not it is still
        // showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static int rows(Fragment listPage) {
        // Counts adapter items, not laid-out rows, so it reflects everything the page has loaded.
        return ((RecyclerView) listPage.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount();
    }

    WorkshopFinderActivity workshops() throws Exception {
        final WorkshopFinderActivity activity = Robolectric.buildActivity(WorkshopFinderActivity.class).setup().get();
        // The server's workshop data has five places; waiting for list rows and at least five
        // markers makes sure both pages have drawn before a test inspects them.
        waitFor(() -> activity.dataLoaded && ListStore.workshops.size() == 5 && rows(page(activity, WorkshopListFragment.class)) > 0
                && map(page(activity, NearbyMapFragment.class)).markers.size() >= 5);
        return activity;
    }

    @Test
    public void workshopListLoadsAllMarkersAndFirstPageWithoutLocation() throws Exception {
        WorkshopFinderActivity activity = workshops();
        GoogleMap map = map(page(activity, NearbyMapFragment.class));
        assertEquals(5, map.markers.size());
        // Without a fix, every workshop gets a marker and the camera shows an overview at zoom 4,
        // centred at latitude 3.13.
        assertEquals(4f, map.getCameraPosition().zoom, 0);
        assertEquals(3.1300, map.getCameraPosition().target.latitude, 1e-9);
        // Five places fit in the first page of ten, so all of them are listed.
        assertEquals(5, rows(page(activity, WorkshopListFragment.class)));
        // GPS is off from setUp, so the no-GPS dialog was shown.
        assertEquals(app.getString(R.string.no_gps_content), dialogMessage());
    }

    @Test
    public void nearestWorkshopIsSelectedAndMarkerTapCallAndDirectionsWork() throws Exception {
        // GPS on, with a network fix right next to one workshop, makes that workshop the nearest.
        gps(true, at(3.118, 101.618));
        WorkshopFinderActivity activity = workshops();
        NearbyMapFragment mapPage = page(activity, NearbyMapFragment.class);
        View root = mapPage.getView();
        assertEquals("Jaya Auto Panel", text(root, R.id.tv_name));
        Marker blue = null;
        for (Marker marker : map(mapPage).markers) {
            // The selected place is drawn with a blue icon; if several markers were blue, the last
            // one found would win.
            if (marker.options.getIcon() != null && marker.options.getIcon().hue == BitmapDescriptorFactory.HUE_BLUE) {
                blue = marker;
            }
        }
        // 3.1179 is the nearest workshop's own latitude, not the fix's 3.118.
        assertEquals(3.1179, blue.getPosition().latitude, 1e-9);
        // Selecting a place zooms the camera in to 12.
        assertEquals(12f, map(mapPage).getCameraPosition().zoom, 0);
        // two numbers: phone chips instead of the single phone line
        assertEquals(View.VISIBLE, root.findViewById(R.id.recLay).getVisibility());
        assertEquals(2, ((RecyclerView) root.findViewById(R.id.listView)).getAdapter().getItemCount());

        root.findViewById(R.id.btnCall).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial intent uses ACTION_DIAL, which opens the dialer with the number instead of
        // placing the call.
        assertEquals("tel:03-78761234", dial.getDataString());
        root.findViewById(R.id.btnGetDirection).performClick();
        // daddr carries the selected workshop's coordinates, as in 3.1179,101.617.
        assertEquals("https://maps.google.com/maps?saddr=Your+location&daddr=3.1179,101.617",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // markers are tagged in distance order, whichever location source drew them
        Marker second = null;
        for (Marker marker : map(mapPage).markers) {
            if (Integer.valueOf(1).equals(marker.getTag())) {
                second = marker;
            }
        }
        // Tapping the marker tagged 1 selects the entry at index 1 of distances and shows it on
        // the card.
        assertTrue(map(mapPage).clickMarker(second));
        assertEquals(mapPage.distances.get(1).getName(), text(root, R.id.tv_name));
        assertEquals(mapPage.distances.get(1).getLat(), second.getPosition().latitude, 1e-9);
        // the untagged marker redrawn on top of the previous selection still opens it
        Marker previous = null;
        for (Marker marker : map(mapPage).markers) {
            if (marker.getTag() == null && marker.getPosition().latitude == 3.1179) {
                previous = marker;
            }
        }
        // Tapping the untagged marker at the previous selection's latitude brings that workshop
        // back onto the card.
        assertTrue(map(mapPage).clickMarker(previous));
        assertEquals("Jaya Auto Panel", text(root, R.id.tv_name));
    }

    @Test
    public void workshopListPagesByTenWithLoadMore() throws Exception {
        WorkshopFinderActivity activity = workshops();
        WorkshopListFragment listPage = page(activity, WorkshopListFragment.class);
        // Replaces the store with 25 generated places; handing the all-workshops id to the filter
        // result reloads the list page from it.
        ListStore.workshops = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            ListP place = new ListP();
            place.setName("Workshop " + i);
            place.setAddress("Street " + i);
            place.setPhone("03-0000");
            place.setLat(3.0 + i / 100.0);
            place.setLon(101.5);
            ListStore.workshops.add(place);
        }
        activity.filterHelper.onResult(app.getString(R.string.repairer_id_all_workshops));
        Button loadMore = listPage.getView().findViewById(R.id.btnLoadMore);
        // With a page size of 10, 25 places show 10 items first; one load-more tap lists all 25
        // and hides the button.
        assertEquals(10, rows(listPage));
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        loadMore.performClick();
        assertEquals(25, rows(listPage));
        assertEquals(View.GONE, loadMore.getVisibility());
    }

    @Test
    public void repairerFilterKeepsOnlyThatTypeOnMapAndList() throws Exception {
        WorkshopFinderActivity activity = workshops();
        // Spinner position 2 picks a repairer type that matches two workshops, so both the store
        // and the map shrink to those two, and allWorkshops turns false.
        activity.repairerTypeSpinner.setSelection(2);
        waitFor(() -> ListStore.workshops.size() == 2 && rows(page(activity, WorkshopListFragment.class)) == 2);
        assertEquals("Klang Glass Specialist", ListStore.workshops.get(0).getName());
        assertEquals("Cheras Motor Works", ListStore.workshops.get(1).getName());
        assertEquals(2, map(page(activity, NearbyMapFragment.class)).markers.size());
        assertFalse(WorkshopFinderActivity.allWorkshops);
        // Position 0 brings back all five workshops and sets allWorkshops again.
        activity.repairerTypeSpinner.setSelection(0);
        waitFor(() -> ListStore.workshops.size() == 5);
        assertTrue(WorkshopFinderActivity.allWorkshops);
    }

    @Test
    public void searchSuggestsNamesShowsNoRecordRowAndSelectsThePlace() throws Exception {
        WorkshopFinderActivity activity = workshops();
        // Position 1 switches the search to name mode, which attaches the SuggestionAdapter
        // filtered below.
        activity.searchTypeSpinner.setSelection(1);
        waitFor(() -> "name".equals(activity.searchMode));
        SuggestionAdapter suggestions = (SuggestionAdapter) activity.searchField.getAdapter();
        // Matching ignores case: the upper-case query finds the mixed-case name.
        suggestions.getFilter().filter("JAYA AUTO");
        waitFor(() -> suggestions.getCount() == 1 && suggestions.getItem(0).equals("Jaya Auto Panel"));
        suggestions.getFilter().filter("nowhere");
        // With no match, the first suggestion is the no_record text instead of an empty list.
        waitFor(() -> suggestions.getItem(0).equals(app.getString(R.string.no_record)));

        // A separate ListView gives onItemClick a parent whose adapter is the suggestion list.
        ListView rowsView = new ListView(activity);
        rowsView.setAdapter(suggestions);
        activity.searchField.setText("nowhere");
        // Picking the no_record row clears the field instead of selecting a place.
        activity.searchField.getOnItemClickListener().onItemClick(rowsView, null, 0, 0);
        assertEquals("", activity.searchField.getText().toString());

        suggestions.getFilter().filter("Cheras");
        waitFor(() -> suggestions.getItem(0).equals("Cheras Motor Works"));
        activity.searchField.setText("Cheras Motor Works");
        activity.searchField.getOnItemClickListener().onItemClick(rowsView, null, 0, 0);
        // Picking a real name switches to the map tab at position 0 and shows that place on the
        // card.
        assertEquals(0, activity.tabLayout.getSelectedTabPosition());
        assertEquals("Cheras Motor Works", text(page(activity, NearbyMapFragment.class).getView(), R.id.tv_name));
    }

    @Test
    public void locateMeSortsByTheFixOrExplainsThatGpsIsOff() throws Exception {
        WorkshopFinderActivity activity = workshops();
        // With GPS off, the locate-me button shows the no-GPS dialog and stays visible.
        activity.gpsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.no_gps_content), dialogMessage());
        assertEquals(View.VISIBLE, activity.gpsButton.getVisibility());
        // Hiding the button first shows that the dialog's positive button makes it visible again
        // and closes the dialog.
        activity.gpsButton.setVisibility(View.GONE);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, activity.gpsButton.getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        gps(true, null);
        // GPS is now on and a cached fix lies near one workshop; four simulated seconds let the
        // lookup and re-sort finish.
        LocationService.lastLocation = at(2.93, 101.65);
        activity.gpsButton.performClick();
        later(4);
        WorkshopListFragment listPage = page(activity, WorkshopListFragment.class);
        assertEquals("Cyberjaya Electric Motors", text(page(activity, NearbyMapFragment.class).getView(), R.id.tv_name));
        assertEquals("Cyberjaya Electric Motors", listPage.distanceList.get(0).getName());
        // The list page records that it is now ordered by the device fix.
        assertTrue(listPage.usingGps);
        assertEquals(View.VISIBLE, activity.gpsButton.getVisibility());
    }

    @Test
    public void gpsButtonBeforeTheListHasLoadedDoesNothing() throws Exception {
        // With the server down the list never loads, so neither tap, first with GPS off and then
        // with it on, may build the pages.
        server.stop();
        WorkshopFinderActivity activity = Robolectric.buildActivity(WorkshopFinderActivity.class).setup().get();
        later(4);
        assertEquals(View.VISIBLE, activity.gpsButton.getVisibility());
        activity.gpsButton.performClick();
        gps(true, null);
        LocationService.lastLocation = at(3.1, 101.6);
        activity.gpsButton.performClick();
        later(8);
        assertFalse(activity.dataLoaded);
        // The pager never received an adapter.
        assertNull(activity.viewPager.getAdapter());
        // A new server replaces the stopped one, so tearDown has one to stop.
        server = Server.start(Server.DEFAULT_PORT);
    }

    @Test
    public void theWorkshopTheUserStandsAtIsNearestAtZeroKm() throws Exception {
        WorkshopFinderActivity activity = workshops();
        // Moves the second stored workshop onto the point passed below, so its distance is exactly
        // zero and it sorts first.
        ListStore.workshops.get(1).setLat(3.06);
        ListStore.workshops.get(1).setLon(101.5);
        NearbyMapFragment mapPage = page(activity, NearbyMapFragment.class);
        mapPage.showNearbyPlaces(3.06, 101.5);
        // A zero distance is shown as the string "0".
        assertEquals("0", mapPage.distances.get(0).getDistance());
        assertEquals("Klang Glass Specialist", text(mapPage.getView(), R.id.tv_name));
    }

    @Test
    public void listPagesMadeByTheSystemKeepTheirPlaces() throws Exception {
        // GPS on with a fix near one workshop gives a known nearest entry to check after
        // re-creation.
        gps(true, at(3.118, 101.618));
        ActivityController<WorkshopFinderActivity> workshopScreen = Robolectric.buildActivity(WorkshopFinderActivity.class).setup();
        waitFor(() -> workshopScreen.get().dataLoaded && ListStore.workshops.size() == 5);
        // the list page the system re-creates after a rotation still sorts by distance
        workshopScreen.recreate();
        waitFor(() -> workshopScreen.get().dataLoaded && ListStore.workshops.size() == 5);
        // Four simulated seconds let the re-created page finish sorting by the fix.
        later(4);
        assertEquals("Jaya Auto Panel", page(workshopScreen.get(), WorkshopListFragment.class).distanceList.get(0).getName());
        // a page made with the no-argument constructor, as the system makes it, lists in store order
        WorkshopListFragment made = new WorkshopListFragment();
        // commitNow attaches the fragment synchronously, so loadPage can run right after it.
        workshopScreen.get().getSupportFragmentManager().beginTransaction().add(made, "made").commitNow();
        made.loadPage();
        assertEquals(5, ListStore.workshops.size());
        // Loading that page leaves the store at five places and lists all of them.
        assertEquals(5, rows(made));

        // The EV screen is checked the same way: three stations, the nearest first after
        // re-creation, and a no-argument page that lists all three.
        ActivityController<EV_Charging_filter> evScreen = Robolectric.buildActivity(EV_Charging_filter.class).setup();
        waitFor(() -> evScreen.get().dataLoaded && ListStore.evStations.size() == 3);
        evScreen.recreate();
        waitFor(() -> evScreen.get().dataLoaded && ListStore.evStations.size() == 3);
        later(4);
        assertEquals("Sunway Pyramid AC Charger", page(evScreen.get(), EvChargingListFragment.class).distances.get(0).getName());
        EvChargingListFragment madeEv = new EvChargingListFragment();
        evScreen.get().getSupportFragmentManager().beginTransaction().add(madeEv, "made").commitNow();
        madeEv.loadStationPage();
        assertEquals(3, ListStore.evStations.size());
        assertEquals(3, rows(madeEv));
    }

    @Test
    public void branchFinderRecreatedByTheSystemStillListsItsBranches() throws Exception {
        ActivityController<BranchFinderActivity> controller = Robolectric.buildActivity(BranchFinderActivity.class).setup();
        waitFor(() -> controller.get().dataLoaded);
        controller.recreate();
        waitFor(() -> controller.get().dataLoaded);
        later(4);
        // After re-creation and reloading, all three branches are still listed.
        assertEquals(3, rows(page(controller.get(), BranchListFragment.class)));
    }

    @Test
    public void branchFinderLoadsMapAndListAndShowsARowOnTheMap() throws Exception {
        final BranchFinderActivity activity = Robolectric.buildActivity(BranchFinderActivity.class).setup().get();
        waitFor(() -> activity.dataLoaded && map(page(activity, BranchMapFragment.class)).markers.size() == 3);
        // GPS is off, so loading the branches also showed the no-GPS dialog.
        assertEquals(app.getString(R.string.no_gps_content), dialogMessage());
        later(4);
        BranchListFragment listPage = page(activity, BranchListFragment.class);
        RecyclerView list = listPage.getView().findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        // Creates and binds the row at index 2 by hand, so it can be clicked without depending on
        // what the RecyclerView has laid out.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 2);
        assertEquals("Penang Branch", text(row.itemView, R.id.txt_name));
        // Tapping the row's map link selects that branch on the map page and fills its name and
        // phone.
        row.itemView.findViewById(R.id.linShowMap).performClick();
        View mapRoot = page(activity, BranchMapFragment.class).getView();
        assertEquals("Penang Branch", text(mapRoot, R.id.tv_name));
        assertEquals("04-2613300", text(mapRoot, R.id.tv_phone));
        // the untagged markers drawn for a selection still open their branch
        GoogleMap map = map(page(activity, BranchMapFragment.class));
        // Marker 0 opens the Kuala Lumpur branch and replaces the selection.
        assertTrue(map.clickMarker(map.markers.get(0)));
        assertEquals("Kuala Lumpur Main Branch", text(mapRoot, R.id.tv_name));
        Marker penang = null;
        for (Marker marker : map.markers) {
            // 5.418 is the latitude of the Penang marker redrawn without a tag.
            if (marker.getTag() == null && marker.getPosition().latitude == 5.418) {
                penang = marker;
            }
        }
        assertTrue(map.clickMarker(penang));
        assertEquals("Penang Branch", text(mapRoot, R.id.tv_name));

        // GPS is still off, so the button shows the no-GPS dialog again, and its positive button
        // leaves the button visible.
        activity.gpsButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.no_gps_content), dialogMessage());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, activity.gpsButton.getVisibility());
    }

    @Test
    public void evFinderStartsAtAllEvsAndFiltersByChargingType() throws Exception {
        // a workshop picked earlier on the workshop map
        SecurePrefs.putSecureString("p_iLat", "3.1179", app);
        // These two stored coordinates give a position that must not appear among the EV markers,
        // as the final loop checks.
        SecurePrefs.putSecureString("p_iLan", "101.617", app);
        final EV_Charging_filter activity = Robolectric.buildActivity(EV_Charging_filter.class).setup().get();
        waitFor(() -> activity.dataLoaded && ListStore.evStations.size() == 3
                && rows(page(activity, EvChargingListFragment.class)) == 3);
        // The filter starts at All EVs, and every station's marker uses the flag icon.
        assertEquals("All EVs", activity.filterSpinner.getSelectedItem());
        assertTrue(EV_Charging_filter.isAllEvs);
        GoogleMap map = map(page(activity, EvChargingMapFragment.class));
        assertEquals(3, map.markers.size());
        assertEquals(R.drawable.ic_flag, map.markers.get(0).options.getIcon().resourceId);

        gps(true, null);
        // A fix near the Putrajaya charger makes it the nearest on both the map card and the list.
        LocationService.lastLocation = at(2.93, 101.674);
        activity.gpsButton.performClick();
        later(4);
        assertEquals("Putrajaya Sentral Charger", text(page(activity, EvChargingMapFragment.class).getView(), R.id.tv_name));
        assertEquals("Putrajaya Sentral Charger", page(activity, EvChargingListFragment.class).distances.get(0).getName());

        // Choosing the DC 60kW type leaves one station, redraws the map with a single marker and
        // clears isAllEvs.
        activity.filterSpinner.setSelection(activity.chargingTypes.indexOf("DC 60kW"));
        waitFor(() -> ListStore.evStations.size() == 1 && rows(page(activity, EvChargingListFragment.class)) == 1);
        assertEquals("Mid Valley DC Charger", ListStore.evStations.get(0).getName());
        assertEquals(1, map.markers.size());
        assertFalse(EV_Charging_filter.isAllEvs);
        assertTrue(map.clickMarker(map.markers.get(0)));
        assertEquals("Mid Valley DC Charger", text(page(activity, EvChargingMapFragment.class).getView(), R.id.tv_name));
        // No marker sits at the stored workshop latitude of 3.1179.
        for (Marker marker : map.markers) {
            assertTrue(marker.getPosition().latitude != 3.1179);
        }
    }
}
