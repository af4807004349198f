/*
 * Holds the app's two databases in static fields and starts the app. start opens the databases,
 * runs the EPG database's migrateLegacyPrefs, marks the activity ready and checks for an update on
 * a new thread.
 */
package com.valsano.perfectplayer;

import com.valsano.perfectplayer.database.EpgDatabaseHelper;
import com.valsano.perfectplayer.database.PlaylistDatabase;

/** The app's databases, and its start once the user is known. */
public class AppState {
    public static PlaylistDatabase playlistDatabase = null;
    public static EpgDatabaseHelper epgDatabase = null;

    /** Opens each database that is not open. */
    public static void openDatabases() {
        if (playlistDatabase == null) {
            playlistDatabase = new PlaylistDatabase(MainActivity.appContext);
            playlistDatabase.open();
        }
        if (epgDatabase == null) {
            epgDatabase = new EpgDatabaseHelper(MainActivity.appContext);
            epgDatabase.open();
        }
    }

    /**
     * Reads MainActivity.appContext and MainActivity.activity, so it runs only after onCreate has
     * set them. The migration comes after openDatabases because epgDatabase is null before it.
     */
    public void start() {
        openDatabases();
        epgDatabase.migrateLegacyPrefs();
        MainActivity.activity.ready = true;
        // it downloads, so it runs off the main thread; its dialog is posted to the main looper
        new Thread(new Runnable() {
            @Override
            public void run() {
                UpdateChecker.checkForUpdate();
            }
        }).start();
    }
}
