/*
 * Robolectric tests of the launch path. Each test resolves or builds the splash screen and then
 * checks what it shows and where it leads. Two tests grant storage permission and wait through
 * Host for the next started activity: one checks the hand-off to the home screen, and the other
 * follows the first start through the progress dialog, the unpacked demo files, a home card and
 * the tour pager's last page. The other two tests cover leaving the splash with back before
 * anything opens and refusing the storage permission.
 */
package com.belritix.smartmansions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belritix.smartmansions.app.TourApplication;
import com.belritix.smartmansions.tools.ImagePagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Resolves the launch intent the package manager reports for this package and asserts that it
     * targets SplashActivity, so each test that uses it starts where a user would, then hands it
     * to Host.launch.
     */
    private static Activity launchSplash() {
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return Host.launch(launch);
    }

    @Test
    public void launcherShowsVersionWaitsForDataAndOpensHome() {
        // Granting storage permission up front keeps the splash from stopping to ask for it; the
        // denial test leaves this out on purpose.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = launchSplash();
        assertTrue(Host.app() instanceof TourApplication);
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.version_text)).getText().toString());

        // Waits up to 10000 ms for an activity start, after which the splash must be finishing and
        // the application must report the splash timeout as reached.
        Intent next = Host.awaitStartedActivity(10000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Host.app().isSplashTimeout());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstStartUnzipsTheEmbeddedDemoToursAndHomesDemoOpensOne() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launchSplash();
        ProgressDialog progress = null;
        // Polls at most 500 times with Host.run(20) between polls, about 10 s in all, until a
        // dialog exists; the cast assumes the latest dialog is the progress dialog.
        for (int i = 0; i < 500 && progress == null; i++) {
            Host.run(20);
            progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        }
        assertEquals("Preparing tours…", shadowOf(progress).getMessage().toString());
        Intent next = Host.awaitStartedActivity(10000);
        // Once the next activity has started, the dialog is dismissed, the demo database exists
        // under manor/manor_en_demo and the zip is gone, so the archive was unpacked and then
        // removed.
        assertFalse(progress.isShowing());
        assertTrue(new File(Host.app().getFilesDir(), "manor/manor_en_demo/manor_en_demo.sqlite").isFile());
        assertFalse(new File(Host.app().getFilesDir(), "manor_en_demo.zip").exists());

        HomeActivity home = (HomeActivity) Host.launch(next);
        Host.run(200);
        RecyclerView cards = home.findViewById(R.id.recycler_view);
        // Position 1 is the second card; its demo button must start a tour whose name extra is the
        // manor demo tour.
        cards.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card_demo).performClick();
        Intent demo = shadowOf(home).getNextStartedActivity();
        assertEquals("manor_en_demo", demo.getStringExtra("extra_mansion_tour_name"));
        TourActivity tour = (TourActivity) Host.launch(demo);
        Host.run(300);
        ViewPager stops = tour.findViewById(R.id.tour_image_view);
        // The demo tour has two stops, and on the second and last page the next button reads Buy
        // tour.
        assertEquals(2, stops.getAdapter().getCount());
        stops.setCurrentItem(1);
        Host.run(300);
        // getCachedItem returns the page the adapter built for position 1 after the pager has
        // moved there, so the check reads the view that is actually shown.
        View last = ((ImagePagerAdapter) stops.getAdapter()).getCachedItem(1).getView();
        assertEquals("Buy tour", ((TextView) last.findViewById(R.id.tour_room_next_button)).getText().toString());
    }

    @Test
    public void leavingTheSplashEarlyOpensNothing() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Built straight from SplashActivity rather than from the launch intent; setup runs
        // create, start and resume, and back, pause, stop and destroy then follow at once.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        // A null after 5000 ms means the closed splash started nothing.
        assertNull(Host.awaitStartedActivity(5000));
    }

    @Test
    public void deniedStoragePermissionClosesTheSplash() {
        Activity splash = launchSplash();
        // No permission is granted in this test, so after 2500 ms the splash has asked for storage
        // write access.
        Host.run(2500);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        // Feeds a denial back with request code 105; the splash must then finish and show its
        // permission denial message as a toast.
        splash.onRequestPermissionsResult(105, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
        assertEquals(splash.getString(R.string.permission_denial_message), ShadowToast.getTextOfLatestToast());
    }
}
