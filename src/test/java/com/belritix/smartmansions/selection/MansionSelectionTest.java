/*
 * Checks the mansion selection screens: browsing mansions and languages down to tour cards,
 * refused and paid purchases, demo downloads that unzip and open the tour, deletion and cancelling
 * by swipe, and the storage permission gate. Billing answers unpaid unless a test installs the
 * paid stub. The After method resets it, so no paid state carries over to the next test. Cards
 * provides the opening, tapping and assertions these tests share.
 */
package com.belritix.smartmansions.selection;

import static com.belritix.smartmansions.selection.Cards.action;
import static com.belritix.smartmansions.selection.Cards.assertPurchaseRefused;
import static com.belritix.smartmansions.selection.Cards.card;
import static com.belritix.smartmansions.selection.Cards.content;
import static com.belritix.smartmansions.selection.Cards.list;
import static com.belritix.smartmansions.selection.Cards.tap;
import static com.belritix.smartmansions.selection.Cards.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.appcoins.billing.PaidBilling;
import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.MansionSelectionActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.service.DownloadService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MansionSelectionTest {

    @After
    public void unpaid() {
        PaidBilling.reset();
    }

    /** Lands on the mansions, then picks the castle and one of its two languages. */
    private static Activity castleTours(int language) {
        // The castle is the first mansion card. Tapping it lists its two language cards, and the
        // index picks one; index 1 leads to the castle_fr tour in these tests.
        Activity screen = Cards.open(MansionSelectionActivity.class);
        assertEquals("Old Castle", title(screen, 0));
        tap(screen, 0);
        assertEquals(2, list(screen).getChildCount());
        tap(screen, language);
        return screen;
    }

    /** Lands on the mansions, then picks the manor, whose one language lists its tours at once. */
    private static Activity manorTours() {
        Activity screen = Cards.open(MansionSelectionActivity.class);
        assertEquals("Rose Manor", title(screen, 1));
        // The manor has a single language, so tapping it shows its tours with no language step.
        tap(screen, 1);
        return screen;
    }

    @Test
    public void unpaidTourIsRefusedAndItsDemoDownloadsUnzipsAndStarts() {
        Activity screen = manorTours();
        assertEquals("Manor tour", title(screen, 0));
        assertEquals("Buy", action(screen, 0).getContentDescription());
        // Without the paid stub, buying fails and shows the refusal alert.
        action(screen, 0).performClick();
        assertPurchaseRefused(screen);

        assertEquals("Manor demo", title(screen, 1));
        action(screen, 1).performClick();
        SeekBar progress = card(screen, 1).findViewById(R.id.download_progress_bar);
        // The demo card downloads, unzips and starts the tour; the long wait covers the transfer
        // from the local server.
        Intent tour = Host.awaitStartedActivity(15000);
        assertEquals(TourActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals("manor_en_demo", tour.getStringExtra("extra_mansion_tour_name"));
        assertEquals(100, progress.getProgress());
        assertTrue(new File(content("manor", "manor_en_demo"), "manor_en_demo.sqlite").isFile());
        assertEquals("Open", action(screen, 1).getContentDescription());

        // These extras stand for the tour screen asking, as it returns, to buy the full manor_en
        // tour. The selection screen acts on them like the Buy button, so the unpaid purchase is
        // refused again.
        Intent buy = new Intent().putExtra("extra_tour_buy_command", true)
                .putExtra("extra_mansion_id", "manor").putExtra("SelectedTour", "manor_en");
        shadowOf(screen).receiveResult(tour, Activity.RESULT_OK, buy);
        assertPurchaseRefused(screen);
    }

    @Test
    public void paidPurchaseHidesTheDemoAndDownloadsTheTour() {
        PaidBilling.install();
        Activity screen = manorTours();
        Cards.assertBuysManorTour(screen);
        // Idling the main looper for two seconds lets the download that follows the purchase
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("manor_en", Host.awaitStartedActivity(15000).getStringExtra("extra_mansion_tour_name"));
    }

    @Test
    public void leavingRightAfterAPurchaseStartsNoDownloadTillTheToursShowAgain() {
        PaidBilling.install();
        Activity screen = manorTours();
        Cards.assertBuysManorTour(screen);
        // Leaving right after the purchase means no download service is started within the two
        // idle seconds.
        screen.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }

    @Test
    public void downloadedTourStartsAndSwipeDeletesIt() {
        Host.awaitData();
        // With castle_fr already installed, its action opens the tour straight away instead of
        // downloading it.
        Host.installTour("castle", "castle_fr");
        Activity screen = castleTours(1);
        action(screen, 0).performClick();
        assertEquals("castle_fr", shadowOf(screen).getNextStartedActivity().getStringExtra("extra_mansion_tour_name"));

        Cards.swipeAndTapButton(screen, 0);
        Dialog delete = ShadowDialog.getLatestDialog();
        assertEquals("Delete Visite du château?", ((TextView) delete.findViewById(R.id.popup_title)).getText().toString());
        // switch_on confirms the delete dialog, which removes the tour folder and turns the action
        // back to Download.
        delete.findViewById(R.id.switch_on).performClick();
        Host.run(100);
        assertFalse(content("castle", "castle_fr").exists());
        assertEquals("Download", action(screen, 0).getContentDescription());
    }

    @Test
    public void swipeCancelsARunningDownload() {
        Activity screen = castleTours(1);
        action(screen, 0).performClick();
        // The swipe comes while the download is running; confirming broadcasts stop first and
        // clears the tour's downloading flag.
        Cards.swipeAndTapButton(screen, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.switch_on).performClick();
        assertEquals("stop", shadowOf(Host.app()).getBroadcastIntents().get(0).getAction());
        assertFalse(Host.app().getSmartMansionApp().getMansionTour("castle", "castle_fr").isDownloading());
    }

    @Test
    public void downloadWaitsForTheStoragePermission() {
        Activity screen = castleTours(1);
        // With storage denied, the download action first requests the permission. A denial shows a
        // toast and starts no service; a grant starts the download service.
        shadowOf(Host.app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        action(screen, 0).performClick();
        answerPermission(screen, PackageManager.PERMISSION_DENIED);
        assertEquals(screen.getString(R.string.permission_denial_message), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(Host.app()).getNextStartedService());

        action(screen, 0).performClick();
        answerPermission(screen, PackageManager.PERMISSION_GRANTED);
        assertEquals(DownloadService.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
    }

    /** Answers the storage permission request as the system does. */
    private static void answerPermission(Activity screen, int result) {
        // Requesting permissions starts an intent naming them. Returning a result that carries the
        // names and one result per name delivers the answer to the activity as the system would.
        Intent request = shadowOf(screen).getNextStartedActivity();
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }
}
