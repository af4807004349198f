/*
 * Tests the playlist slots on the settings screen. A slot row starts FilePicker for a result, and
 * the picked file fills that slot. Removing a slot shifts the later slots up and updates the
 * playlist database. Rows are built through getView, the way the list would build them.
 */
package com.valsano.perfectplayer.settings;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.valsano.perfectplayer.AppState;
import com.valsano.perfectplayer.AppTestBase;
import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.R;
import com.valsano.perfectplayer.playlist.PlaylistEntry;
import com.valsano.perfectplayer.util.FilePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlaylistPreferencesTest extends AppTestBase {
    private MainActivity activity;
    private SettingsFragment fragment;

    @Before
    public void setUp() {
        // AsyncTasks run inline on the calling thread, so their work has finished by the next
        // statement.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void openSettings(MainActivity activity) {
        this.activity = activity;
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SETTINGS));
        // Fragment transactions complete on the main looper, so it is idled before the lookup.
        shadowOf(getMainLooper()).idle();
        fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private PlaylistPreference slot(int number) {
        return (PlaylistPreference) fragment.findPreference("pref_key_playlist_" + number);
    }

    /** The slot's row as the settings list binds it. */
    private View slotView(int number) {
        ListView list = fragment.getView().findViewById(android.R.id.list);
        return slot(number).getView(null, list);
    }

    @Test
    public void pickAndRemovePlaylists() throws Exception {
        openSettings(startLoggedIn(null));
        File dir = activity.getExternalFilesDir(null);
        // Two empty files go in the folder that FilePicker lists when no startDir is given.
        new File(dir, "a.m3u").createNewFile();
        new File(dir, "b.xspf").createNewFile();
        String[] fileNames = {"a.m3u", "b.xspf"};
        for (int number = 1; number <= 2; number++) {
            String fileName = fileNames[number - 1];
            slotView(number).performClick();
            Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals("pref_key_playlist_" + number, request.getStringExtra("caller"));
            // The picker is built from the request intent itself, so it sees the caller key and
            // hands it back in its result.
            FilePicker picker = Robolectric.buildActivity(FilePicker.class, request).setup().get();
            ListAdapter files = picker.getListAdapter();
            for (int i = 0; i < files.getCount(); i++) {
                // File rows show bare names and folder rows end in a separator, so an exact match
                // can only hit a file.
                if (fileName.equals(files.getItem(i))) {
                    picker.getListView().performItemClick(null, i, i);
                }
            }
            // The result is fed back by hand, because no real activity stack links the two
            // activities.
            shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        }
        assertEquals(new File(dir, "a.m3u").getPath(), slot(1).getPlaylist().url);
        assertEquals(dir.getPath(), slot(1).getPlaylist().directory);
        // The .m3u file is stored as format 1 and the .xspf file as format 2. An empty third slot
        // follows the two filled ones.
        assertEquals(1, slot(1).getPlaylist().format);
        assertEquals(2, slot(2).getPlaylist().format);
        assertEquals("Playlist 1", slot(1).getTitle());
        assertEquals("Playlist 3", slot(3).getTitle());
        assertNull(slot(3).getPlaylist());

        slotView(1).findViewById(R.id.playlist_remove).performClick();
        shadowOf(getMainLooper()).idle();
        // Removing slot 1 moves the second playlist into it as number 1, empties slot 2 and drops
        // slot 3. The database then keeps a single source, numbered 1.
        assertEquals(new File(dir, "b.xspf").getPath(), slot(1).getPlaylist().url);
        assertEquals(1, slot(1).getPlaylist().number);
        assertNull(slot(2).getPlaylist());
        assertNull(slot(3));
        ArrayList<PlaylistEntry> stored = AppState.playlistDatabase.getSources(1);
        assertEquals(1, stored.size());
        assertEquals(1, stored.get(0).number);
    }

    @Test
    public void clickBeforeReadyStartsNothing() {
        // A first start leaves the login pending, so the activity isn't ready and clicking the
        // slot starts no picker.
        openSettings(Robolectric.buildActivity(MainActivity.class).setup().get());
        slotView(1).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
