/*
 * Checks that SettingsBackup round-trips the app's state. setUp adds two playlist sources, one EPG
 * source, a channelsCustoms.xml file and two preferences. backupAndRestore writes an archive,
 * wipes all of that, restores it and reads each value back. Restoring leaves
 * AppState.playlistDatabase null, so the test must call AppState.openDatabases before it queries
 * again. The second test feeds a file that is not an archive and an empty destination path, and
 * expects false from both, with the databases left as they were.
 */
package com.valsano.perfectplayer.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import com.valsano.perfectplayer.AppState;
import com.valsano.perfectplayer.AppTestBase;
import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.model.EpgEntry;
import com.valsano.perfectplayer.playlist.PlaylistEntry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest extends AppTestBase {
    private File files;
    private File destination;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from the same logged-in activity and the
        // same sources; the files directory and the external backups folder both come from that
        // activity.
        MainActivity activity = startLoggedIn(null);
        files = activity.getFilesDir();
        destination = new File(activity.getExternalFilesDir(null), "backups");
        destination.mkdirs();
        for (int number = 1; number <= 2; number++) {
            PlaylistEntry playlist = new PlaylistEntry();
            playlist.number = number;
            // Number 1 gets /lists/1.m3u, format 1 and the name Home; number 2 gets /lists/2.xspf,
            // format 2 and a null name, so the restore checks can tell the two apart.
            playlist.url = "/lists/" + number + (number == 2 ? ".xspf" : ".m3u");
            playlist.format = number;
            playlist.name = number == 1 ? "Home" : null;
            playlist.checked = true;
            AppState.playlistDatabase.addSource(playlist);
        }
        EpgEntry epg = new EpgEntry();
        epg.userId = "tv";
        epg.numPref = 1;
        epg.url = "http://epg.example/tv.xml";
        epg.format = 2;
        epg.downloadCase = 3;
        epg.shift = -2;
        AppState.epgDatabase.addSource(epg);
        try (FileOutputStream out = new FileOutputStream(new File(files, "channelsCustoms.xml"))) {
            out.write("<channels/>".getBytes());
        }
        // commit writes synchronously, so both values are stored before the backup reads the
        // preferences.
        MainActivity.preferences.edit().putString("pref_key_logos_dir", "/logos").putBoolean("pref_key_show_clock", true).commit();
    }

    @Test
    public void backupAndRestore() throws Exception {
        assertTrue(new SettingsBackup().createBackup(destination.getPath()));
        File[] backups = destination.listFiles();
        assertEquals(1, backups.length);
        // The archive name is fourteen digits followed by .ppbck, and the backups folder holds
        // nothing else at this point.
        assertTrue(backups[0].getName().matches("\\d{14}\\.ppbck"));

        for (PlaylistEntry playlist : AppState.playlistDatabase.getSources(1)) {
            AppState.playlistDatabase.deleteSource(playlist.id);
        }
        AppState.epgDatabase.deleteSource(AppState.epgDatabase.getSources(2).get(0).id);
        new File(files, "channelsCustoms.xml").delete();
        // settingsBackup.xml is removed from the files directory as well, so the restored state
        // cannot come from a copy left there.
        new File(files, "settingsBackup.xml").delete();
        MainActivity.preferences.edit().remove("pref_key_logos_dir").remove("pref_key_show_clock").commit();

        assertTrue(new SettingsBackup().restoreBackup(backups[0].getPath()));
        // A successful restore leaves the playlist database field null; the next line reopens the
        // databases before any query.
        assertEquals(null, AppState.playlistDatabase);
        AppState.openDatabases();
        ArrayList<PlaylistEntry> playlists = AppState.playlistDatabase.getSources(1);
        assertEquals(2, playlists.size());
        assertEquals("Home", playlists.get(0).name);
        assertEquals(2, playlists.get(1).format);
        assertEquals("/lists/2.xspf", playlists.get(1).url);
        EpgEntry epg = AppState.epgDatabase.getSources(2).get(0);
        assertEquals("tv", epg.userId);
        assertEquals(3, epg.downloadCase);
        assertEquals(-2, epg.shift);
        assertEquals("<channels/>", new String(Files.readAllBytes(new File(files, "channelsCustoms.xml").toPath())));
        assertEquals("/logos", MainActivity.preferences.getString("pref_key_logos_dir", null));
        assertTrue(MainActivity.preferences.getBoolean("pref_key_show_clock", false));
    }

    @Test
    public void badArchiveOrDestinationGivesFalse() throws Exception {
        File junk = new File(destination, "junk.ppbck");
        Files.write(junk.toPath(), "not a backup".getBytes());
        assertFalse(new SettingsBackup().restoreBackup(junk.getPath()));
        // The failed restore must not touch the open databases: both playlists from setUp are
        // still there.
        assertEquals(2, AppState.playlistDatabase.getSources(1).size());
        assertFalse(new SettingsBackup().createBackup(""));
    }
}
