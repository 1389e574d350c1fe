package com.belritix.smartmansions.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.R;
import com.belritix.smartmansions.TourActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TourPlayerTest {

    private static TourActivity start(String mansion, String tour, int type) {
        Host.awaitData();
        Host.installTour(mansion, tour);
        Host.app().getSmartMansionApp().updateMansionData();
        Intent intent = new Intent(Host.app(), TourActivity.class);
        intent.putExtra("extra_mansion_id", mansion);
        intent.putExtra("extra_mansion_tour_name", tour);
        intent.putExtra("extra_autoplay_audio", true);
        intent.putExtra("TourType", type);
        TourActivity activity = (TourActivity) Host.launch(intent);
        Host.run(500);
        return activity;
    }

    @Test
    public void explore() {
        TourActivity activity = start("castle", "castle_en", 0);
        ViewPager pager = activity.findViewById(R.id.tour_image_view);
        assertEquals(5, pager.getAdapter().getCount());
        TextView details = pager.findViewById(R.id.tour_room_details);
        System.out.println("DETAILS " + details.getText());
    }
}
