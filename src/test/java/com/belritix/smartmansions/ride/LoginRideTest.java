/*
 * Tests the ride flavour's login against the local server and supplies helpers the other ride
 * tests reuse: starting from the launcher, entering a password, following started intents, tapping
 * side-menu rows and reading the download popup's list. Screens are chained by intent: start
 * returns what the splash opens, and logIn launches that screen and returns what the login opens.
 * The tests compare class names and shared preferences. setUp must run first so the server answers
 * and the permissions are in place.
 */
package com.belritix.smartmansions.ride;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.android.volley.NetworkDispatcher;
import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.AuthSplashActivity;
import com.belritix.smartmansions.DownloadTourActivity;
import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.rating.AppRating;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginRideTest {

    @Before
    public void setUp() {
        // The permissions are granted up front, so no screen stops on a permission request.
        LocalServer.start();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the app from its launcher and returns the intent of the screen the splash opens. */
    public static Intent start() {
        // Launching the package's launcher intent runs the splash, which in these tests starts
        // either the auth screen or, when the login is still valid, the download screen.
        Host.launch(Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()));
        return Host.awaitStartedActivity(15000);
    }

    public static void enter(Activity auth, String password) {
        ((EditText) auth.findViewById(R.id.enter_password_edittext)).setText(password);
        auth.findViewById(R.id.button_login).performClick();
    }

    /** Logs in from a fresh start and returns the intent of the screen that follows. */
    public static Intent logIn(String password) {
        enter(Host.launch(start()), password);
        return Host.awaitStartedActivity(10000);
    }

    public static String name(Intent intent) {
        // Throws a NullPointerException for an implicit intent, since only an explicit intent
        // carries a component.
        return intent.getComponent().getClassName();
    }

    /** Taps the side menu's row of the given title resource; returns what the app started. */
    public static Intent tapMenu(FragmentActivity screen, int row) {
        // The side menu is a ListFragment found by its tag. Its adapter gives each row's title
        // string resource as the item id, so rows are matched by id, not by position. If no row
        // matches, nothing is clicked, and the method returns whatever started activity is still
        // pending, or null.
        ListView rows = ((ListFragment) screen.getSupportFragmentManager().findFragmentByTag("mainMenuFragment")).getListView();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (rows.getAdapter().getItemId(i) == row) {
                rows.performItemClick(null, i, row);
            }
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The tour names that the download popup lists. */
    public static List<String> listedTours(Activity popup) {
        ListView list = popup.findViewById(R.id.mantions_list);
        List<String> names = new ArrayList<>();
        // Only the laid-out children are read, so rows scrolled out of view are not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.mansion_list_item_text)).getText().toString());
        }
        return names;
    }

    static SharedPreferences prefs() {
        // Mode 0 is private mode; the file name must match the app's own file so the tests see
        // what the app stores.
        return Host.app().getSharedPreferences("smartmantionsprefsfile", 0);
    }

    @Test
    public void wrongPasswordIsRefusedAndRightOneIsStoredAndOpensDownload() {
        Intent next = start();
        assertEquals(AuthActivity.class.getName(), name(next));
        Activity auth = Host.launch(next);
        View login = auth.findViewById(R.id.button_login);
        TextView error = auth.findViewById(R.id.wrong_password_text);
        ((EditText) auth.findViewById(R.id.enter_password_edittext)).setText("123");
        // A three-digit entry leaves the login button disabled.
        assertFalse(login.isEnabled());

        enter(auth, "9999");
        // Polls up to 100 times for the error text to become visible, because the server's answer
        // arrives asynchronously.
        for (int i = 0; i < 100 && error.getVisibility() != View.VISIBLE; i++) {
            Host.run(50);
        }
        assertEquals("Invalid password", error.getText().toString());
        assertNull(prefs().getString("tour_data", null));
        // A refused password stores no tour data and starts no screen.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        enter(auth, "1234");
        assertEquals(DownloadTourActivity.class.getName(), name(Host.awaitStartedActivity(10000)));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.welcome_layout).getVisibility());
        assertTrue(prefs().getBoolean("valid_password_already_entered_", false));
        assertTrue(prefs().getString("tour_data", "").contains("\"user_name\":\"Ann\""));
        // Both tries went through one request queue: its four network threads, no more.
        assertEquals(4, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count());
    }

    @Test
    public void leavingTheSplashEarlyOpensNothing() {
        ActivityController<AuthSplashActivity> splash = Robolectric.buildActivity(AuthSplashActivity.class);
        // Back is pressed while the splash still waits for the app's data.
        new Handler(Looper.getMainLooper()).post(() -> splash.get().onBackPressed());
        splash.setup().pause().stop().destroy();
        // A null intent after the wait means the splash started nothing once it was left.
        assertNull(Host.awaitStartedActivity(5000));
    }

    @Test
    public void nextStartLogsOutAnExpiredLoginAndKeepsAValidOne() {
        assertEquals(DownloadTourActivity.class.getName(), name(logIn("4321")));
        // Having a ride on disk lets the next start show that an expired login also deletes the
        // downloaded content.
        Host.installTour("", "route_b");

        Intent next = start();
        assertEquals(AuthActivity.class.getName(), name(next));
        assertFalse(new File(Host.app().getFilesDir(), "route_b").exists());
        assertFalse(prefs().getBoolean("valid_password_already_entered_", true));
        assertNull(prefs().getString("tour_data", null));

        enter(Host.launch(next), "1234");
        assertEquals(DownloadTourActivity.class.getName(), name(Host.awaitStartedActivity(10000)));
        // After the 1234 login, a fresh start goes straight to the download screen and skips the
        // auth screen.
        assertEquals(DownloadTourActivity.class.getName(), name(start()));
    }

    @Test
    public void rateUsOpensTheReviewsPageFromTheApplicationToo() {
        // Built from the application context with a null second argument, the rating helper still
        // starts the reviews page.
        new AppRating(Host.app(), null).rateUsNow();
        assertEquals("https://example.org/reviews", shadowOf(Host.app()).getNextStartedActivity().getDataString());
    }
}
