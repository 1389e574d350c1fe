package com.belritix.smartmansions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.belritix.smartmansions.app.TourApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static Activity launchSplash() {
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        return Host.launch(launch);
    }

    @Test
    public void launcherShowsVersionWaitsForDataAndOpensHome() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = launchSplash();
        assertTrue(Host.app() instanceof TourApplication);
        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.version_text)).getText().toString());

        Intent next = Host.awaitStartedActivity(10000);
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Host.app().isSplashTimeout());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void deniedStoragePermissionClosesTheSplash() {
        Activity splash = launchSplash();
        Host.run(2500);
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        splash.onRequestPermissionsResult(105, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(splash.isFinishing());
        assertEquals(splash.getString(R.string.permission_denial_message), ShadowToast.getTextOfLatestToast());
    }
}
