/*
 * Tests the EPG database helper on a logged-in start. It covers the migration of two legacy source
 * preferences, listing sources by query type, updating sources, the freshness check based on
 * stored programme times, and deleting a source together with its data. count reads a table's row
 * count straight through the helper's db handle.
 */
package com.valsano.perfectplayer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.preference.PreferenceManager;

import com.valsano.perfectplayer.AppState;
import com.valsano.perfectplayer.AppTestBase;
import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.model.EpgChannel;
import com.valsano.perfectplayer.model.EpgEntry;
import com.valsano.perfectplayer.model.PinSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EpgDatabaseHelperTest extends AppTestBase {
    private static final long HOUR = 3600 * 1000L;

    private EpgDatabaseHelper db;

    @Before
    public void setUp() {
        // The semicolon-separated legacy values are stored before startLoggedIn, so that start
        // finds them and migrates them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_epg_1", "http://a.example/epg.xml;xmltv;x;2")
                .putString("pref_key_epg_2", "http://b.example/epg.txt;fxd;x;bad")
                .commit();
        startLoggedIn(null);
        db = AppState.epgDatabase;
    }

    private static EpgEntry entry(String userId, int numPref) {
        EpgEntry e = new EpgEntry();
        e.userId = userId;
        e.numPref = numPref;
        e.url = "http://" + userId + ".example/epg";
        return e;
    }

    private int count(String table) {
        Cursor cursor = db.db.rawQuery("SELECT COUNT(*) FROM " + table, null);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    @Test
    public void startMigratesLegacyPrefs() {
        ArrayList<EpgEntry> sources = db.getSources(0);
        assertEquals(2, sources.size());
        assertEquals("http://a.example/epg.xml", sources.get(0).url);
        // As traced here, xmltv reads as format 2 and fxd as format 1. The shift "2" stays 2,
        // while the unparsable "bad" becomes 0.
        assertEquals(2, sources.get(0).format);
        assertEquals(2, sources.get(0).shift);
        assertEquals(1, sources.get(1).format);
        assertEquals(0, sources.get(1).shift);
        assertFalse(MainActivity.preferences.contains("pref_key_epg_1"));
        assertFalse(MainActivity.preferences.contains("pref_key_epg_2"));
    }

    @Test
    public void sourcesByQueryTypeAndUpdate() {
        long user = db.addSource(entry("user", 0));
        db.addSource(entry("hidden", -1));
        // The two migrated sources also exist, so type 2 returns two of four rows. Type 1 lists
        // the numPref 0 source first, and type 4 lists the numPref -1 source first.
        assertEquals(2, db.getSources(2).size());
        assertEquals("user", db.getSources(1).get(0).userId);
        assertEquals("hidden", db.getSources(4).get(0).userId);

        EpgEntry e = entry("user", 0);
        e.id = user;
        e.format = 2;
        // Each download case from 1 to 4 survives an update and a read-back, and format stays 2
        // throughout.
        for (int downloadCase = 1; downloadCase <= 4; downloadCase++) {
            e.downloadCase = downloadCase;
            db.updateSource(e);
            EpgEntry read = db.getSources(1).get(0);
            assertEquals(2, read.format);
            assertEquals(downloadCase, read.downloadCase);
        }
    }

    @Test
    public void freshnessAndDeleteWithData() {
        EpgEntry e = entry("user", 0);
        e.id = db.addSource(e);
        EpgChannel channel = new EpgChannel();
        channel.tvgId = "news";
        long channelId = db.insertChannel(e.id, channel);
        PinSession programme = new PinSession();
        programme.title = "News";
        programme.start = System.currentTimeMillis() - 2 * HOUR;
        programme.stop = System.currentTimeMillis() - HOUR;
        db.insertProgramme(channelId, e.id, programme);
        // The only programme ended an hour ago, so with shift 0 the data isn't fresh. A shift of 2
        // alone makes the same rows count as fresh.
        assertFalse(db.isEpgFresh(e));
        e.shift = 2;
        assertTrue(db.isEpgFresh(e));
        e.shift = 0;
        programme.stop = System.currentTimeMillis() + HOUR;
        // The same object is inserted again with a stop an hour ahead. That adds a second
        // programme row, which makes the data fresh without any shift.
        db.insertProgramme(channelId, e.id, programme);
        assertTrue(db.isEpgFresh(e));

        db.deleteSource(e.id);
        // Deleting the source removed its channel and programmes too, while the two migrated
        // sources remain.
        assertEquals(2, count("epg_source"));
        assertEquals(0, count("epg_channel"));
        assertEquals(0, count("epg_programme"));
    }
}
