/*
 * One end-to-end Robolectric test of the mansions flavour's start. It reuses LoginRideTest's
 * server and permission setup and its launcher start, then checks that the landing intent targets
 * MansionSelectionActivity and launches it. From there it picks the castle in French and downloads
 * that tour. It opens the started tour screen and follows the map button on the tour's first page
 * to FloorMapActivity, which must accept the intent's extras.
 */
package com.belritix.smartmansions.selection;

import static com.belritix.smartmansions.selection.Cards.action;
import static com.belritix.smartmansions.selection.Cards.tap;
import static com.belritix.smartmansions.selection.Cards.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.belritix.smartmansions.FloorMapActivity;
import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.MansionSelectionActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.ride.LoginRideTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mansions flavour: the start lands on MansionSelectionActivity; image-map tours open the floor map. */
@RunWith(RobolectricTestRunner.class)
public class StartMansionsTest {

    @Test
    public void startLandsOnTheMansionsWhereATourDownloadsOpensAndItsMapButtonOpensTheFloorMap() {
        // The server and the permissions that the ride tests set up, and the start from the launcher.
        new LoginRideTest().setUp();
        // LoginRideTest.start() hands back the intent that the launcher start produced;
        // Host.launch then builds that activity.
        Intent landing = LoginRideTest.start();
        assertEquals(MansionSelectionActivity.class.getName(), landing.getComponent().getClassName());
        Activity screen = Host.launch(landing);
        // 200 ms lets the mansion cards load before they are tapped.
        Host.run(200);
        tap(screen, 0);
        // The first tap picks the castle and the second picks its French language card.
        tap(screen, 1);
        assertEquals("Visite du château", title(screen, 0));

        action(screen, 0).performClick();
        // Waits up to 15 seconds for the download to finish and start the tour screen.
        Intent tour = Host.awaitStartedActivity(15000);
        assertEquals("castle_fr", tour.getStringExtra("extra_mansion_tour_name"));
        Activity stops = Host.launch(tour);
        Host.run(300);
        ((ViewPager) stops.findViewById(R.id.tour_image_view)).getChildAt(0).findViewById(R.id.tour_navigation_map_button).performClick();
        Intent map = Host.awaitStartedActivity(2000);
        assertEquals(FloorMapActivity.class.getName(), map.getComponent().getClassName());
        // The map type is passed as the extra "image".
        assertEquals("image", map.getStringExtra("MapType"));
        // The map activity must stay open when it is built from this intent.
        assertFalse(Host.launch(map).isFinishing());
    }
}
