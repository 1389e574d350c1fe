/*
 * Helpers for the selection tests: they open a screen against the local server and reach its cards
 * in the recycler view inside the fragment container. Positions are child indexes of laid-out
 * views, so they match list positions only while the list is scrolled to its start. Taps and
 * checks run the main thread briefly, so the screen can react before the next step.
 */
package com.belritix.smartmansions.selection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.R;

import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import localserver.LocalServer;

/** The user's part on the selection screens: open one, tap and swipe its cards. */
public final class Cards {

    private Cards() {
    }

    public static Activity open(Class<? extends Activity> screen) {
        // The server is started, storage is granted and the app's data is awaited before the
        // screen opens, so the first cards can load.
        LocalServer.start();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.awaitData();
        Activity activity = Host.launch(new Intent(Host.app(), screen));
        Host.run(200);
        return activity;
    }

    static RecyclerView list(Activity activity) {
        // Looks inside the fragment container, so the list found is the one the current fragment
        // shows.
        return activity.findViewById(R.id.fragment_container).findViewById(R.id.recycler_view);
    }

    public static View card(Activity activity, int position) {
        return list(activity).getChildAt(position);
    }

    public static void tap(Activity activity, int position) {
        card(activity, position).performClick();
        Host.run(200);
    }

    static View action(Activity activity, int position) {
        return card(activity, position).findViewById(R.id.item_download_button);
    }

    static String title(Activity activity, int position) {
        return ((TextView) card(activity, position).findViewById(R.id.card_title)).getText().toString();
    }

    static File content(String mansion, String tour) {
        // Content lives in a mansion folder under the app's files directory, holding one folder
        // per tour.
        return new File(Host.app().getFilesDir(), mansion + "/" + tour);
    }

    static void assertPurchaseRefused(Activity activity) {
        Host.run(100);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.error_buy_tour), shadowOf(alert).getMessage().toString());
        // Dismissing the refusal keeps a later check from finding this alert still showing.
        alert.dismiss();
    }

    /** Buys the manor's tour on its card (billing answering paid): thanked, and its demo leaves the list. */
    static void assertBuysManorTour(Activity activity) {
        action(activity, 0).performClick();
        Host.run(100);
        assertEquals("Thank you for purchasing Manor tour!", ShadowToast.getTextOfLatestToast());
        // After the purchase only one card is left, because the demo is removed.
        assertEquals(1, list(activity).getChildCount());
    }

    static void swipeAndTapButton(Activity activity, int position) {
        Host.swipeAndTapButton(list(activity), position);
    }
}
