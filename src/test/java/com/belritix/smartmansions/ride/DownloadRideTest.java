/*
 * Drives the ride flavour's download screen against the local server: logging in, tapping the
 * welcome dialog's download button, then checking the progress text, the unpacked ride file, the
 * tour that opens and its menu. Each test begins with the setup of LoginRideTest, and most reach
 * the download screen through its logIn helper, so they depend on that class's server data and
 * password. Other tests cover a screen destroyed mid-download, a link the server does not have,
 * the hotel PDF and logout.
 */
package com.belritix.smartmansions.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.DownloadTourActivity;
import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.data.ride.TUser;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.List;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadRideTest {

    @Before
    public void setUp() {
        // Reuses the login tests' setup, so the local server runs and the storage and location
        // permissions are granted before each test.
        new LoginRideTest().setUp();
    }

    @Test
    public void rideDownloadsWithProgressAndOpensTourWhoseMenuListsTheRides() {
        // logIn returns the intent the auth screen started after the password; launching it shows
        // the download screen, whose welcome dialog appears once the main thread has run.
        Activity download = Host.launch(LoginRideTest.logIn("1234"));
        Host.run(100);
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertEquals("Welcome, Ann", ((TextView) welcome.findViewById(R.id.welcome_user_text)).getText().toString());
        welcome.findViewById(R.id.button_download).performClick();

        // The ride comes from the local server, so the wait for the tour intent is long; by the
        // time it arrives, the progress text must read full.
        Intent next = Host.awaitStartedActivity(20000);
        assertEquals(TourActivity.class.getName(), LoginRideTest.name(next));
        assertEquals("route_b", next.getStringExtra("extra_mansion_tour_name"));
        assertEquals("100% (0 MB)", ((TextView) download.findViewById(R.id.progress_bar_progress_text)).getText().toString());
        assertTrue(new File(Host.app().getFilesDir(), "route_b/route_b.sqlite").exists());
        FragmentActivity tour = (FragmentActivity) Host.launch(next);
        assertFalse(tour.isFinishing());
        // The menu's Manage downloads lists the user's rides; opened after an update of the app, it
        // wipes the downloaded content (this flavour embeds none).
        String packageName = Host.app().getPackageName();
        shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(packageName).versionCode = 2;
        tour.findViewById(R.id.action_bar_menu_button).performClick();
        Activity rides = Host.launch(LoginRideTest.tapMenu(tour, R.string.menu_btn_download));
        assertEquals(List.of("route_a", "route_b"), LoginRideTest.listedTours(rides));
        rides.finish();
        // Bumping the version again makes the next opening of Manage downloads count as following
        // another update, so the wipe is checked on this opening.
        shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(packageName).versionCode = 3;
        tour.findViewById(R.id.action_bar_menu_button).performClick();
        Host.launch(LoginRideTest.tapMenu(tour, R.string.menu_btn_download));
        // Lets main-looper tasks due within the next 500 ms run before the ride folder is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Host.run(100);
        assertFalse(new File(Host.app().getFilesDir(), "route_b").exists());
    }

    @Test
    public void aDownloadEndingAfterItsScreenIsDestroyedOpensNothing() {
        ActivityController<DownloadTourActivity> screen = Robolectric.buildActivity(DownloadTourActivity.class, LoginRideTest.logIn("1234")).setup();
        Host.run(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_download).performClick();
        // The screen goes through pause, stop and destroy right after the tap, while the download
        // is still under way.
        screen.pause().stop().destroy();
        File ride = new File(Host.app().getFilesDir(), "route_b/route_b.sqlite");
        // Polls in 50-step runs, at most 400 times, until the ride file appears; the extra run
        // after it leaves time for any launch the finished download might post, so the null check
        // means nothing was started.
        for (int i = 0; i < 400 && !ride.exists(); i++) {
            Host.run(50);
        }
        Host.run(500);
        assertTrue(ride.exists());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    /** A ride link the server does not know: the download fails and its dialog closes the screen. */
    @Test
    public void failedDownloadShowsItsDialog() throws JSONException {
        // The user's tour link points at route_x on the local server, so the download fails;
        // setting the user on the app object takes the place of a login.
        Host.awaitData().getSmartMansionApp().setUser(new TUser(new JSONObject("{\"user_name\":\"Ann\",\"tour_name\":\"route_x\","
                + "\"tour_link\":\"http://localhost:" + LocalServer.PORT + "/rides/route_x.zip\"}")));
        Activity download = Host.launch(new Intent(Host.app(), DownloadTourActivity.class));
        Host.run(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_download).performClick();
        AlertDialog failure = null;
        // Polls up to 200 times until the latest dialog is a showing AlertDialog; if none appears,
        // failure stays null and the title check throws.
        for (int i = 0; i < 200 && failure == null; i++) {
            Host.run(50);
            Dialog latest = ShadowDialog.getLatestDialog();
            failure = latest instanceof AlertDialog && latest.isShowing() ? (AlertDialog) latest : null;
        }
        assertEquals("Download failed", shadowOf(failure).getTitle().toString());
        // The dialog's positive button finishes the download screen, and no other screen is
        // started.
        failure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(50);
        assertTrue(download.isFinishing());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    /** Opens the tour on an already downloaded ride, as DownloadTourActivity does after a login. */
    private static FragmentActivity openTour() {
        Intent download = LoginRideTest.logIn("1234");
        // Installing route_b beforehand puts the ride on disk, so after the login the download
        // screen moves on to the tour.
        Host.installTour("", "route_b");
        Host.launch(download);
        return (FragmentActivity) Host.launch(Host.awaitStartedActivity(5000));
    }

    @Test
    public void hotelPdfOpensThroughFileProvider() {
        FragmentActivity tour = openTour();
        // Tapping the action bar image starts a view intent for the ride's PDF, given as a content
        // URI through the app's file provider.
        tour.findViewById(R.id.action_bar_image).performClick();
        Intent pdf = shadowOf(tour).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
        assertEquals("content://com.belritix.smartmansions.my.package.name.provider/content/route_b/route_b.pdf",
                pdf.getData().toString());
    }

    @Test
    public void menuLogoutWipesLoginAndContentAndOpensAuth() {
        FragmentActivity tour = openTour();
        LoginRideTest.tapMenu(tour, R.string.menu_btn_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming logout starts the auth screen and finishes the tour; the ride folder, the
        // stored password flag and the tour data are then gone.
        assertEquals(AuthActivity.class.getName(), LoginRideTest.name(Host.awaitStartedActivity(1000)));
        assertTrue(tour.isFinishing());
        assertFalse(new File(Host.app().getFilesDir(), "route_b").exists());
        assertFalse(LoginRideTest.prefs().getBoolean("valid_password_already_entered_", false));
        assertNull(LoginRideTest.prefs().getString("tour_data", null));
    }
}
