/*
 * Checks the catalogue the application loads at start and how a downloaded tour's database fills
 * it in. Each test waits through Host.awaitData for the loaded SmartMansion model and reads
 * mansions and tours by their ids. Files placed by Host.installTour show up only after
 * updateMansionData is called again. The tests cover room and substop lists, media paths, set
 * values, the licence and demo flags, and a room whose audio path is changed in the tour's SQLite
 * file to a web address.
 */
package com.belritix.smartmansions.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.belritix.smartmansions.Host;
import com.belritix.smartmansions.data.TMansionRoom;
import com.belritix.smartmansions.data.TMansionSubstop;
import com.belritix.smartmansions.data.TTour;
import com.zalnenor.android.ui.selection.model.SelectionHomeModelImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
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
        // Before its content is installed, the tour is listed from the catalogue but has no rooms.
        assertTrue(tour.getRoomList().isEmpty());

        Host.installTour("castle", "castle_en");
        // Installing the files alone changes nothing in the model; updateMansionData rereads them,
        // and the tour reference taken earlier then returns the rooms.
        data.updateMansionData();

        List<TMansionRoom> rooms = tour.getRoomList();
        assertEquals(5, rooms.size());
        assertEquals("Castle Gate", rooms.get(0).getRoomTitle());
        // The third room, at index 2, carries two substops.
        List<TMansionSubstop> substops = rooms.get(2).getSubstops();
        assertEquals(2, substops.size());
        assertEquals("North tapestry", substops.get(0).getSubstopName());
        assertEquals(2, tour.getCrossPointList().size());
        assertTrue(tour.isGoogleMapEnabled());
    }

    @Test
    public void catalogueTellsDemoPaidAndLicensedMansions() {
        SmartMansion data = Host.awaitData().getSmartMansionApp();
        TTour demo = data.getMansion("castle").getDemoTour();
        assertEquals("castle_en_demo", demo.getName());
        assertTrue(demo.isDemoTour());
        // Licence availability is set per tour and the licence requirement per mansion: manor
        // requires a licence and its English tour has none available, while castle requires none.
        assertFalse(data.getMansionTour("manor", "manor_en").isLicenceAvailable());
        assertTrue(data.getMansionTour("castle", "castle_fr").isLicenceAvailable());
        assertFalse(data.getMansion("castle").isLicenseRequired());
        assertTrue(data.getMansion("manor").isLicenseRequired());

        // A mansion whose tours all speak one language, named by its code, shows that language's name.
        for (TTour tour : data.getMansion("manor").getTourMap().values()) {
            // Writes the private language field by reflection so that every manor tour has the
            // code en.
            ReflectionHelpers.setField(tour, "mLanguage", "en");
        }
        // getLanguageName must turn that shared code into the language's display name.
        assertEquals("English", new SelectionHomeModelImpl(Host.app()).getLanguageName("manor", "en"));
    }

    @Test
    public void downloadedStopsPointAtTheirMediaAndCarryTheirSets() {
        SmartMansion data = Host.awaitData().getSmartMansionApp();
        Host.installTour("castle", "castle_en");
        data.updateMansionData();
        List<TMansionRoom> rooms = data.getMansionTour("castle", "castle_en").getRoomList();

        // A room's audio and image paths resolve to files that exist in the installed content.
        assertTrue(new File(rooms.get(0).getAudioPath()).isFile());
        assertTrue(new File(rooms.get(0).getImagePath()).isFile());
        TMansionSubstop substop = rooms.get(2).getSubstops().get(0);
        // Substop audio sits under the room's folder in a SubStops directory, and the suffix check
        // fixes that layout.
        assertTrue(substop.getAudioPath().endsWith("/Keep/3/SubStops/sub31.wav"));
        assertTrue(new File(substop.getAudioPath()).isFile());
        int[] sets = new int[rooms.size()];
        for (int i = 0; i < sets.length; i++) {
            sets[i] = rooms.get(i).getSetValue();
        }
        // Set values per room in list order: the first three rooms are in set 1, then one room
        // each in sets 2 and 3.
        org.junit.Assert.assertArrayEquals(new int[]{1, 1, 1, 2, 3}, sets);

        // A stop whose audio is a web address plays it from there.
        String url = "http://localhost:8089/audio/stop1.wav";
        ContentValues audio = new ContentValues();
        audio.put("audiopath", url);
        String tour = data.getMansionTour("castle", "castle_en").getContentPath();
        // Edits the installed tour database directly, setting the audiopath of room number 1 to
        // the web address; after updateMansionData rereads it, the first room reports that address
        // unchanged instead of a local file path.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(tour + "/castle_en.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
        db.update("rooms", audio, "roomnumber = ?", new String[]{"1"});
        db.close();
        data.updateMansionData();
        assertEquals(url, data.getMansionTour("castle", "castle_en").getRoomList().get(0).getAudioPath());
    }
}
