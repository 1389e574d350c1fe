/*
 * Checks the start of a build where the launcher lands on the first mansion's download screen
 * instead of the home screen. The test notes the first row's display name, waits for a tour to
 * open without any tap, and then looks up the opened tour by its name extra. That tour must match
 * the first row, must not be of the paid type, and must be unpacked under the castle folder.
 */
package com.belritix.smartmansions.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartmansions.DownloadToursPopupActivity;
import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.data.TTour;
import com.belritix.smartmansions.ride.LoginRideTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** The autodownload flavour: the start lands on the first mansion's download screen, which downloads its first tour. */
@RunWith(RobolectricTestRunner.class)
public class StartAutodownloadTest {

    @Test
    public void startOpensTheFirstMansionsDownloadsWhichDownloadAndOpenTheFirstTourUntouched() {
        // The server and the permissions that the ride tests set up, and the start from the launcher.
        new LoginRideTest().setUp();
        Intent landing = LoginRideTest.start();
        assertEquals(DownloadToursPopupActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("castle", landing.getStringExtra("extra_mansion_id"));
        Activity popup = Host.launch(landing);
        ListView tours = popup.findViewById(R.id.mantions_list);
        Host.run(100);
        // The first row's text is kept so it can be compared with the tour that opens on its own.
        String first = ((TextView) tours.getChildAt(0).findViewById(R.id.mansion_list_item_text)).getText().toString();

        // No row is tapped: the screen downloads and opens its first tour by itself, given up to
        // 20 s.
        Intent tour = Host.awaitStartedActivity(20000);
        assertEquals(TourActivity.class.getName(), tour.getComponent().getClassName());
        String name = tour.getStringExtra("extra_mansion_tour_name");
        TTour opened = Host.app().getSmartMansionApp().getMansionTour("castle", name);
        assertEquals(first, opened.getDisplayName());
        assertNotEquals("paid", opened.getTourType());
        // The tour's database must exist at castle/<name>/<name>.sqlite in the files directory.
        assertTrue(new File(Host.app().getFilesDir(), "castle/" + name + "/" + name + ".sqlite").isFile());
    }
}
