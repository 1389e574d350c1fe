/*
 * Robolectric tests of the selection home screen, driven through the Cards helper, which opens the
 * screen, reads card titles and action buttons and taps cards, while Host runs the app's pending
 * work for a given time. Each flow first closes the welcome dialog, then goes from a mansion card
 * to its language cards and on to that language's tour cards. The tests cover a download that ends
 * by starting TourActivity, the tour password dialog, refused and paid purchases, swipe deletion,
 * and the adapter's data update. paidPurchaseListsTheTourWithoutItsDemo installs PaidBilling, so
 * the @After hook calls PaidBilling.reset() after every test.
 */
package com.belritix.smartmansions.selection;

import static com.belritix.smartmansions.selection.Cards.action;
import static com.belritix.smartmansions.selection.Cards.content;
import static com.belritix.smartmansions.selection.Cards.tap;
import static com.belritix.smartmansions.selection.Cards.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.appcoins.billing.PaidBilling;
import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.zalnenor.android.ui.selection.model.SelectionCardItem;
import com.zalnenor.android.ui.selection.utils.CardSelectionAdapter;
import com.zalnenor.android.ui.selection.view.SelectionHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectionHomeTest {

    @After
    public void unpaid() {
        PaidBilling.reset();
    }

    private static Dialog welcome() {
        // Idles the main looper for one second of Robolectric's virtual time, so the welcome
        // dialog is showing before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog welcome = ShadowDialog.getLatestDialog();
        TextView text = welcome.findViewById(R.id.welcome_text);
        // The exact text is compared, so any change to the welcome string makes every flow that
        // passes through here fail.
        assertEquals("Welcome to Smart Mansions! Pick a mansion, download its tour and enjoy the visit.", text.getText().toString());
        return welcome;
    }

    /** Opens the screen, closes its welcome message, picks the castle and one of its two languages. */
    private static Activity castleTours(int language) {
        Activity screen = Cards.open(SelectionHomeActivity.class);
        welcome().findViewById(R.id.button_close).performClick();
        assertEquals("Old Castle", title(screen, 0));
        // Tapping a mansion card replaces the list with that mansion's language cards, which is
        // why index 0 then reads English and index 1 reads French.
        tap(screen, 0);
        assertEquals("English", title(screen, 0));
        assertEquals("French", title(screen, 1));
        // Index 0 picks English and 1 picks French; the list then holds that language's tour
        // cards.
        tap(screen, language);
        return screen;
    }

    @Test
    public void tourDownloadsWithProgressThenStartsAndAPasswordTourAsksFirst() {
        // Language 1 is French, so the first tour card is the French castle tour.
        Activity screen = castleTours(1);
        assertEquals("Visite du château", title(screen, 0));
        // The card's action starts the download, and the 50 ms run lets its progress dialog open
        // before it is captured below.
        action(screen, 0).performClick();
        Host.run(50);
        Dialog download = ShadowDialog.getLatestDialog();
        TextView progress = download.findViewById(R.id.download_progress_text);
        // Polls in 50 ms steps until another dialog replaces the download dialog as the latest
        // one, or until 15 seconds of wall-clock time pass. The deadline ends the loop without
        // failing, and the asserts below catch a download that did not finish.
        long end = System.currentTimeMillis() + 15000;
        while (ShadowDialog.getLatestDialog() == download && System.currentTimeMillis() < end) {
            Host.run(50);
        }
        assertTrue(progress.getText().toString().startsWith("100%"));
        assertFalse(download.isShowing());
        // content("castle", "castle_fr") gives the tour's folder, and the finished download must
        // leave the tour database file in it.
        assertTrue(new File(content("castle", "castle_fr"), "castle_fr.sqlite").isFile());
        // After the download the same action button reads Open rather than Download.
        assertEquals("Open", action(screen, 0).getContentDescription());

        // The sample content sets no tour password: the finished download opens the tour.
        Intent tour = shadowOf(screen).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals("castle_fr", tour.getStringExtra("extra_mansion_tour_name"));

        // A tour that has passwords asks for one and refuses a wrong entry.
        ReflectionHelpers.setField(Host.app().getSmartMansionApp().getMansionTour("castle", "castle_fr"), "mTourPassword", new String[] {"unset"});
        action(screen, 0).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        EditText entry = password.findViewById(R.id.passwordEdit);
        View ok = password.findViewById(R.id.enter_password_ok);
        // A three-character entry leaves OK disabled.
        entry.setText("567");
        assertFalse(ok.isEnabled());
        // 9999 is not the stored entry, so the wrong-password text shows and no activity is
        // started.
        entry.setText("9999");
        ok.performClick();
        assertEquals(View.VISIBLE, password.findViewById(R.id.wrong_password_text).getVisibility());
        assertNull(shadowOf(screen).getNextStartedActivity());
        password.dismiss();
        // Behind the check: the flag that a right entry stores opens the tour without asking.
        Host.app().getSharedPreferences("smartmantionsprefsfile", 0).edit().putBoolean("valid_password_already_entered_castle_fr", true).commit();
        action(screen, 0).performClick();
        // No new dialog opens: the latest dialog is still the dismissed password dialog, and the
        // tour starts directly.
        assertEquals(password, ShadowDialog.getLatestDialog());
        assertEquals("castle_fr", shadowOf(screen).getNextStartedActivity().getStringExtra("extra_mansion_tour_name"));
    }

    /** Opens the screen, closes its welcome message and picks the manor, which has one language. */
    private static Activity manorTours() {
        Activity screen = Cards.open(SelectionHomeActivity.class);
        welcome().findViewById(R.id.button_close).performClick();
        // The manor is the second mansion card. With one language it goes straight to its tour
        // cards, as the test below shows.
        assertEquals("Rose Manor", title(screen, 1));
        tap(screen, 1);
        return screen;
    }

    @Test
    public void unpaidTourIsRefused() {
        Activity screen = manorTours();
        assertEquals("Manor tour", title(screen, 0));
        assertEquals("Manor demo", title(screen, 1));
        // Without PaidBilling installed, the full tour's action is Buy.
        assertEquals("Buy", action(screen, 0).getContentDescription());
        action(screen, 0).performClick();
        // Cards.assertPurchaseRefused checks how the screen reacts when the purchase is refused.
        Cards.assertPurchaseRefused(screen);
    }

    @Test
    public void paidPurchaseListsTheTourWithoutItsDemo() {
        // Billing must be installed before the screen opens for the purchase to go through.
        PaidBilling.install();
        Activity screen = manorTours();
        Cards.assertBuysManorTour(screen);
        // Once bought, the full tour's card offers its download.
        assertEquals("Download", action(screen, 0).getContentDescription());
    }

    @Test
    public void swipeDeletesADownloadedTour() {
        // Waits for the app's data before installTour puts the French castle tour in place, so its
        // card starts out already downloaded.
        Host.awaitData();
        Host.installTour("castle", "castle_fr");
        Activity screen = castleTours(1);
        Cards.swipeAndTapButton(screen, 0);
        // The swipe shows a delete button, and switch_on in the dialog that opens confirms the
        // deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.switch_on).performClick();
        // 300 ms lets the deletion run before the folder is checked.
        Host.run(300);
        assertFalse(content("castle", "castle_fr").exists());
        assertEquals("Download", action(screen, 0).getContentDescription());
    }

    @Test
    public void newCardsReachAnAdapterBuiltWithoutAListOrGivenItsOwnListAgain() {
        // The list is a mutable copy because a second card is added to it later.
        List<SelectionCardItem> cards = new ArrayList<>(List.of(new SelectionCardItem()));
        // The adapter is built with a null list, and updateAdapterData must still take the one new
        // card.
        CardSelectionAdapter withoutList = new CardSelectionAdapter(Host.app(), null, 3, null);
        withoutList.updateAdapterData(cards);
        assertEquals(1, withoutList.getItemCount());

        // The adapter is built with the same list that is later passed back after it grew to two
        // cards. The count must reach 2 even though the argument is the adapter's own list.
        CardSelectionAdapter sameList = new CardSelectionAdapter(Host.app(), null, 3, cards);
        cards.add(new SelectionCardItem());
        sameList.updateAdapterData(cards);
        assertEquals(2, sameList.getItemCount());
    }
}
