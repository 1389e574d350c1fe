/*
 * Runs castle tours in TourActivity and checks the map screens and location behaviour they lead
 * to. These cover the Google map with markers, circles and route, the stop list with search, the
 * floor-plan image, and stops opened by GPS positions. startTour installs the tour, reloads the
 * app's mansion data and grants location before launching. openMap clicks a button on the shown
 * stop page, waits for the started intent, keeps it in mapIntent and launches it. Map results go
 * back to the tour by hand through receiveResult with that mapIntent, so openMap must run first.
 * setUp resets the geofence tracker and gives each created MediaPlayer a 10000 ms duration.
 */
package com.belritix.smartmansions.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;
import androidx.viewpager.widget.ViewPager;

import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.displayingbitmaps.ui.TouchImageView;
import com.belritix.smartmansions.fragments.TourListFragment;
import com.belritix.smartmansions.fragments.TourMapViewFragment;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.belritix.smartmansions.tools.FloorMapListAdapter;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapsTest {

    /**
     * Filled by the create listener in setUp, so a test can check whether any player created
     * during the tour is playing.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * The intent openMap last started; tests pass it to receiveResult or launch it again, so it is
     * only valid after openMap.
     */
    private Intent mapIntent;

    @Before
    public void setUp() {
        // Clears the tracker instance before each test so each tour starts from a fresh one.
        TourGeofenceTracker.onDistroyInstance();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private static TourActivity startTour(String tour, int type) {
        Host.awaitData();
        Host.installTour("castle", tour);
        // Mansion data is reloaded after the install so the app knows the new tour before
        // TourActivity asks for it.
        Host.app().getSmartMansionApp().updateMansionData();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent intent = new Intent(Host.app(), TourActivity.class);
        intent.putExtra("extra_mansion_id", "castle");
        intent.putExtra("extra_mansion_tour_name", tour);
        // Tests pass 0 with the full tours and 1 with the demo tours.
        intent.putExtra("TourType", type);
        TourActivity activity = (TourActivity) Host.launch(intent);
        Host.run(300);
        return activity;
    }

    /** Taps a map button on the stop page shown and opens the screen the tour asks for. */
    private FragmentActivity openMap(TourActivity tour, int button) {
        // Child 0 of the pager is taken as the shown stop page, which holds at the start of a
        // tour, where these tests call it.
        pager(tour).getChildAt(0).findViewById(button).performClick();
        mapIntent = Host.awaitStartedActivity(2000);
        FragmentActivity map = (FragmentActivity) Host.launch(mapIntent);
        Host.run(300);
        return map;
    }

    private static ViewPager pager(TourActivity tour) {
        return tour.findViewById(R.id.tour_image_view);
    }

    /**
     * Unchecked cast: the caller picks T by the variable it assigns to, and a wrong type fails
     * with ClassCastException at that assignment.
     */
    private static <T> T content(FragmentActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static SupportMapFragment mapFragment(FragmentActivity activity) {
        TourMapViewFragment fragment = content(activity);
        return (SupportMapFragment) fragment.getChildFragmentManager().findFragmentByTag("mMapFragment");
    }

    /**
     * getMapAsync answers through a callback, so the map is caught in a one-element array and read
     * after Host.run; it stays null if the callback has not fired by then.
     */
    private static GoogleMap googleMap(FragmentActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        mapFragment(activity).getMapAsync(ready -> map[0] = ready);
        Host.run(50);
        return map[0];
    }

    private static void touch(View view, int action, long downTime, long time, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, time, action, x, y, 0));
    }

    /**
     * A down and an up at the same point 10 ms apart form one tap for the view's gesture handling.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, now, now, x, y);
        touch(view, MotionEvent.ACTION_UP, now, now + 10, x, y);
    }

    private static void clickRow(ListFragment list, int position) {
        ListView view = list.getListView();
        // A real row view is built from the adapter for the click, and the position doubles as the
        // item id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
    }

    @Test
    public void googleMapShowsTheTourAndAnInfoWindowOpensItsStop() {
        TourActivity tour = startTour("castle_en", 0);
        FragmentActivity map = openMap(tour, R.id.tour_navigation_map_button);
        assertTrue(map instanceof TourMapActivity);
        GoogleMap googleMap = googleMap(map);
        // The castle_en tour gives seven markers and seven circles, and its route polyline has
        // seven points.
        assertEquals(7, googleMap.getMarkers().size());
        assertEquals(7, googleMap.getCircles().size());
        assertEquals(30, googleMap.getCircles().get(0).getRadius(), 0);
        Polyline kml = googleMap.getPolylines().get(0);
        assertEquals(7, kml.getPoints().size());
        // With MAP_TYPE_NONE no base map is drawn, so the tile overlay checked next must supply
        // the imagery.
        assertEquals(GoogleMap.MAP_TYPE_NONE, googleMap.getMapType());
        // the tile of stop 1 at zoom 17
        assertTrue(googleMap.getTileOverlays().get(0).getTileProvider().getTile(68644, 45903, 17).data.length > 0);

        ToggleButton preview = map.findViewById(R.id.extra_toggle_button);
        // Preview mode is switched on before the marker tap; the relaunch at the end checks that
        // the mode is remembered.
        preview.performClick();
        Marker hall = googleMap.getMarkers().get(2);
        assertEquals("3 Great Hall", hall.getTitle());
        ViewGroup surface = (ViewGroup) mapFragment(map).getView();
        Point at = googleMap.getProjection().toScreenLocation(hall.getPosition());
        // Taps 5 pixels above the marker's projected position, then clicks the last child of the
        // map view, which is taken to be the info window just shown.
        tap(surface, at.x, at.y - 5);
        surface.getChildAt(surface.getChildCount() - 1).performClick();
        assertTrue(map.isFinishing());
        // The map's result goes back to the tour by hand; marker index 2 is the third stop, so the
        // pager moves to item 2.
        shadowOf(tour).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        Host.run(100);
        assertEquals(2, pager(tour).getCurrentItem());

        FragmentActivity again = (FragmentActivity) Host.launch(mapIntent);
        Host.run(300);
        assertTrue(((ToggleButton) again.findViewById(R.id.extra_toggle_button)).isChecked());
    }

    @Test
    public void listToggleShowsTheStopsAndSearchFiltersThem() {
        FragmentActivity map = openMap(startTour("castle_en", 0), R.id.tour_navigation_map_button);
        map.findViewById(R.id.toggle_button).performClick();
        Host.run(100);
        TourListFragment list = content(map);
        // The list toggle swaps in a TourListFragment with five rows, while the map showed seven
        // markers.
        assertEquals(5, list.getListAdapter().getCount());

        map.findViewById(R.id.floor_navigation_extra_button).performClick();
        SearchView search = map.findViewById(R.id.search);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Searching tower leaves one row, and clicking it returns position 4, so the result is the
        // stop's index in the tour, not its row in the filtered list.
        search.setQuery("tower", true);
        assertEquals(1, list.getListAdapter().getCount());
        clickRow(list, 0);
        assertEquals(4, shadowOf(map).getResultIntent().getIntExtra("extra_room_position", -1));
    }

    @Test
    public void nearMeSearchesTheMapsAppForTheChosenPlace() {
        FragmentActivity map = openMap(startTour("castle_en", 0), R.id.tour_navigation_map_button);
        TextView nearMe = map.findViewById(R.id.floor_navigation_extra_button);
        assertEquals("Near me", nearMe.getText().toString());
        nearMe.performClick();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the place chooser yields the query cafes, sent as a geo URI addressed to the
        // Google Maps app package.
        chooser.getListView().performItemClick(null, 1, 1);
        Intent geo = shadowOf(map).getNextStartedActivity();
        assertEquals("geo:0,0?q=cafes", geo.getData().toString());
        assertEquals("com.google.android.apps.maps", geo.getPackage());
    }

    @Test
    public void imageTourListsItsRoomsAndTappingOneReturnsIt() {
        FragmentActivity map = openMap(startTour("castle_fr", 0), R.id.tour_navigation_floor_list_image_button);
        // castle_fr is opened as an image map, so this button leads to a FloorMapListAdapter list
        // instead of the Google map.
        assertEquals("image", mapIntent.getStringExtra("MapType"));
        ListFragment list = content(map);
        assertTrue(list.getListAdapter() instanceof FloorMapListAdapter);
        ListView rows = list.getListView();
        // Row 2 is built through the adapter to read its label before the same row is clicked.
        View row = rows.getAdapter().getView(2, null, rows);
        assertEquals("La grande salle", ((TextView) row.findViewById(R.id.floor_list_item_label)).getText().toString());
        clickRow(list, 2);
        assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
        assertEquals(2, shadowOf(map).getResultIntent().getIntExtra("extra_room_position", -1));
    }

    @Test
    public void floorPlanZoomsOnDoubleTap() {
        FragmentActivity map = openMap(startTour("castle_fr", 0), R.id.tour_navigation_map_button);
        TouchImageView plan = map.findViewById(R.id.floor_map_image);
        assertTrue(plan.getDrawable() != null);
        // fitted is the scale after the image is fitted; a second down and up 100 ms after the
        // first tap form a double tap, which must double it, for example from 1.5 to 3.0.
        float fitted = scale(plan);
        long now = SystemClock.uptimeMillis();
        tap(plan, 100, 100);
        touch(plan, MotionEvent.ACTION_DOWN, now + 100, now + 100, 100, 100);
        touch(plan, MotionEvent.ACTION_UP, now + 100, now + 110, 100, 100);
        assertEquals(2 * fitted, scale(plan), 0.001);
    }

    /**
     * MSCALE_X is the index of the x scale among the nine matrix values.
     */
    private static float scale(TouchImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void openMapFollowsCrossPointsAndReturnsTheStopReached() {
        TourActivity tour = startTour("castle_en", 0);
        FragmentActivity map = openMap(tour, R.id.tour_navigation_map_button);
        // Positions first, second, then first again: the map stays open after the first, a toast
        // reports set 2 after the second, and returning to the first finishes the map with stop 3.
        Host.gpsFix(47.370449, 8.541653);
        assertFalse(map.isFinishing());
        Host.gpsFix(47.370764, 8.541122);
        assertEquals("Update in set value to 2", ShadowToast.getTextOfLatestToast());
        Host.gpsFix(47.370449, 8.541653);
        assertTrue(map.isFinishing());
        assertEquals(3, shadowOf(map).getResultIntent().getIntExtra("extra_room_position", -1));
    }

    @Test
    public void lockedStopOfTheDemoAsksToBuyTheTour() {
        TourActivity tour = startTour("castle_en_demo", 1);
        // castle_en_demo with type 1 is a demo; row 2 lies outside it, so clicking it asks to buy
        // instead of returning the stop.
        FragmentActivity map = openMap(tour, R.id.tour_navigation_floor_list_image_button);
        clickRow(content(map), 2);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(map.getString(R.string.buy_tour_message), shadowOf(ask).getMessage().toString());
        // The neutral button accepts buying; the map's result then makes the tour finish with the
        // buy command and castle_en as the selected tour.
        ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        Host.run(50);
        shadowOf(tour).receiveResult(mapIntent, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        assertTrue(tour.isFinishing());
        assertTrue(shadowOf(tour).getResultIntent().getBooleanExtra("extra_tour_buy_command", false));
        assertEquals("castle_en", shadowOf(tour).getResultIntent().getStringExtra("SelectedTour"));
    }

    @Test
    public void demoStaysOnItsStopWhenTheMapReturnsAStopOutsideTheDemo() {
        TourActivity tour = startTour("castle_en_demo", 1);
        openMap(tour, R.id.tour_navigation_floor_list_image_button);
        // Position 2 lies outside the demo, so the pager stays on stop 0 and the tour keeps
        // running.
        shadowOf(tour).receiveResult(mapIntent, Activity.RESULT_OK, new Intent().putExtra("extra_room_position", 2));
        Host.run(100);
        assertEquals(0, pager(tour).getCurrentItem());
        assertFalse(tour.isFinishing());
    }

    @Test
    public void aFixInsideAStopsRadiusOpensAndPlaysIt() {
        TourActivity tour = startTour("castle_en", 0);
        // Players created while the tour started are dropped, so only those started by the
        // location below count.
        players.clear();
        // This position falls inside stop 2's radius; the pager moves there and at least one
        // player is expected to be playing.
        Host.gpsFix(47.371078, 8.540592);
        Host.run(300);
        assertEquals(2, pager(tour).getCurrentItem());
        boolean playing = false;
        for (MediaPlayer player : players) {
            playing |= player.isPlaying();
        }
        assertTrue(playing);
    }

    @Test
    public void crossPointsRaiseTheSetAndStopsOfOtherSetsStayClosed() {
        TourActivity tour = startTour("castle_en", 0);
        // The first position alone leaves the pager on stop 0; only after the second point has
        // raised the set does returning to it open stop 3.
        Host.gpsFix(47.370449, 8.541653);
        assertEquals(0, pager(tour).getCurrentItem());
        Host.gpsFix(47.370764, 8.541122);
        Host.gpsFix(47.370449, 8.541653);
        assertEquals(3, pager(tour).getCurrentItem());
        Host.run(1000);
        // A stop of another set stays closed: this position leaves the pager on stop 3.
        Host.gpsFix(47.369731, 8.540592);
        assertEquals(3, pager(tour).getCurrentItem());
        Host.gpsFix(47.370090, 8.541122);
        Host.run(1000);
        // After passing the cross points again, the same position as before now opens stop 4.
        Host.gpsFix(47.370764, 8.541122);
        Host.gpsFix(47.369731, 8.540592);
        assertEquals(4, pager(tour).getCurrentItem());
    }

    @Test
    public void aStopOpensOnlyInsideItsRadiusAndAgainOnlyIfItReplays() {
        TourActivity tour = startTour("castle_en", 0);
        // 0.000315 degrees of latitude is about 35 m and 0.000225 about 25 m, so only the second
        // position lies inside a 30 m radius, the value asserted for the first circle.
        Host.gpsFix(47.370898 + 0.000315, 8.539265);
        assertEquals(0, pager(tour).getCurrentItem());
        Host.gpsFix(47.370898 + 0.000225, 8.539265);
        assertEquals(1, pager(tour).getCurrentItem());
        Host.run(1000);
        Host.gpsFix(47.371078, 8.540592);
        assertEquals(2, pager(tour).getCurrentItem());
        Host.run(1000);
        // Back at stop 1's centre the pager returns to stop 1, but the following visit to stop 2's
        // point leaves it on 1, so stop 2 does not reopen there.
        Host.gpsFix(47.370898, 8.539265);
        assertEquals(1, pager(tour).getCurrentItem());
        Host.run(1000);
        Host.gpsFix(47.371078, 8.540592);
        assertEquals(1, pager(tour).getCurrentItem());
    }

    @Test
    public void aPinchStopsTheCameraFollowingTillMyLocationIsPickedAgain() {
        FragmentActivity map = openMap(startTour("castle_en", 0), R.id.tour_navigation_map_button);
        GoogleMap googleMap = googleMap(map);
        // The camera follows the first position; after moveCamera changes the zoom, the next
        // position leaves the camera target where it was.
        Host.gpsFix(47.3600, 8.5300);
        assertEquals(47.3600, googleMap.getCameraPosition().target.latitude, 0.0001);
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(
                CameraPosition.builder(googleMap.getCameraPosition()).zoom(12).build()));
        Host.gpsFix(47.3500, 8.5300);
        assertEquals(47.3600, googleMap.getCameraPosition().target.latitude, 0.0001);

        ToggleButton preview = map.findViewById(R.id.extra_toggle_button);
        // Two clicks bring the toggle back to its earlier state and turn following on again, so
        // the third position moves the camera.
        preview.performClick();
        preview.performClick();
        Host.gpsFix(47.3400, 8.5300);
        assertEquals(47.3400, googleMap.getCameraPosition().target.latitude, 0.0001);
    }

    @Test
    public void aStopWhoseTitleHasADashOpensFromItsMarker() {
        TourActivity tour = startTour("castle_en", 0);
        // The title is changed in the loaded tour data before the map opens, so the marker reads 3
        // Great Hall - East and its info window must still return stop 2.
        Host.app().getSmartMansionApp().getMansionTour("castle", "castle_en").getRoomList().get(2).setRoomTitle("Great Hall - East");
        FragmentActivity map = openMap(tour, R.id.tour_navigation_map_button);
        Marker hall = googleMap(map).getMarkers().get(2);
        assertEquals("3 Great Hall - East", hall.getTitle());
        ((TourMapViewFragment) content(map)).onInfoWindowClick(hall);
        assertEquals(2, shadowOf(map).getResultIntent().getIntExtra("extra_room_position", -1));
    }
}
