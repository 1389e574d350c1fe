/*
 * Drives the login screen against the local server, reusing LoginRideTest's setup and helpers, and
 * checks what a login stores in the Room database and what the tour list then shows. The tour list
 * starts loading its tours 2 s after creation, so openList advances the main looper past that
 * delay before cards are read. The database is a singleton that outlives each test's application,
 * so tearDown empties its users and tours. The tests cover a refused and then accepted password, a
 * failing login call, an expired login that logs out and deletes content, and a restart that reads
 * a stored user and tour and then logs out from the menu.
 */
package com.belritix.smartmansions.aws;

import static com.belritix.smartmansions.ride.LoginRideTest.enter;
import static com.belritix.smartmansions.ride.LoginRideTest.listedTours;
import static com.belritix.smartmansions.ride.LoginRideTest.logIn;
import static com.belritix.smartmansions.ride.LoginRideTest.name;
import static com.belritix.smartmansions.ride.LoginRideTest.start;
import static com.belritix.smartmansions.ride.LoginRideTest.tapMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.smartmansions.AuthActivity;
import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.ride.LoginRideTest;
import com.zalnenor.android.authentication.aws.AuthenticateTourCallback;
import com.zalnenor.android.authentication.aws.AwsTourAuthentication;
import com.zalnenor.android.authentication.aws.model.AuthResponse;
import com.zalnenor.android.database.tour.Tour;
import com.zalnenor.android.database.tour.TourDatabase;
import com.zalnenor.android.database.user.User;
import com.zalnenor.android.ui.tour.selection.view.TourSelectionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.List;

