/*
 * Follows one tour through the tour list after login: downloading it with a progress dialog,
 * opening it, then deleting it with a swipe. Setup and teardown reuse LoginAwsTest, so the server,
 * the permissions and the emptied Room database match the login tests. The card's action button
 * reports its state through its content description: Download before the content exists and again
 * after deletion, and Open once route_a's SQLite file has been unpacked.
 */
package com.belritix.smartmansions.aws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.TourMapActivity;
import com.belritix.smartmansions.ride.LoginRideTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TourListAwsTest {

    @Before
    public void setUp() {
        new LoginAwsTest().setUp();
    }

    @After
    public void tearDown() {
        new LoginAwsTest().tearDown();
    }

    static View action(Activity list, int position) {
        // The card's download button, whose content description gives the card's state.
        return LoginAwsTest.cards(list).getChildAt(position).findViewById(R.id.item_download_button);
    }

    @Test
    public void tourDownloadsWithProgressThenStartsAndDeletes() {
        Activity list = LoginAwsTest.openList(LoginRideTest.logIn("1234"));
        assertEquals("Download", action(list, 0).getContentDescription().toString());
        action(list, 0).performClick();
        Host.run(50);
        // After a 50 ms run the progress dialog is showing, as a DialogFragment found by its tag.
        DialogFragment progress = (DialogFragment) ((FragmentActivity) list).getSupportFragmentManager()
                .findFragmentByTag("fragment_download_message");
        TextView percent = progress.getDialog().findViewById(R.id.download_progress_text);

        // Allows 20 s for the download; when the tour opens, the percent text reads 100% (0 MB)
        // and the fragment has been removed.
        Intent tour = Host.awaitStartedActivity(20000);
        assertEquals(TourActivity.class.getName(), LoginRideTest.name(tour));
        assertEquals("route_a", tour.getStringExtra("extra_mansion_tour_name"));
        assertEquals("100% (0 MB)", percent.getText().toString());
        assertFalse(progress.isAdded());
        File content = new File(Host.app().getFilesDir(), "route_a");
        assertTrue(new File(content, "route_a.sqlite").exists());
        // Another 50 ms run lets the card redraw with its Open state.
        Host.run(50);
        assertEquals("Open", action(list, 0).getContentDescription().toString());

        // Tapping a tour that is already downloaded opens it straight away, with no second
        // download.
        action(list, 0).performClick();
        tour = Host.awaitStartedActivity(1000);
        assertEquals("route_a", tour.getStringExtra("extra_mansion_tour_name"));
        // route_a's start page is Map: the tour opens on its map.
        Host.launch(tour);
        assertEquals(TourMapActivity.class.getName(), LoginRideTest.name(Host.awaitStartedActivity(1000)));

        // Swiping the first card shows its delete button; the confirmation title names the tour,
        // and switch_on confirms the deletion.
        Host.swipeAndTapButton(LoginAwsTest.cards(list), 0);
        assertEquals("Delete route_a?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.popup_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.switch_on).performClick();
        Host.run(50);
        assertFalse(content.exists());
        assertEquals("Download", action(list, 0).getContentDescription().toString());
    }
}
