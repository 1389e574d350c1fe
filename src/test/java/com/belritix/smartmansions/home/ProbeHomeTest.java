package com.belritix.smartmansions.home;

import android.content.Intent;
import androidx.recyclerview.widget.RecyclerView;
import com.belritix.smartmansions.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeHomeTest {
    @Test
    public void probe() {
        Host.awaitData();
        HomeActivity a = (HomeActivity) Host.launch(new Intent(Host.app(), HomeActivity.class));
        Host.run(500);
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        System.out.println("PROBE count=" + rv.getAdapter().getItemCount() + " children=" + rv.getChildCount() + " h=" + rv.getHeight() + " w=" + rv.getWidth() + " shown=" + rv.isShown() + " lm=" + rv.getLayoutManager());
        System.out.println("PROBE mansions=" + Host.app().getSmartMansionApp().getMansionArray().size());
    }
}