import localserver.LocalServer;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class LoginAwsTest {

    @Before
    public void setUp() {
        // Uses the same server and permission setup as the ride tests.
        new LoginRideTest().setUp();
    }

    /** The Room singleton outlives the test's application, which reads it when it starts: leave it empty. */
    @After
    public void tearDown() {
        db().userDao().deleteAllUsers();
        db().tourDao().deleteAllTours();
    }

    static TourDatabase db() {
        // Looks the database up again on each call, tied to the current test's application, rather
        // than keeping a reference across tests.
        return TourDatabase.Companion.getTourDatabase(Host.app());
    }

    /** Opens the tour list and lets it load its tours (it starts loading 2 s after creation). */
    static Activity openList(Intent intent) {
        Activity list = Host.launch(intent);
        // 300 ms lets the list be created, 2 s of looper idle passes its load delay, and a further
        // 500 ms lets the loaded cards lay out.
        Host.run(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.run(500);
        return list;
    }

    static RecyclerView cards(Activity list) {
        return list.findViewById(R.id.recycler_view);
    }

    static String title(Activity list, int position) {
        // Reads a card title by child index, which matches the list position only while every card
        // is laid out from the top.
        return ((TextView) cards(list).getChildAt(position).findViewById(R.id.card_title)).getText().toString();
    }

    @Test
    public void refusalShowsItsMessageAndValidLoginStoresUserAndToursThenListsThem() {
        Activity auth = Host.launch(start());
        TextView error = auth.findViewById(R.id.wrong_password_text);
        // A wrong code first; polls up to 100 times at 50 ms, about 5 s, until the error text
        // becomes visible.
        enter(auth, "9999");
        for (int i = 0; i < 100 && error.getVisibility() != View.VISIBLE; i++) {
            Host.run(50);
        }
        assertEquals("Invalid password", error.getText().toString());
        // The refused login stored no user and started nothing.
        assertTrue(db().userDao().getUsers().isEmpty());
        assertNull(shadowOf(Host.app()).getNextStartedActivity());

        enter(auth, "1234");
        Intent next = Host.awaitStartedActivity(10000);
        assertEquals(TourSelectionActivity.class.getName(), name(next));
        assertEquals("Ann", db().userDao().getUsers().get(0).getUserName());
        List<Tour> tours = db().tourDao().getAllTours();
        // Joins name, start page and expiry date into one string so that one assertion checks all
        // three for the first stored tour; the second tour is checked by name and start page.
        assertEquals("route_a Map 2099-12-31", tours.get(0).getTourName() + " " + tours.get(0).getAppStartPage() + " " + tours.get(0).getTourExpiryDate());
        assertEquals("route_b Stop", tours.get(1).getTourName() + " " + tours.get(1).getAppStartPage());

        Activity list = openList(next);
        assertEquals("Ann", ((TextView) list.findViewById(R.id.select_tour_title)).getText().toString());
        // One card per stored tour, in the order the tours were stored.
        assertEquals(2, cards(list).getChildCount());
        assertEquals("route_a", title(list, 0));
        assertEquals("route_b", title(list, 1));
    }

    @Test
    public void aLoginCallFailingWithoutAMessageShowsTheFailure() {
        AuthActivity auth = (AuthActivity) Host.launch(start());
        // Builds a Retrofit call to the local server only to hand it to the callback, which is not
        // executed here; a timeout that carries no message must still make the wrong password text
        // visible.
        Call<AuthResponse> call = new Retrofit.Builder().baseUrl("http://localhost:" + LocalServer.PORT + "/aws/")
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(AwsTourAuthentication.AuthenticationService.class).authenticateTour("login", "local-app-key", "1234");
        new AuthenticateTourCallback(auth).onFailure(call, new SocketTimeoutException());
        assertEquals(View.VISIBLE, auth.findViewById(R.id.wrong_password_text).getVisibility());
    }

    @Test
    public void expiredLoginKeepsNoTourSoTheListLogsOutAndDeletesItsContent() {
        // This login still stores two tours; installing route_a's files at the top of the files
        // directory, with an empty mansion id, gives the logout something to delete.
        Intent next = logIn("4321");
        assertEquals(TourSelectionActivity.class.getName(), name(next));
        assertEquals(2, db().tourDao().getAllTours().size());
        Host.installTour("", "route_a");

        Activity list = openList(next);
        // Opening the list sends the user back to AuthActivity, finishes the list and shows the
        // expiry toast.
        assertEquals(AuthActivity.class.getName(), name(Host.awaitStartedActivity(1000)));
        assertTrue(list.isFinishing());
        assertEquals("Your tours have expired", ShadowToast.getTextOfLatestToast());
        assertTrue(db().userDao().getUsers().isEmpty());
        // Users are already gone, but the tours and route_a's folder are checked only after a
        // further 200 ms run.
        Host.run(200);
        assertTrue(db().tourDao().getAllTours().isEmpty());
        assertFalse(new File(Host.app().getFilesDir(), "route_a").exists());
    }

    /** The next start reads the user and tours a former run stored in Room. */
    @Test
    public void nextStartListsStoredToursInTheListAndMenuThenLogoutDeletesThem() {
        // Seeds Room the way a former run would leave it: one user and one unexpired tour whose
        // zip is served by the local server.
        db().userDao().insertUser(new User("u1234", "1234", "Ann", "1", "", "12 mi", "local-app-key"));
        db().tourDao().insertTour(new Tour(1, "route_b", "2000-01-01", "http://localhost:" + LocalServer.PORT + "/rides/route_b.zip",
                "Stop", "17", "2099-12-31"));
        // With a stored user, the start lands on the tour list instead of the login screen.
        Intent next = start();
        assertEquals(TourSelectionActivity.class.getName(), name(next));
        Activity list = openList(next);
        assertEquals("Ann", ((TextView) list.findViewById(R.id.select_tour_title)).getText().toString());
        assertEquals("route_b", title(list, 0));

        // The download menu item opens a screen that lists the one stored tour.
        Activity rides = Host.launch(tapMenu((FragmentActivity) list, R.string.menu_btn_download));
        assertEquals(List.of("route_b"), listedTours(rides));
        tapMenu((FragmentActivity) list, R.string.menu_btn_logout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(AuthActivity.class.getName(), name(Host.awaitStartedActivity(1000)));
        Host.run(200);
        assertTrue(db().userDao().getUsers().isEmpty());
        assertTrue(db().tourDao().getAllTours().isEmpty());
        // With Room emptied by the logout, a fresh start goes back to the login screen.
        assertEquals(AuthActivity.class.getName(), name(start()));
    }
}
