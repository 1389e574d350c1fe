/*
 * Exercises the sliding side menu of HomeActivity and the action-bar links of
 * DownloadToursPopupActivity, checking which activity or link each row or button starts. tap()
 * opens the menu only when it is closed, finds the row by title in the menu fragment's list,
 * clicks it and returns the next started intent. shown() turns that intent into a short string for
 * the expected tables. Started intents come off a queue, so each one must be read before the next
 * tap, and a null from tap() means the row started nothing.
 */
package com.belritix.smartmansions.home;

import static com.belritix.smartmansions.home.HomeScreenTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.belritix.smartmansions.DownloadToursPopupActivity;
import com.belritix.smartmansions.HomeActivity;
import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.fragments.MainMenuFragment;
import com.belritix.smartmansions.tools.MainMenuListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Prefix for any ACTION_VIEW intent in the expected strings, matching the action-plus-space
     * form that shown() builds for intents without a component.
     */
    private static final String VIEW = Intent.ACTION_VIEW + " ";

    /**
     * The menu is the ListFragment added under the tag mainMenuFragment; if no fragment has that
     * tag, the call on null throws.
     */
    private static ListView rows(HomeActivity home) {
        return ((ListFragment) home.getSupportFragmentManager().findFragmentByTag("mainMenuFragment")).getListView();
    }

    /**
     * Reads each row's SlidingMenuItem title in list order; both the menu assertion and tap() rely
     * on that order.
     */
    private static List<String> titles(HomeActivity home) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows(home).getCount(); i++) {
            titles.add(((MainMenuListAdapter.SlidingMenuItem) rows(home).getItemAtPosition(i)).getTitleText());
        }
        return titles;
    }

    /** Opens the side menu from its button, taps the row and returns what the app started. */
    private static Intent tap(HomeActivity home, String title) {
        if (!home.getSlidingMenu().isMenuShowing()) {
            home.findViewById(R.id.action_bar_menu_button).performClick();
        }
        // Positions come from titles, so the tests keep working if rows are reordered.
        int position = titles(home).indexOf(title);
        rows(home).performItemClick(null, position, rows(home).getItemIdAtPosition(position));
        Host.run(50);
        return shadowOf(home).getNextStartedActivity();
    }

    /** The started screen or link in short; for a chooser, the intent it offers. */
    private static String shown(Intent intent) {
        // A chooser wraps the real intent in EXTRA_INTENT; the method recurses on it and prefixes
        // the word chooser.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            return "chooser " + shown(intent.getParcelableExtra(Intent.EXTRA_INTENT));
        }
        // Intents for an app screen are shown as short class name plus the DisplayInfo extra,
        // which for InformationActivity holds the HTML page name.
        if (intent.getComponent() != null) {
            return intent.getComponent().getShortClassName() + " " + intent.getStringExtra("DisplayInfo");
        }
        // Any other intent is shown as action plus data, or plus EXTRA_TEXT when there is no data,
        // as with the share text.
        return intent.getAction() + " " + (intent.getData() != null ? intent.getData() : intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void everyMenuRowDoesWhatItsCodeDoes() throws IOException {
        HomeActivity home = home();
        // The menu button toggles: the first click opens the menu and the second closes it.
        home.findViewById(R.id.action_bar_menu_button).performClick();
        assertTrue(home.getSlidingMenu().isMenuShowing());
        home.findViewById(R.id.action_bar_menu_button).performClick();
        assertFalse(home.getSlidingMenu().isMenuShowing());
        // The rows the tour flavour's flags enable: no log-out row, no sign-in row (NopRegistrationApi).
        // Manage downloads is the ride flavours'.
        assertEquals(List.of("Tours", "Join and support", "Chat", "Call us", "City guide", "Rate us", "Share",
                "Walking tours", "Offices", "Explore", "Events", "Feedback", "About us", "Getting here"), titles(home));

        // Storage is granted first so Share goes straight to its chooser; without the grant it
        // requests the permission instead, as the next test shows.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String[][] expected = {
                {"About us", ".InformationActivity ElmsAboutUs.html"},
                {"Call us", ".InformationActivity call_me.html"},
                {"Chat", VIEW + "https://example.org/chat"},
                {"Join and support", VIEW + "https://example.org/join"},
                {"Offices", VIEW + "https://example.org/offices"},
                {"Walking tours", VIEW + "https://example.org/walking-tours"},
                {"City guide", VIEW + "https://example.org/menu/2"},
                {"Share", "chooser " + Intent.ACTION_SEND + " I am touring with Smart Mansions. Get it too!"},
                {"Feedback", "chooser " + Intent.ACTION_SENDTO + " mailto:feedback@example.org"},
                {"Getting here", "chooser " + VIEW + "https://maps.google.com/maps?daddr=51.5007,-0.1246"},
                {"Explore", ".InformationActivity ElmsLearn.html"},
                {"Events", ".InformationActivity ElmsEvents.html"},
        };
        // The row title is the assertion message, so a failure names the row that went wrong.
        for (String[] row : expected) {
            assertEquals(row[0], row[1], shown(tap(home, row[0])));
        }
        // Rate us starts no activity; it shows a dialog fragment tagged rating_dialog, whose store
        // button starts the market page for this package.
        assertNull(tap(home, "Rate us"));
        DialogFragment rating = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("rating_dialog");
        rating.getDialog().findViewById(R.id.rate_play_store).performClick();
        assertEquals(VIEW + "market://details?id=" + home.getPackageName(), shown(shadowOf(home).getNextStartedActivity()));
        // An app that is not installed opens its own store page.
        ((MainMenuFragment) home.getSupportFragmentManager().findFragmentByTag("mainMenuFragment")).launchApplicationByPackageName("org.example.guide");
        assertEquals(VIEW + "market://details?id=org.example.guide", shown(shadowOf(home).getNextStartedActivity()));
        // Tours on the home screen only closes the menu.
        assertNull(tap(home, "Tours"));
        assertFalse(home.getSlidingMenu().isMenuShowing());
        assertFalse(home.isFinishing());

        // The About us intent is launched for real to check that the WebView loads the bundled
        // asset page; opening that asset afterwards throws IOException if the file is absent.
        Activity page = Host.launch(tap(home, "About us"));
        assertEquals("file:///android_asset/ElmsAboutUs.html",
                shadowOf((WebView) page.findViewById(R.id.donate_today_webpage)).getLastLoadedUrl());
        Host.app().getAssets().open("ElmsAboutUs.html").close();
    }

    @Test
    public void shareAsksForStorageAndWebRowsNeedTheNetwork() {
        HomeActivity home = home();
        tap(home, "Share");
        // Without the storage grant, Share requests it; answering PERMISSION_DENIED makes the
        // activity show the denial toast.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(home.getString(R.string.share_permission_denial_message), ShadowToast.getTextOfLatestToast());

        // A null active network stands for no connection: the web rows then start nothing and
        // leave an alert dialog showing.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(tap(home, "Feedback"));
        assertNull(tap(home, "Join and support"));
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void actionBarLinksAndInfo() {
        Host.awaitData();
        FragmentActivity tours = (FragmentActivity) Host.launch(new Intent(Host.app(), DownloadToursPopupActivity.class)
                .putExtra("extra_mansion_id", "castle"));
        // links and pages are parallel arrays: the title text and the image open the site root,
        // and the tickets and help buttons open the pages named beside them.
        int[] links = {R.id.action_bar_text, R.id.action_bar_image, R.id.buy_tickets, R.id.action_bar_help_button};
        String[] pages = {"", "", "tickets", "help"};
        for (int i = 0; i < links.length; i++) {
            tours.findViewById(links[i]).performClick();
            assertEquals(VIEW + "https://example.org/" + pages[i], shown(shadowOf(tours).getNextStartedActivity()));
        }
        // The info button shows a dialog fragment tagged app_info_fragment; Host.run gives the
        // fragment transaction time to commit before the lookup, since commits are asynchronous.
        tours.findViewById(R.id.action_bar_info_button).performClick();
        Host.run(50);
        assertTrue(((DialogFragment) tours.getSupportFragmentManager().findFragmentByTag("app_info_fragment")).getDialog().isShowing());
    }
}
