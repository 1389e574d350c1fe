package com.belritix.smartmansions.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.smartmansions.DownloadToursPopupActivity;
import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import localserver.LocalServer;

/** The autodownload flavour: the start lands on the first mansion's download screen, which downloads its first tour. */
@RunWith(RobolectricTestRunner.class)
public class StartAutodownloadTest {

    @Test
    public void startOpensTheFirstMansionsDownloadsWhichDownloadAndOpenTheFirstTourUntouched() {
        LocalServer.start();
        shadowOf(Host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Host.launch(Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName()));
        Intent landing = Host.awaitStartedActivity(15000);
        assertEquals(DownloadToursPopupActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals("castle", landing.getStringExtra("extra_mansion_id"));
        Activity popup = Host.launch(landing);
        ListView tours = popup.findViewById(R.id.mantions_list);
        Host.run(100);
        String first = ((TextView) tours.getChildAt(0).findViewById(R.id.mansion_list_item_text)).getText().toString();

        Intent tour = Host.awaitStartedActivity(20000);
        assertEquals(TourActivity.class.getName(), tour.getComponent().getClassName());
        String name = tour.getStringExtra("extra_mansion_tour_name");
        assertEquals(first, Host.app().getSmartMansionApp().getMansionTour("castle", name).getDisplayName());
        assertTrue(new File(Host.app().getFilesDir(), "castle/" + name + "/" + name + ".sqlite").isFile());
    }
}
