/*
 * Base class for the Robolectric tests that start MainActivity. It can skip the first-start login,
 * and it releases the static database handles after every test.
 */
package com.valsano.perfectplayer;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Each test starts as a new process does: the databases are closed after it. */
public abstract class AppTestBase {
    /** Starts MainActivity as after the first login, with the intent (or none). */
    protected static MainActivity startLoggedIn(Intent intent) {
        // commit writes synchronously, so the flag is stored before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("mod_show_login", false).commit();
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @After
    public void closeDatabases() {
        if (AppState.playlistDatabase != null) {
            AppState.playlistDatabase.close();
            // These fields are static and outlive the test, so each one is closed and cleared
            // instead of being handed to the next test.
            AppState.playlistDatabase = null;
        }
        if (AppState.epgDatabase != null) {
            AppState.epgDatabase.close();
            AppState.epgDatabase = null;
        }
    }
}
