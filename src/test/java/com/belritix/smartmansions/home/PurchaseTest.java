/*
 * Checks what the purchase button on the manor card does when billing refuses and when it pays,
 * and that a buy command returned from the tour screen takes the same path. assertRefusedAndLocked
 * holds the shared outcome of a refusal: an error alert, the demo button still visible and no
 * screen started. PaidBilling.install switches billing to paying before home() is called, and the
 * @After reset returns it to unpaid, so no test's billing state carries into the next.
 */
package com.belritix.smartmansions.home;

import static com.belritix.smartmansions.home.HomeScreenTest.card;
import static com.belritix.smartmansions.home.HomeScreenTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.appcoins.billing.PaidBilling;
import com.belritix.smartmansions.HomeActivity;
import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @After
    public void unpaid() {
        PaidBilling.reset();
    }

    /**
     * In these tests the visible demo button on card 1 is what marks the manor as still locked.
     */
    private static void assertRefusedAndLocked(HomeActivity home) {
        Host.run(100);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(home.getString(R.string.error_buy_tour), shadowOf(alert).getMessage().toString());
        // Checked together with the alert because a refused purchase must leave the card
        // unchanged.
        assertEquals(View.VISIBLE, card(home, 1, R.id.card_demo).getVisibility());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void buyIsAnsweredUnpaidAndTheMansionStaysLocked() {
        HomeActivity home = home();
        assertEquals(View.VISIBLE, card(home, 1, R.id.card_demo).getVisibility());
        card(home, 1, R.id.card_purchase).performClick();
        assertRefusedAndLocked(home);
    }

    @Test
    public void buyCommandFromTheTourScreenRunsThePurchaseFlow() {
        HomeActivity home = home();
        Host.installTour("manor", "manor_en_demo");
        card(home, 1, R.id.card_demo).performClick();
        // Builds the result TourActivity returns with extra_tour_buy_command set; HomeActivity is
        // expected to run the same purchase flow for it as for the card button.
        Intent buy = new Intent().putExtra("extra_tour_buy_command", true).putExtra("extra_mansion_id", "manor");
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, buy);
        assertRefusedAndLocked(home);
    }

    @Test
    public void paidPurchaseUnlocksTheMansionAndOpensItsTours() {
        // Installed before home() so the screen is created with paying billing.
        PaidBilling.install();
        HomeActivity home = home();
        card(home, 1, R.id.card_purchase).performClick();
        Host.run(100);
        assertEquals("Thank you for purchasing Rose Manor!", ShadowToast.getTextOfLatestToast());
        // A paid purchase hides the demo button, the reverse of the locked state checked above.
        assertEquals(View.GONE, card(home, 1, R.id.card_demo).getVisibility());
        assertEquals("manor", shadowOf(home).getNextStartedActivity().getStringExtra("extra_mansion_id"));
    }
}
