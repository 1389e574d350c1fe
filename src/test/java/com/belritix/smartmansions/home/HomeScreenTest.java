/*
 * Drives HomeActivity under Robolectric through real clicks and the intents they start, covering
 * the mansion cards, the redeem dialog and the language picker. home() waits for the catalogue
 * data, launches the activity and runs Host.run so the list is laid out. card() then reaches a
 * view inside the RecyclerView item at an adapter position. MainMenuTest and PurchaseTest import
 * both helpers, and every test here gets its screen from home(), so a change in how HomeActivity
 * is opened belongs in that one helper.
 */
package com.belritix.smartmansions.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritix.smartmansions.HomeActivity;
import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /** HomeActivity as SplashActivity opens it, after the start-up inventory query. */
    static HomeActivity home() {
        Host.awaitData();
        HomeActivity home = (HomeActivity) Host.launch(new Intent(Host.app(), HomeActivity.class));
        // The Host.run step lets the RecyclerView create its holders; without laid-out holders,
        // findViewHolderForAdapterPosition in card() returns null and card() throws.
        Host.run(200);
        return home;
    }

    /**
     * Looks the id up inside one card rather than the whole activity, because every card repeats
     * the same ids; the position must have a bound holder or the chained call throws a
     * NullPointerException.
     */
    static View card(HomeActivity home, int position, int id) {
        return ((RecyclerView) home.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static String text(HomeActivity home, int position, int id) {
        return ((TextView) card(home, position, id)).getText().toString();
    }

    @Test
    public void cardsShowTheCatalogueAndDemoOpensTheDownloadedDemoTour() {
        HomeActivity home = home();
        assertEquals("Old Castle", text(home, 0, R.id.card_title));
        assertEquals("A medieval castle with a keep, a great hall and gardens.", text(home, 0, R.id.card_text));
        assertNotNull(((ImageView) card(home, 0, R.id.card_image)).getDrawable());
        assertEquals("Rose Manor", text(home, 1, R.id.card_title));
        assertEquals(0, home.findViewById(R.id.adView).getHeight());

        // The first demo click starts nothing because the manor's demo tour is not installed;
        // after Host.installTour the same click starts TourActivity with the mansion id and tour
        // name as extras.
        card(home, 1, R.id.card_demo).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        Host.installTour("manor", "manor_en_demo");
        card(home, 1, R.id.card_demo).performClick();
        Intent tour = shadowOf(home).getNextStartedActivity();
        assertEquals("com.belritix.smartmansions.TourActivity", tour.getComponent().getClassName());
        assertEquals("manor", tour.getStringExtra("extra_mansion_id"));
        assertEquals("manor_en_demo", tour.getStringExtra("extra_mansion_tour_name"));
    }

    @Test
    public void redeemRefusesEveryEntryAndARedeemedUserGetsStart() {
        HomeActivity home = home();
        home.findViewById(R.id.reedem_tour).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.passwordEdit);
        Button ok = dialog.findViewById(R.id.enter_password_ok);
        // A five-digit entry leaves OK disabled, while the two six-digit entries below can be
        // submitted.
        password.setText("12345");
        assertFalse(ok.isEnabled());
        // Each six-digit entry is refused: the wrong-password text shows, the dialog stays open
        // and, afterwards, the redeem button on the home screen is still visible.
        for (String entry : new String[] {"123456", "654321"}) {
            password.setText(entry);
            ok.performClick();
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.wrong_password_text).getVisibility());
            assertTrue(dialog.isShowing());
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.reedem_tour).getVisibility());

        // Behind the check: the flag that a right entry stores.
        Host.app().getSharedPreferences("smartmantionsprefsfile", 0).edit().putBoolean("valid_password_already_entered", true).commit();
        // A new HomeActivity is launched so the screen is built with the stored flag already in
        // place.
        home = home();
        assertEquals(View.GONE, home.findViewById(R.id.reedem_tour).getVisibility());
        // The castle, which needs no licence, offers start, which opens its tours.
        assertEquals(View.GONE, card(home, 0, R.id.card_demo).getVisibility());
        // With the demo button hidden, the purchase button on card 0 acts as start; after Host.run
        // the next started activity carries the mansion id castle.
        card(home, 0, R.id.card_purchase).performClick();
        Host.run(50);
        assertEquals("castle", shadowOf(home).getNextStartedActivity().getStringExtra("extra_mansion_id"));
    }

    @Test
    public void languageChoiceComesBack() {
        HomeActivity home = home();
        home.findViewById(R.id.select_language).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        // The picker intent is launched as its own activity so its list can be clicked, and its
        // result is handed back to home by hand with receiveResult using the same intent.
        Activity popup = Host.launch(pick);
        ListView languages = popup.findViewById(R.id.language_list);
        // Position 1 is the second entry of the list, which the button is then expected to show as
        // French.
        languages.performItemClick(null, 1, 1);
        assertTrue(popup.isFinishing());
        shadowOf(home).receiveResult(pick, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        assertEquals("French", ((Button) home.findViewById(R.id.select_language)).getText().toString());
    }
}
