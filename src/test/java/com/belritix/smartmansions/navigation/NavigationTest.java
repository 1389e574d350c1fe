/*
 * Robolectric tests that drive the tour map's walking navigation from end to end. Each test
 * installs the "castle" tour and starts the local server, then opens the map from a stop page and
 * feeds GPS fixes through Host. It then checks the drawn polylines, the direction ticker's text
 * and arrow, the dialogs shown, and how many directions requests reached LocalServer. setUp
 * records the server's request count last, so tests compare differences and not absolute counts.
 * Two tests call MapModelImpl and WayPointRepository directly, without a screen.
 */
package com.belritix.smartmansions.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.direction.DirectionListener;
import com.belritix.smartmansions.fragments.TourMapViewFragment;
import com.belritix.smartmansions.service.TourGeofenceTracker;
import com.akexorcist.googledirection.model.Direction;
import com.akexorcist.googledirection.model.Step;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.Gson;
import com.zalnenor.android.ui.navigation.model.MapModelImpl;
import com.zalnenor.android.ui.navigation.model.WayPointRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * The walker's position in most tests, and so the first point every expected route starts
     * from.
     */
    private static final LatLng START = new LatLng(47.3691, 8.539);
    /**
     * Set by openMap; reused to reopen the same map for the cache check and to read the extras the
     * stop page put on it.
     */
    private Intent mapIntent;
    private int requestsBefore;

    @Before
    public void setUp() {
        TourGeofenceTracker.onDistroyInstance();
        LocalServer.start();
        Host.awaitData();
        Host.installTour("castle", "castle_en");
        Host.app().getSmartMansionApp().updateMansionData();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Taken after all setup work, so the differences asserted later count only the requests a
        // test itself triggers.
        requestsBefore = LocalServer.directionsRequests();
    }

    /** Starts the tour and opens its map from the first stop page. */
    private FragmentActivity openMap() {
        return openMap(R.id.tour_navigation_map_button);
    }

    /**
     * Launches the castle tour (TourType 0) and clicks the given button on the pager's first
     * child, the first stop page. It then waits up to 2000 ms for the intent that page starts,
     * keeps it in mapIntent, and launches it as the map screen.
     */
    private FragmentActivity openMap(int button) {
        Intent intent = new Intent(Host.app(), TourActivity.class);
        intent.putExtra("extra_mansion_id", "castle");
        intent.putExtra("extra_mansion_tour_name", "castle_en");
        intent.putExtra("TourType", 0);
        TourActivity tour = (TourActivity) Host.launch(intent);
        Host.run(300);
        ViewPager pager = tour.findViewById(R.id.tour_image_view);
        pager.getChildAt(0).findViewById(button).performClick();
        mapIntent = Host.awaitStartedActivity(2000);
        FragmentActivity map = (FragmentActivity) Host.launch(mapIntent);
        Host.run(300);
        return map;
    }

    /**
     * Reaches the GoogleMap through the fragment in fragment_container and its child
     * SupportMapFragment tagged "mMapFragment". If the async callback has not run after the 50 ms
     * of Host.run, map[0] is still null and the last line throws.
     */
    private static List<Polyline> polylines(FragmentActivity activity) {
        TourMapViewFragment fragment = (TourMapViewFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A one-element array, because the lambda cannot assign a local variable but can write
        // into the array.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentByTag("mMapFragment")).getMapAsync(ready -> map[0] = ready);
        Host.run(50);
        return map[0].getPolylines();
    }

    /** Asserts that the drawn route (all lines after the KML line) passes through the points in order. */
    private static void assertRouteThrough(FragmentActivity map, List<LatLng> points) {
        // A greedy in-order match: each polyline point that lies within 1e-5 degrees of the next
        // expected point advances next, and other points are skipped. For expected [A, B] and
        // drawn points [A, X, B], next goes 0, 1, 2 and equals the size. A repeated expected
        // point, such as a loop's start and end, must therefore be drawn twice.
        List<Polyline> lines = polylines(map);
        int next = 0;
        // subList(1, size) drops the first line and throws if the map has no polylines at all.
        for (Polyline line : lines.subList(1, lines.size())) {
            for (LatLng p : line.getPoints()) {
                if (next < points.size() && Math.abs(p.latitude - points.get(next).latitude) < 1e-5
                        && Math.abs(p.longitude - points.get(next).longitude) < 1e-5) {
                    next++;
                }
            }
        }
        assertEquals(points.size(), next);
    }

    /** Lets time pass on the main looper, so that delayed posts run. */
    private static void later(long millis) {
        // idleFor moves the looper's clock forward and runs the posts that fall due in that span.
        // Host.run then handles what they started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Host.run(50);
    }

    /** Runs the looper until the route request is answered and its progress dialog is gone. */
    private static void awaitRoute() {
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // Polls at most 250 times 20 ms and returns even if the dialog is still showing, leaving
        // the caller's assertions to fail.
        for (int i = 0; i < 250 && progress.isShowing(); i++) {
            Host.run(20);
        }
    }

    private static String text(FragmentActivity map, int id) {
        return text(map.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int arrow(FragmentActivity map) {
        // Robolectric records the resource a drawable was inflated from, so the icon can be
        // compared to R.drawable ids.
        return shadowOf(((ImageView) map.findViewById(R.id.direction_icon)).getDrawable()).getCreatedFromResId();
    }

    /** The content of the choice dialog shown last. */
    private static View choice() {
        // The dialog's root is reached through its message view, so both the message and its
        // buttons can be looked up by id.
        return ShadowDialog.getLatestDialog().findViewById(R.id.message).getRootView();
    }

    @Test
    public void waypointsBecomeARouteWhoseStepsFollowTheWalker() {
        FragmentActivity map = openMap();
        Host.gpsFix(START.latitude, START.longitude);
        assertEquals(View.VISIBLE, map.findViewById(R.id.start_navigation).getVisibility());
        map.findViewById(R.id.start_navigation).performClick();
        // a progress dialog shows while the route is found
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        awaitRoute();
        // Exactly one request for the whole route of eight points.
        assertEquals(1, LocalServer.directionsRequests() - requestsBefore);
        // The route is saved to directions.json in the files dir; the reopen at the end of this
        // test reads it instead of the server.
        assertTrue(new File(Host.app().getFilesDir(), "directions.json").exists());
        // from the walker along the seven lines of waypoints.txt, "via" lines included
        List<LatLng> route = List.of(START, new LatLng(47.37, 8.539), new LatLng(47.370449, 8.539066),
                new LatLng(47.370898, 8.539265), new LatLng(47.371033, 8.539928), new LatLng(47.371078, 8.540592),
                new LatLng(47.370449, 8.541653), new LatLng(47.369731, 8.540592));
        assertRouteThrough(map, route);
        assertEquals(View.GONE, map.findViewById(R.id.start_navigation).getVisibility());
        assertEquals(View.VISIBLE, map.findViewById(R.id.direction_ticker).getVisibility());
        assertEquals("Go straight for 50 m", text(map, R.id.direction_text));
        assertEquals(R.drawable.straight, arrow(map));

        // walking the stretch after via2, the next step turns right at the great hall, 32 m ahead
        Host.gpsFix(47.371040, 8.540130);
        Host.gpsFix(47.371045, 8.540170);
        assertEquals("Turn right and go 53 m", text(map, R.id.direction_text));
        assertEquals("32 m", text(map, R.id.distance_text));
        assertEquals(R.drawable.turn_right, arrow(map));
        // on the last stretch
        Host.gpsFix(47.369950, 8.540915);
        assertEquals("You have arrived at the stop.", text(map, R.id.direction_text));
        assertEquals(R.drawable.straight, arrow(map));

        // the map opened again shows the cached route without asking the server
        FragmentActivity again = (FragmentActivity) Host.launch(mapIntent);
        later(300);
        assertEquals(1, LocalServer.directionsRequests() - requestsBefore);
        assertRouteThrough(again, route);
        assertEquals(View.VISIBLE, again.findViewById(R.id.direction_ticker).getVisibility());
    }

    @Test
    public void directionsButtonOfAStopRoutesToThatStop() {
        // Here the fix comes before the map opens, and navigation starts without a click on
        // start_navigation.
        Host.gpsFix(START.latitude, START.longitude);
        FragmentActivity map = openMap(R.id.directions_button);
        // The stop's directions button marks its map intent with ShowNavigation, which the map
        // acts on after a delay.
        assertTrue(mapIntent.getBooleanExtra("ShowNavigation", false));
        later(600);
        awaitRoute();
        assertEquals(1, LocalServer.directionsRequests() - requestsBefore);
        assertRouteThrough(map, List.of(START, new LatLng(47.37, 8.539)));
        // Three lines: the KML line plus two more.
        assertEquals(3, polylines(map).size());
    }

    /** Writes the tour's waypoints as a loop of the given number of points that ends where it began. */
    private static List<LatLng> loopOfWaypoints(int count) throws IOException {
        List<LatLng> loop = new ArrayList<>();
        StringBuilder lines = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // The angle uses i % (count - 1), so the last point gets angle 0 again and closes the
            // loop. For count 30 that gives 29 distinct points over 30 lines. count must be at
            // least 2, or the int modulo by zero throws.
            double angle = 2 * Math.PI * (i % (count - 1)) / (count - 1);
            // An ellipse that starts at (47.3701, 8.5390): latitude swings by ±0.0012, and
            // longitude runs from 8.5390 out to 8.5426 at angle π, since 1 - cos reaches 2.
            loop.add(new LatLng(47.3701 + 0.0012 * Math.sin(angle), 8.5390 + 0.0018 * (1 - Math.cos(angle))));
            // Locale.ROOT keeps the decimal point a dot. Rounding to six decimals moves each point
            // by at most 5e-7 degrees, well inside assertRouteThrough's 1e-5 tolerance.
            lines.append(String.format(Locale.ROOT, "%.6f,%.6f\n", loop.get(i).latitude, loop.get(i).longitude));
        }
        // Overwrites the installed tour's waypoints file; callers do this before openMap so the
        // map reads the new points.
        Files.writeString(new File(Host.app().getFilesDir(), "castle/castle_en/waypoints.txt").toPath(), lines);
        return loop;
    }

    @Test
    public void longRoutesGoInChunksOfTwentySixPointsAndAFailedRequestCanBeRetried() throws IOException {
        List<LatLng> loop = loopOfWaypoints(30);
        FragmentActivity map = openMap();
        Host.gpsFix(START.latitude, START.longitude);

        // Points the directions base URL at port 1 on localhost, so this first attempt fails. The
        // finally block clears it so the retry goes to the normal address.
        System.setProperty("googledirection.base.url", "http://localhost:1/maps/api/directions/");
        try {
            map.findViewById(R.id.start_navigation).performClick();
            awaitRoute();
        } finally {
            System.clearProperty("googledirection.base.url");
        }
        // A failed request shows a toast and brings the start button back, so the route can be
        // asked for again.
        assertEquals("No route could be found.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, map.findViewById(R.id.start_navigation).getVisibility());

        map.findViewById(R.id.start_navigation).performClick();
        awaitRoute();
        // 31 points with the walker: 26 in the first request, the last of them and the 5 left in the second
        assertEquals(2, LocalServer.directionsRequests() - requestsBefore);
        // The drawn route begins at the walker, so START leads the expected points.
        loop.add(0, START);
        assertRouteThrough(map, loop);
    }

    @Test
    public void aRouteOfTwentySixPointsGoesInOneRequest() throws IOException {
        // 25 lines written, 24 of them distinct, since the last closes the loop.
        List<LatLng> loop = loopOfWaypoints(25);
        FragmentActivity map = openMap();
        Host.gpsFix(START.latitude, START.longitude);
        map.findViewById(R.id.start_navigation).performClick();
        awaitRoute();
        // 26 points with the walker
        assertEquals(1, LocalServer.directionsRequests() - requestsBefore);
        loop.add(0, START);
        assertRouteThrough(map, loop);
    }

    @Test
    public void aRouteAnsweredWithAnErrorStatusIsOnlyAFailure() {
        List<String> results = new ArrayList<>();
        // The model is used without a screen. The listener records each outcome, so the assertion
        // also proves no success was reported alongside the failure.
        MapModelImpl model = new MapModelImpl(Host.app());
        model.makeDirectionRequest(START, List.of(new LatLng(47.37, 8.539)), new DirectionListener() {
            @Override
            public void onDirectionSuccess(List<Step> stepList) {
                results.add("success");
            }

            @Override
            public void onDirectionFailure(Throwable throwable) {
                results.add("failure");
            }
        });
        // A response that parses but carries ZERO_RESULTS and no routes is passed in as a success.
        model.onDirectionSuccess(new Gson().fromJson("{\"status\":\"ZERO_RESULTS\",\"routes\":[]}", Direction.class), null);
        assertEquals(List.of("failure"), results);
    }

    @Test
    public void updatingAWaypointMovesItsRow() {
        WayPointRepository repository = new WayPointRepository(Host.app());
        repository.insertWayPoint("47.37", "8.539");
        // Updating index 0 must replace the single row, not add a second one.
        repository.updateWayPoint(0, "47.3705", "8.5395");
        assertEquals(1, repository.getWayPoints().size());
        assertEquals("47.3705", repository.getWayPoint(0).getLatitude());
    }

    @Test
    public void farFromTheFirstStopItAsksAndOffTheRouteItOffersANewRoute() {
        FragmentActivity map = openMap();
        // About 1.1 km south of the first waypoint at 47.37, since 0.01 degrees of latitude is
        // about 1.11 km.
        Host.gpsFix(47.3600, 8.539);
        map.findViewById(R.id.start_navigation).performClick();
        // No request is made until the dialog is answered.
        assertEquals(0, LocalServer.directionsRequests() - requestsBefore);
        assertEquals("Get directions to the first stop?", text(choice(), R.id.message));
        choice().findViewById(R.id.button3).performClick();
        awaitRoute();
        assertEquals(1, LocalServer.directionsRequests() - requestsBefore);

        // 60 m beside the route: within the 80 m tolerance
        int dialogs = ShadowDialog.getShownDialogs().size();
        Host.gpsFix(47.3650, 8.53979);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // 113 m beside it, and 1.06 km from the start of the current step
        Host.gpsFix(47.3695, 8.5375);
        // The 1.06 km to the step's start is shown rounded to one decimal.
        assertEquals("1.1 km", text(map, R.id.distance_text));
        assertEquals("You left the route. Find a new route to the stop?", text(choice(), R.id.message));
        choice().findViewById(R.id.button3).performClick();
        awaitRoute();
        assertEquals(2, LocalServer.directionsRequests() - requestsBefore);
        // The new route starts at the fix where the walker left the old one.
        assertRouteThrough(map, List.of(new LatLng(47.3695, 8.5375), new LatLng(47.37, 8.539)));
    }
}
