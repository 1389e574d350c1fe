/*
 * Robolectric tests of the Tulum build's sign-in gate. The splash, the home menu's first row and
 * the download button of a tour card all start RegistrationActivity for a result, and the tests
 * drive its guest, email, Google and Facebook buttons against FirebaseAuth. open() takes the
 * request the caller made and launches it. assertTickedAndReturnedTo waits for the success tick,
 * lets the screen close with RESULT_OK and hands that result back to the caller, which then goes
 * on to the selection screen or the download. The @Before hook signs out before every test, and
 * results are read from FirebaseAuth's current user, toasts, dialogs and the menu's first row.
 */
package com.priretra.smartmansions.registration.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.app.TulumSmartMansionApplication;
import com.belritix.smartmansions.selection.Cards;
import com.belritix.smartmansions.tools.MainMenuListAdapter;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.zalnenor.android.ui.selection.view.SelectionHomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTulumTest {

    @Before
    public void nobodySignedIn() {
        // Every test starts with no current user, because several of them assert that the user is
        // null or not null.
        FirebaseAuth.getInstance().signOut();
    }

    /** Opens the sign-in screen the app asked for with the given request code. */
    private static RegistrationActivity open(Activity caller, int requestCode) {
        // Takes the next start-for-result that Robolectric recorded on the caller, so a second
        // call reads the following request.
        ShadowActivity.IntentForResult asked = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(RegistrationActivity.class.getName(), asked.intent.getComponent().getClassName());
        // In these tests the splash and the download buttons ask with 9999, and the home menu asks
        // with 8888.
        assertEquals(requestCode, asked.requestCode);
        return (RegistrationActivity) Host.launch(asked.intent);
    }

    /** The tick shows, then the screen closes with RESULT_OK and the caller gets it. */
    private static void assertTickedAndReturnedTo(RegistrationActivity screen, Activity caller) {
        Host.run(50);
        // 50 ms after the sign-in the tick is showing, but the screen has not yet started to
        // finish.
        assertTrue(ticked(screen));
        assertFalse(screen.isFinishing());
        // Two seconds of virtual looper time let the screen's delayed finish run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Robolectric does not pass results between activities itself. receiveResult finds the
        // caller's request by the intent it started, which is the screen's own intent, and
        // delivers RESULT_OK to the caller's onActivityResult.
        shadowOf(caller).receiveResult(screen.getIntent(), Activity.RESULT_OK, null);
        Host.run(50);
    }

    private static ListView menu(FragmentActivity home) {
        // The menu is the list of the ListFragment tagged "mainMenuFragment".
        return ((ListFragment) home.getSupportFragmentManager().findFragmentByTag("mainMenuFragment")).getListView();
    }

    private static String firstRow(FragmentActivity home) {
        // Reads "Sign in" while nobody is signed in and the user's display name afterwards.
        return ((MainMenuListAdapter.SlidingMenuItem) menu(home).getItemAtPosition(0)).getTitleText();
    }

    private static Activity launchSplash() {
        // Grants the storage permission before the launcher intent is launched.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return Host.launch(Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()));
    }

    private static RegistrationActivity signInScreen() {
        return (RegistrationActivity) Host.launch(new Intent(Host.app(), RegistrationActivity.class));
    }

    private static void signInWithEmail(RegistrationActivity screen, String address) {
        // A fixed password, so a later call with only the address signs back into the account the
        // first call made.
        signInWithEmail(screen, address, "sesame-42");
    }

    private static void signInWithEmail(RegistrationActivity screen, String address, String password) {
        ((EditText) screen.findViewById(R.id.custom_login_edit_text)).setText(address);
        ((EditText) screen.findViewById(R.id.custom_password_edit_text)).setText(password);
        screen.findViewById(R.id.emailSignInButton).performClick();
        Host.run(50);
    }

    private static void signInWithGoogle(RegistrationActivity screen, String address) {
        screen.findViewById(R.id.googleSignInButton).performClick();
        // With a null address the result has no data intent, which
        // failedOrCancelledGoogleSignInKeepsTheScreen uses as its cancelled case.
        Intent account = address == null ? null : new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, address);
        // Answers the Google request that the button started, always with RESULT_OK.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, account);
        Host.run(50);
    }

    private static boolean ticked(RegistrationActivity screen) {
        return screen.findViewById(R.id.successCheckLayout).getVisibility() == View.VISIBLE;
    }

    /** Opens the selection screen, closes its welcome message and picks a mansion: the castle (0) or the manor (1). */
    private static Activity mansionTours(int mansion) {
        Activity screen = Cards.open(SelectionHomeActivity.class);
        // Lets the welcome dialog show, then closes it, as in the selection tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_close).performClick();
        Cards.tap(screen, mansion);
        return screen;
    }

    /** Picks the castle in one language. */
    private static Activity castleTours(int language) {
        Activity screen = mansionTours(0);
        Cards.tap(screen, language);
        return screen;
    }

    /** The card's download runs in its progress dialog and leaves the tour's folder ("mansion/tour"). */
    private static void assertDownloads(String tour) {
        Dialog download = ShadowDialog.getLatestDialog();
        assertNotNull(download.findViewById(R.id.download_progress_text));
        long end = System.currentTimeMillis() + 15000;
        // Polls in 50 ms steps until the download dialog is gone or 15 seconds pass. The folder
        // check below catches a download that did not finish.
        while (download.isShowing() && System.currentTimeMillis() < end) {
            Host.run(50);
        }
        // The tour's folder lies under the app's files directory as "mansion/tour".
        assertTrue(new File(Host.app().getFilesDir(), tour).isDirectory());
    }

    @Test
    public void appStartAsksSignInThenGuestGoesToTheSelectionScreen() {
        Activity splash = launchSplash();
        // The start uses the Tulum application class, which is what adds the sign-in step.
        assertTrue(Host.app() instanceof TulumSmartMansionApplication);
        assertEquals(RegistrationActivity.class.getName(), Host.awaitStartedActivity(10000).getComponent().getClassName());
        // From the splash, the sign-in request uses code 9999.
        RegistrationActivity screen = open(splash, 9999);

        // The guest button signs in without an account, yet it still leaves a current user.
        screen.findViewById(R.id.signInGuestButton).performClick();
        assertTickedAndReturnedTo(screen, splash);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // Once the result is back, the splash goes on to the selection screen.
        assertEquals(SelectionHomeActivity.class.getName(), Host.awaitStartedActivity(5000).getComponent().getClassName());
    }

    @Test
    public void menuRowSignsInWithGoogleShowsTheNameAndSignsOut() {
        // Waits for the app's data before the home screen is launched directly.
        Host.awaitData();
        FragmentActivity home = (FragmentActivity) Host.launch(new Intent(Host.app(), SelectionHomeActivity.class));
        Host.run(200);
        assertEquals("Sign in", firstRow(home));
        // Clicking the first row while signed out opens the sign-in screen with code 8888.
        menu(home).performItemClick(null, 0, menu(home).getItemIdAtPosition(0));
        RegistrationActivity screen = open(home, 8888);

        screen.findViewById(R.id.googleSignInButton).performClick();
        ShadowActivity.IntentForResult google = shadowOf(screen).getNextStartedActivityForResult();
        // The Google result carries an address and a display name, and that name then replaces
        // "Sign in" in the first row.
        shadowOf(screen).receiveResult(google.intent, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "ada@example.org").putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Ada Lovelace"));
        assertTickedAndReturnedTo(screen, home);
        assertEquals("Ada Lovelace", firstRow(home));

        // While someone is signed in, the same row asks to sign out, and the alert's positive
        // button confirms it.
        menu(home).performItemClick(null, 0, menu(home).getItemIdAtPosition(0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.run(50);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("Sign in", firstRow(home));
    }

    @Test
    public void demoTourAsksSignInThenFacebookGoesOnToItsDownload() {
        Activity selection = mansionTours(1);
        // On the manor, card 1 is the demo, and even its download asks for sign-in first.
        Cards.card(selection, 1).findViewById(R.id.item_download_button).performClick();
        RegistrationActivity screen = open(selection, 9999);

        screen.findViewById(R.id.facebookSignInButton).performClick();
        assertTickedAndReturnedTo(screen, selection);
        // The Facebook button signs in as a user named "Facebook User".
        assertEquals("Facebook User", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        assertDownloads("manor/manor_en_demo");
    }

    @Test
    public void fullTourAsksSignInThenEmailGoesOnToItsDownload() {
        Activity selection = castleTours(1);
        Cards.card(selection, 0).findViewById(R.id.item_download_button).performClick();
        RegistrationActivity screen = open(selection, 9999);
        EditText email = screen.findViewById(R.id.custom_login_edit_text);

        // An address that is not valid is refused on the field itself, before any sign-in is
        // tried.
        email.setText("not-an-address");
        screen.findViewById(R.id.emailSignInButton).performClick();
        Host.run(50);
        assertEquals("Enter correct email address", email.getError().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        email.setText("eve@example.org");
        ((EditText) screen.findViewById(R.id.custom_password_edit_text)).setText("eve-pass-1");
        screen.findViewById(R.id.emailSignInButton).performClick();
        assertTickedAndReturnedTo(screen, selection);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertDownloads("castle/castle_fr");
    }

    @Test
    public void signedInUserPassesTheGatesAndBackingOutAtStartClosesTheApp() {
        Activity splash = launchSplash();
        RegistrationActivity screen = (RegistrationActivity) Host.launch(Host.awaitStartedActivity(10000));
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        shadowOf(splash).receiveResult(screen.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
        assertNull(Host.awaitStartedActivity(500));

        // 20 ms lets the anonymous sign-in finish before the second start.
        FirebaseAuth.getInstance().signInAnonymously();
        Host.run(20);
        launchSplash();
        // With a user already signed in, the second start goes straight to the selection screen.
        assertEquals(SelectionHomeActivity.class.getName(), Host.awaitStartedActivity(10000).getComponent().getClassName());
        Activity selection = castleTours(1);
        Cards.card(selection, 0).findViewById(R.id.item_download_button).performClick();
        Host.run(50);
        // A signed-in user's download starts at once, with no sign-in screen in between.
        assertNull(shadowOf(selection).getNextStartedActivity());
        assertDownloads("castle/castle_fr");
    }

    @Test
    public void knownEmailSignsInAgainWithItsPasswordButAnEmailOfAnotherProviderFails() {
        RegistrationActivity screen = signInScreen();
        // The first email sign-in with a new address ticks, and the account it makes keeps
        // "sesame-42".
        signInWithEmail(screen, "bob@example.org");
        assertTrue(ticked(screen));
        FirebaseAuth.getInstance().signOut();
        screen = signInScreen();
        // A wrong password fails with a toast and leaves nobody signed in.
        signInWithEmail(screen, "bob@example.org", "another-pass");
        assertFalse(ticked(screen));
        assertEquals("Sign-in failed", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        screen = signInScreen();
        signInWithEmail(screen, "bob@example.org");
        assertTrue(ticked(screen));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        // carol signs in through Google first, so her address belongs to that provider.
        signInWithGoogle(signInScreen(), "carol@example.org");
        FirebaseAuth.getInstance().signOut();
        screen = signInScreen();
        signInWithEmail(screen, "carol@example.org");
        assertFalse(ticked(screen));
        assertEquals("Sign-in failed", ShadowToast.getTextOfLatestToast());
        // This failure also closes the sign-in screen, unlike the wrong-password case above.
        assertTrue(screen.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void failedOrCancelledGoogleSignInKeepsTheScreen() {
        // dan is made as an email account, so a Google sign-in with the same address fails.
        signInWithEmail(signInScreen(), "dan@example.org");
        FirebaseAuth.getInstance().signOut();
        RegistrationActivity screen = signInScreen();
        signInWithGoogle(screen, "dan@example.org");
        assertEquals("Sign-in failed", ShadowToast.getTextOfLatestToast());
        // After the failure the progress bar is hidden again.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.progressBar).getVisibility());

        // Clears the earlier toast so that the null check sees only what the cancelled attempt
        // shows.
        ShadowToast.reset();
        // A Google result with no data shows no toast and leaves the screen open and nobody signed
        // in.
        signInWithGoogle(screen, null);
        assertNull(ShadowToast.getLatestToast());
        assertFalse(ticked(screen));
        assertFalse(screen.isFinishing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
