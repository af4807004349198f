/*
 * Builds the settings screen from the preference XML, fills the playlist slots through
 * PlaylistPreferences, and wires backup and restore to a FilePicker activity. Each pick comes back
 * in onActivityResult, where the request code chooses the action. A playlist pick stores the path
 * in the slot named by the caller extra, a backup writes to the picked path, and a restore reads
 * it and rebuilds the screen. The databases are opened before use because this screen can be shown
 * before AppState.start.
 */
package com.valsano.perfectplayer.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.valsano.perfectplayer.AppState;
import com.valsano.perfectplayer.R;
import com.valsano.perfectplayer.playlist.PlaylistEntry;
import com.valsano.perfectplayer.util.FilePicker;

import java.io.File;

/** The settings screen: the playlist slots, backup and restore. */
public class SettingsFragment extends PreferenceFragment {
    /**
     * These three codes tell the pick results apart in onActivityResult; only REQUEST_PLAYLIST is
     * visible to the rest of the package.
     */
    static final int REQUEST_PLAYLIST = 23522432;
    private static final int REQUEST_BACKUP = 23522433;
    private static final int REQUEST_RESTORE = 23522434;

    private PlaylistPreferences playlistPreferences = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refresh();
    }

    /** Builds the screen anew from what is stored. */
    public void refresh() {
        // Clearing first keeps a rebuild, as after a restore, from adding the XML's preferences a
        // second time.
        if (getPreferenceScreen() != null) {
            getPreferenceScreen().removeAll();
        }
        addPreferencesFromResource(R.xml.preferences);
        // Opened before the slots are filled, since the screen can be shown before AppState.start
        // has opened the databases.
        AppState.openDatabases();
        playlistPreferences = new PlaylistPreferences(this, getPreferenceScreen(), false);
        playlistPreferences.populate();
        setPicker("pref_key_backup", true, REQUEST_BACKUP);
        setPicker("pref_key_restore", false, REQUEST_RESTORE);
    }

    private void setPicker(String key, final boolean selectDir, final int requestCode) {
        findPreference(key).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(getActivity(), FilePicker.class);
                intent.putExtra("selectDir", selectDir);
                // The key is sent as caller; for a playlist pick the same extra is read back to
                // find the slot.
                intent.putExtra("caller", preference.getKey());
                startActivityForResult(intent, requestCode);
                return true;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or one with no data, changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        String path = data.getStringExtra("path");
        if (requestCode == REQUEST_PLAYLIST) {
            setPlaylist((PlaylistPreference) findPreference(data.getStringExtra("caller")), path);
        } else if (requestCode == REQUEST_BACKUP) {
            AppState.openDatabases();
            showResult(new SettingsBackup().createBackup(path));
        } else if (requestCode == REQUEST_RESTORE) {
            showResult(new SettingsBackup().restoreBackup(path));
            // The screen is rebuilt after a restore whether it succeeded or not, so it shows what
            // is stored now.
            refresh();
        }
    }

    private void showResult(boolean done) {
        Toast.makeText(getActivity(), done ? R.string.done : R.string.failed, Toast.LENGTH_SHORT).show();
    }

    /** Stores the picked file as the slot's playlist; a new one gets an empty slot after it. */
    private void setPlaylist(PlaylistPreference preference, String path) {
        PlaylistEntry entry = preference.getPlaylist();
        boolean isNew = entry == null;
        if (isNew) {
            entry = new PlaylistEntry();
            // The slot number is the key's suffix, so pref_key_playlist_3 gives 3; a key without a
            // number there throws NumberFormatException.
            entry.number = Integer.parseInt(preference.getKey().substring("pref_key_playlist_".length()));
        }
        entry.url = path;
        entry.directory = new File(path).getParent();
        // Only a path ending in lower-case .xspf gets format 2; every other path gets 1.
        entry.format = path.endsWith(".xspf") ? 2 : 1;
        if (isNew) {
            entry.id = AppState.playlistDatabase.addSource(entry);
            // Only a new playlist adds an empty slot after its own, so filling slot 3 adds slot 4.
            playlistPreferences.addPlaylistPreference(entry.number + 1, null);
        } else {
            AppState.playlistDatabase.updateSource(entry);
        }
        // Set last, so the summary shows the new path and the remove control appears at the next
        // bind.
        preference.setPlaylist(entry);
    }
}
