/*
 * Tests the per-mansion download screen, the download service behind it and its confirmation
 * popups, against the local server or small in-test HTTP servers. setUp starts the local server,
 * grants storage and location permissions and waits for the loaded model. The tests then change
 * tours in that model by reflection: pointCastleTourAt sends a tour's download to a missing,
 * broken, slow or damaged archive, or to none. Rows are found by the tour's display name, and a
 * row's state is read from which of its views is visible: download text, progress, or the delete
 * layout. Downloads end on other threads, so await polls a condition between 20 ms runs and fails
 * after 20 s.
 */
package com.belritix.smartmansions.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritix.smartmansions.DownloadToursPopupActivity;
import com.belritix.smartmansions.HomeActivity;
import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.PopupActivity;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.SelectLanguagePopupActivity;
import com.belritix.smartmansions.TourActivity;
import com.belritix.smartmansions.app.SmartMansion;
import com.belritix.smartmansions.app.TourUnzipManager;
import com.belritix.smartmansions.service.DownloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class TourDownloadTest {

    /**
     * The loaded model; tests read tours from it and rewrite their download paths.
     */
    private SmartMansion data;
    /**
     * Set by openPopup, or directly by the home test; row and shows read from it, so it must be
     * set before they are called.
     */
    private DownloadToursPopupActivity popup;

    @Before
    public void setUp() {
        LocalServer.start();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        data = Host.awaitData().getSmartMansionApp();
    }

    /**
     * Opens the download screen for the castle mansion and runs 100 ms so its rows exist before
     * row looks for them.
     */
    private DownloadToursPopupActivity openPopup() {
        Intent intent = new Intent(Host.app(), DownloadToursPopupActivity.class).putExtra("extra_mansion_id", "castle");
        popup = (DownloadToursPopupActivity) Host.launch(intent);
        Host.run(100);
        return popup;
    }

    /**
     * Scans only the child views currently laid out, and fails with the tour name when none of
     * them matches.
     */
    private View row(String tourDisplayName) {
        ListView list = popup.findViewById(R.id.mantions_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.mansion_list_item_text);
            if (name.getText().toString().equals(tourDisplayName)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + tourDisplayName);
    }

    private boolean shows(String tourDisplayName, int viewId) {
        return row(tourDisplayName).findViewById(viewId).getVisibility() == View.VISIBLE;
    }

    /**
     * Wall-clock limit of 20000 ms, checked before each 20 ms run, so a condition that never holds
     * fails the test instead of looping forever.
     */
    private static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Host.run(20);
        }
    }

    /**
     * Writes the private mDownloadPath field, so the next tap on that tour downloads from the
     * given address.
     */
    private void pointCastleTourAt(String tour, String url) {
        ReflectionHelpers.setField(data.getMansionTour("castle", tour), "mDownloadPath", url);
    }

    @Test
    public void homeStartDownloadsTheTourWithProgressThroughALanguagePickThenOpensIt() {
        // In the tour flavour the start button appears once the user has redeemed: the flag a right entry stores.
        Host.app().getSharedPreferences("smartmantionsprefsfile", Context.MODE_PRIVATE).edit().putBoolean("valid_password_already_entered", true).commit();
        HomeActivity home = (HomeActivity) Host.launch(new Intent(Host.app(), HomeActivity.class));
        Host.run(100);
        RecyclerView cards = home.findViewById(R.id.recycler_view);
        // The first card's purchase button starts the download screen for its mansion.
        cards.getChildAt(0).findViewById(R.id.card_purchase).performClick();
        popup = (DownloadToursPopupActivity) Host.launch(Host.awaitStartedActivity(2000));
        Host.run(100);
        // Castle has two tours, one row each, and the French one can still be downloaded.
        assertEquals(2, ((ListView) popup.findViewById(R.id.mantions_list)).getChildCount());
        assertTrue(shows("Visite du château", R.id.mansion_list_item_download_text));

        row("Castle tour").findViewById(R.id.mansion_list_item_download_text).performClick();
        // The English download has just started when French is picked.
        pickFrenchMeanwhile();
        // Every progress text shown, however briefly.
        List<String> progress = new ArrayList<>();
        ((TextView) row("Castle tour").findViewById(R.id.progress_bar_progress_text)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                progress.add(text.toString());
            }
        });
        // The row is done when it shows its delete layout; by then 50% must have appeared and the
        // last text must be 100%.
        await(() -> shows("Castle tour", R.id.mansion_content_delete_layout));
        assertTrue(progress.toString(), progress.contains("50% (0 MB)"));
        assertEquals("100% (0 MB)", progress.get(progress.size() - 1));
        // Notification id 100 carries the final download status.
        Notification note = shadowOf((NotificationManager) popup.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        assertEquals("Download complete", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Castle Gate", data.getMansionTour("castle", "castle_en").getRoomList().get(0).getRoomTitle());

        // No tour password is set: the finished download opens the tour, and a tap opens it again, with no prompt.
        Intent tour = shadowOf(popup).getNextStartedActivity();
        assertEquals(TourActivity.class.getName(), tour.getComponent().getClassName());
        assertEquals("castle", tour.getStringExtra("extra_mansion_id"));
        assertEquals("castle_en", tour.getStringExtra("extra_mansion_tour_name"));
        // A tap on the downloaded row opens the same tour again; the check holds whether no dialog
        // exists or one exists without a password field.
        row("Castle tour").findViewById(R.id.delete_content_text).performClick();
        assertEquals("castle_en", shadowOf(popup).getNextStartedActivity().getStringExtra("extra_mansion_tour_name"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || dialog.findViewById(R.id.passwordEdit) == null);
    }

    /** Picking a language while a download runs only labels the header. */
    private void pickFrenchMeanwhile() {
        // Starts the language picker from the header and takes the intent the popup recorded for
        // it.
        popup.findViewById(R.id.text_language).performClick();
        Intent pick = shadowOf(popup).getNextStartedActivity();
        SelectLanguagePopupActivity picker = (SelectLanguagePopupActivity) Host.launch(pick);
        ListView languages = picker.findViewById(R.id.language_list);
        // Clicks the second entry, at index 1.
        languages.performItemClick(languages.getChildAt(1), 1, 1);
        // Passes the picker's result code and intent back to the popup, since the result is not
        // delivered on its own here.
        shadowOf(popup).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("French", ((TextView) popup.findViewById(R.id.text_language)).getText().toString());
        // The French row stays downloadable while the English row still shows its progress.
        assertTrue(shows("Visite du château", R.id.mansion_list_item_download_text));
        assertTrue(shows("Castle tour", R.id.mansion_content_downloading_progress));
    }

    @Test
    public void cancelStopsTheRunningDownloadWithoutTheFailurePopup() throws Exception {
        // The server declares the full length of the real castle_en archive but sends only its
        // first 100 bytes, then holds until the latch is released or 30 s pass, so the download is
        // still running while cancel is tested.
        byte[] zip = LocalServer.tourZip("castle_en");
        CountDownLatch release = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, read back below to build the address.
        HttpServer slow = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        slow.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip, 0, 100);
                out.flush();
                release.await(30, TimeUnit.SECONDS);
                out.write(zip, 100, zip.length - 100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // A cached thread pool keeps the handler that is held on the latch from blocking other
        // requests.
        slow.setExecutor(Executors.newCachedThreadPool());
        slow.start();
        try {
            pointCastleTourAt("castle_en", "http://localhost:" + slow.getAddress().getPort() + "/tours/castle_en.zip");
            openPopup();
            row("Castle tour").findViewById(R.id.mansion_list_item_download_text).performClick();
            View cancel = popup.findViewById(R.id.download_tours_cancel);
            await(() -> cancel.getVisibility() == View.VISIBLE);
            Host.run(100);
            // While one download runs, the other row's download text is not clickable.
            assertFalse(row("Visite du château").findViewById(R.id.mansion_list_item_download_text).isClickable());

            // Cancels, lets 1500 ms pass, then releases the held handler so its stream can end;
            // the cancel button going back to GONE marks the end.
            cancel.performClick();
            Host.run(1500);
            release.countDown();
            await(() -> cancel.getVisibility() == View.GONE);
        } finally {
            // Stops with no delay even when an assertion inside the try fails.
            slow.stop(0);
        }
        assertTrue(shows("Castle tour", R.id.mansion_list_item_download_text));
        assertTrue(row("Visite du château").findViewById(R.id.mansion_list_item_download_text).isClickable());
        assertFalse(new File(data.getMansionTour("castle", "castle_en").getContentPath()).exists());
        // No activity was started, so the cancelled download showed no failure popup and did not
        // open the tour.
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
    }

    @Test
    public void missingZipAndDroppedConnectionShowTheFailurePopup() {
        // Both bad addresses are built from the real one on the same server, as missing.zip and
        // broken.zip, the two cases the test's name gives as a missing archive and a dropped
        // connection.
        String url = data.getMansionTour("castle", "castle_en").getDownloadPath();
        pointCastleTourAt("castle_en", url.replace("castle_en.zip", "missing.zip"));
        pointCastleTourAt("castle_fr", url.replace("castle_en.zip", "broken.zip"));
        openPopup();
        // Each row in turn: tap it, wait for the failure popup with its title, then check that the
        // row offers download again.
        for (String name : new String[]{"Castle tour", "Visite du château"}) {
            row(name).findViewById(R.id.mansion_list_item_download_text).performClick();
            Intent failure = Host.awaitStartedActivity(20000);
            assertEquals(PopupActivity.class.getName(), failure.getComponent().getClassName());
            assertEquals("Download failed", failure.getStringExtra(PopupActivity.INTENT_TITLE));
            Host.run(100);
            assertTrue(shows(name, R.id.mansion_list_item_download_text));
        }
        // The failed French download leaves no content folder.
        assertFalse(new File(data.getMansionTour("castle", "castle_fr").getContentPath()).exists());

        // A tour without a download path starts nothing and leaves the other rows enabled.
        pointCastleTourAt("castle_en", "");
        // With an empty download path, the tap starts nothing and the row keeps its download text.
        row("Castle tour").findViewById(R.id.mansion_list_item_download_text).performClick();
        Host.run(100);
        assertTrue(shows("Castle tour", R.id.mansion_list_item_download_text));
        assertTrue(row("Visite du château").findViewById(R.id.mansion_list_item_download_text).isClickable());
    }

    @Test
    public void aDamagedArchiveShowsTheFailurePopup() throws Exception {
        // The castle tour with one byte of its packed database changed, as a download damaged on its way leaves it.
        byte[] zip = LocalServer.tourZip("castle_en").clone();
        String database = "castle_en/castle_en.sqlite";
        // Decodes one byte per char so that string indices equal byte offsets, finds the
        // database's entry name, and XORs the byte 100 past the end of the name with 0x55; if the
        // name ends at offset n, byte n+100 is changed.
        zip[new String(zip, StandardCharsets.ISO_8859_1).indexOf(database) + database.length() + 100] ^= 0x55;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        });
        server.start();
        try {
            pointCastleTourAt("castle_en", "http://localhost:" + server.getAddress().getPort() + "/tours/castle_en.zip");
            openPopup();
            row("Castle tour").findViewById(R.id.mansion_list_item_download_text).performClick();
            Intent failure = Host.awaitStartedActivity(20000);
            assertEquals(PopupActivity.class.getName(), failure.getComponent().getClassName());
            assertEquals("Download failed", failure.getStringExtra(PopupActivity.INTENT_TITLE));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void twoDownloadsQueuedToOneServiceEachEndOnTheirOwn() {
        List<String> ends = new ArrayList<>();
        // Records only codes at or above STATUS_FINISHED, each as code:position, using the
        // position extra the request carried.
        ResultReceiver receiver = new ResultReceiver(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onReceiveResult(int code, Bundle result) {
                if (code >= DownloadService.STATUS_FINISHED) {
                    ends.add(code + ":" + result.getInt(DownloadService.EXTRA_FILE_POSITION_DOWNLOAD));
                }
            }
        };
        String url = data.getMansionTour("castle", "castle_en").getDownloadPath();
        // The second address names missing.zip on the same server.
        String[] urls = {url, url.replace("castle_en.zip", "missing.zip")};
        // Each request downloads to its own numbered zip in a download folder under content
        // storage and saves into the castle folder.
        File folder = new File(SmartMansion.getContentStoragePath(), "download");
        folder.mkdirs();
        // One created service receives both requests through direct onStartCommand calls, with
        // start ids 1 and 2.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        for (int i = 0; i < urls.length; i++) {
            service.onStartCommand(new Intent(Host.app(), DownloadService.class)
                    .putExtra(DownloadService.EXTRA_URL_TO_DOWNLOAD, urls[i])
                    .putExtra(DownloadService.EXTRA_FILE_PATH_DOWNLOAD, new File(folder, i + ".zip").getPath())
                    .putExtra(DownloadService.EXTRA_FILE_PATH_SAVE, SmartMansion.getContentStoragePath() + "/castle")
                    .putExtra(DownloadService.EXTRA_FILE_POSITION_DOWNLOAD, i)
                    .putExtra(DownloadService.EXTRA_RECEIVER, receiver), 0, i + 1);
        }
        // Waits for two end results, then runs 1500 ms more before checking the notification and
        // the files.
        await(() -> ends.size() >= 2);
        Host.run(1500);
        // The first unzips; the second, whose zip is missing, fails once, as a download, with nothing to unzip.
        ends.sort(null);
        // Sorting makes the check independent of finishing order: position 0 ends with code 2 and
        // position 1 with code 3.
        assertEquals(List.of("2:0", "3:1"), ends);
        // Notification id 100 shows the download failure as its text.
        Notification note = shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        assertEquals("Download failed", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(new File(data.getMansionTour("castle", "castle_en").getContentPath(), "castle_en.sqlite").isFile());
    }

    @Test
    public void deleteRemovesTheContentOnlyAfterConfirmation() {
        Host.installTour("castle", "castle_en");
        openPopup();
        String content = data.getMansionTour("castle", "castle_en").getContentPath();
        // Tries the negative button first, which must keep the content, then the positive one,
        // which must delete it; each pass passes the confirm activity's result back to the popup.
        for (int button : new int[]{R.id.switch_off, R.id.switch_on}) {
            row("Castle tour").findViewById(R.id.delete_content_button).performClick();
            Intent ask = shadowOf(popup).getNextStartedActivity();
            Activity confirm = Host.launch(ask);
            assertEquals("Delete Castle tour?", ((TextView) confirm.findViewById(R.id.popup_title)).getText().toString());
            confirm.findViewById(button).performClick();
            shadowOf(popup).receiveResult(ask, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
            Host.run(100);
            // Traced: with switch_off the folder still exists (true equals true); with switch_on
            // it is gone (false equals false).
            assertEquals(button == R.id.switch_off, new File(content).exists());
        }
        assertTrue(shows("Castle tour", R.id.mansion_list_item_download_text));
    }

    @Test
    public void twoButtonPopupAnswersOkOnlyForItsPositiveButton() {
        // A popup given both button labels as resource ids.
        Intent ask = new Intent(Host.app(), PopupActivity.class).putExtra(PopupActivity.INTENT_BUTTON_POSITIVE, R.string.popup_button_ok)
                .putExtra(PopupActivity.INTENT_BUTTON_NEGATIVE, R.string.popup_cancel);
        for (String label : new String[]{"OK", "Cancel"}) {
            Activity confirm = Host.launch(ask);
            // Finds which button shows the label instead of assuming the order, clicks it, and
            // expects RESULT_OK only for OK and RESULT_CANCELED for Cancel.
            int button = label.equals(((TextView) confirm.findViewById(R.id.switch_on)).getText().toString()) ? R.id.switch_on : R.id.switch_off;
            assertEquals(label, ((TextView) confirm.findViewById(button)).getText().toString());
            confirm.findViewById(button).performClick();
            assertEquals(label.equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, shadowOf(confirm).getResultCode());
        }
    }

    @Test
    public void tourUnzipManagerRunsTheStartupServiceThenReloadsTheToursForThePopup() {
        openPopup();
        // The content is installed only after the popup has opened, so its row still offers
        // download until the tours are reloaded.
        Host.installTour("castle", "castle_en");
        assertTrue(shows("Castle tour", R.id.mansion_list_item_download_text));
        // Runs with the popup passed in; the row must then switch to its delete layout and the
        // tour must list five rooms.
        new TourUnzipManager(Host.app(), popup).copyAndUnzipTour();
        await(() -> shows("Castle tour", R.id.mansion_content_delete_layout));
        assertEquals(5, data.getMansionTour("castle", "castle_en").getRoomList().size());
    }

    @Test
    public void upgradeIsMarkedAndANewVersionUnzipsTheEmbeddedToursAgainKeepingDownloads() {
        // The package-replaced broadcast, addressed to this package, must set is_app_upgraded in
        // the preferences file.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(Host.app().getPackageName()));
        Host.run(100);
        assertTrue(Host.app().getSharedPreferences("smartmantionsprefsfile", Context.MODE_PRIVATE).getBoolean("is_app_upgraded", false));

        String packageName = Host.app().getPackageName();
        // Opening and closing the popup at version 2 comes first; afterwards the castle English
        // content is installed and the demo content is absent.
        shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(packageName).versionCode = 2;
        openPopup().finish();
        Host.installTour("castle", "castle_en");
        File demo = new File(data.getMansionTour("castle", "castle_en_demo").getContentPath());
        assertFalse(demo.exists());
        // Raising the version to 3 and opening the popup again makes the embedded demo reappear,
        // while the English content installed in between is kept and its row shows delete.
        shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(packageName).versionCode = 3;
        openPopup();
        await(demo::exists);
        Host.run(200);
        assertTrue(new File(data.getMansionTour("castle", "castle_en").getContentPath()).exists());
        assertTrue(shows("Castle tour", R.id.mansion_content_delete_layout));
    }
}
