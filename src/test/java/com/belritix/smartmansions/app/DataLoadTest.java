package com.belritix.smartmansions.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TMansionSubstop;
import com.belritix.smartmansions.data.TTour;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLoadTest {

    @Test
    public void startLoadsCatalogueThenDownloadedTourFillsItsStops() {
        SmartMansion data = Host.awaitData().getSmartMansionApp();
        assertTrue(Host.app() instanceof TourApplication);
        assertEquals(2, data.getMansionArray().size());
        assertEquals("Old Castle", data.getMansion("castle").getName());
        TTour tour = data.getMansionTour("castle", "castle_en");
        assertTrue(tour.getRoomList().isEmpty());

        Host.installTour("castle", "castle_en");
        data.updateMansionData();

        List<TMansionRoom> rooms = tour.getRoomList();
        assertEquals(5, rooms.size());
        assertEquals("Castle Gate", rooms.get(0).getRoomTitle());
        List<TMansionSubstop> substops = rooms.get(2).getSubstops();
        assertEquals(2, substops.size());
        assertEquals("North tapestry", substops.get(0).getSubstopName());
        assertEquals(2, tour.getCrossPointList().size());
        assertTrue(tour.isGoogleMapEnabled());
    }
}
