/*
 * Builds and maintains a numbered list of playlist preferences inside the general category of a
 * settings screen: one per stored playlist, plus a trailing empty slot for adding another. Each
 * slot is keyed "pref_key_playlist_N" and ordered by N. Removing a playlist shifts each following
 * slot's entry down by one before dropping the last slot. Clicking a slot opens a file picker
 * whose result returns to the fragment tagged with that slot's key. Database deletion runs in a
 * background task behind a non-cancelable progress dialog.
 */
package com.valsano.perfectplayer.settings;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;

import com.valsano.perfectplayer.AppState;
import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.R;
import com.valsano.perfectplayer.playlist.PlaylistEntry;
import com.valsano.perfectplayer.util.FilePicker;

import java.util.ArrayList;

public class PlaylistPreferences {

    private SettingsFragment fragment = null;
    private PreferenceScreen screen = null;
    private boolean disabled = false;
    private ArrayList<PlaylistEntry> playlists = null;

    PlaylistPreferences(SettingsFragment fragment, PreferenceScreen screen, boolean disabled) {
        this.fragment = fragment;
        this.screen = screen;
        this.disabled = disabled;
        // Loaded once here; neither adding nor removing slots updates this list afterwards.
        this.playlists = AppState.playlistDatabase.getSources(1);
    }

    void populate() {
        for(PlaylistEntry entry : this.playlists) {
            // Each stored number becomes the slot position, so the empty slot at size()+1 only
            // follows without a gap when the numbers run from 1 to size().
            this.addPlaylistPreference(entry.number, entry);
        }
        // add the pref for new playlist
        this.addPlaylistPreference(this.playlists.size() + 1, null);
    }

    /**
     * Remove the preference at the given position, shift the following playlists down
     * and delete the playlist from the storage
     */
    void removePlaylist(int position, long playlistId) {
        Preference pref = null;
        Preference nextPref = null;
        // Assigning pref inside the condition means that, when the loop ends for lack of a next
        // slot, pref is the last slot. Example with slots 1, 2 and empty 3, removing 1: slot 1
        // takes entry 2 (renumbered to 1), slot 2 takes the null from slot 3, the loop stops at 3,
        // and slot 3 is deleted.
        while((pref = this.screen.findPreference("pref_key_playlist_" + position)) != null && (nextPref = this.screen.findPreference("pref_key_playlist_" + (position + 1))) != null) {
            // move the next playlist one position up
            PlaylistEntry entry = ((PlaylistPreference) nextPref).getPlaylist();
            // A null entry is the empty add slot, so there is nothing to renumber or store.
            if(entry != null) {
                entry.number--;
                AppState.playlistDatabase.updateSource(entry);
            }
            ((PlaylistPreference) pref).setPlaylist(entry);
            position++;
        }
        if(pref != null) {
            PreferenceGroup generalCategory = (PreferenceGroup) this.screen.findPreference("pref_key_general_category");
            generalCategory.removePreference(pref);
            // renumber the following preferences
            for(int i = position; i < generalCategory.getPreferenceCount(); i++) {
                generalCategory.getPreference(i).setOrder(generalCategory.getPreference(i).getOrder() - 1);
            }
            // fix numbering
            if(position == 2) {
                Preference filePref = this.screen.findPreference("pref_key_playlist_1");
                // set the base title
                if(filePref != null) { filePref.setTitle(MainActivity.activity.getString(R.string.pref_playlist_title)); }
            }
        }
        // The stored playlist is deleted even if no matching preference was found on screen.
        new PlaylistRemoveTask(playlistId).execute();
    }

    void addPlaylistPreference(int position, PlaylistEntry entry) {
        // Adding slot 2 means slot 1 is no longer alone, so slot 1's title gains its number.
        if(position == 2) {
            Preference filePref = this.screen.findPreference("pref_key_playlist_1");
            // a second playlist appears, so the first one gets its number
            if(filePref != null) { filePref.setTitle(MainActivity.activity.getString(R.string.pref_playlist_title) + " 1"); }
        }
        final PlaylistPreference preference = new PlaylistPreference(this.screen.getContext());
        preference.setOwner(this);
        // Position 1 gets the bare title and position 3 gets the title followed by " 3".
        preference.setTitle(MainActivity.activity.getString(R.string.pref_playlist_title) + (position == 1 ? "" : " " + position));
        preference.setPlaylist(entry);
        preference.setKey("pref_key_playlist_" + position);
        preference.setOrder(position);
        preference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until the main activity reports it is ready.
                if(!MainActivity.activity.isReady()) { return; }
                Intent intent = new Intent(fragment.getActivity(), FilePicker.class);
                String dir = preference.getPlaylist() == null ? null : preference.getPlaylist().directory;
                if(!TextUtils.isEmpty(dir)) { intent.putExtra("startDir", dir); }
                intent.putExtra("selectDir", false);
                // The result handler uses this key to know which slot's playlist was picked.
                intent.putExtra("caller", preference.getKey());
                fragment.startActivityForResult(intent, SettingsFragment.REQUEST_PLAYLIST);
            }
        });

        // adjust order of other preferences in the preference group
        PreferenceGroup generalCategory = (PreferenceGroup) this.screen.findPreference("pref_key_general_category");
        // Items from this group index onward have their order raised before the insert, so the new
        // slot, ordered at position, sorts ahead of them.
        for(int i = position; generalCategory != null && i < generalCategory.getPreferenceCount(); i++) {
            generalCategory.getPreference(i).setOrder(generalCategory.getPreference(i).getOrder() + 2);
        }

        if(this.disabled) { preference.setEnabled(false); }
        if(generalCategory != null) {
            generalCategory.addPreference(preference);
        }
    }

    void refresh() {
        this.fragment.refresh();
    }

    private class PlaylistRemoveTask extends AsyncTask<Void, Void, Void> {

        private long playlistId;
        private ProgressDialog progress;

        public PlaylistRemoveTask(long playlistId) {
            this.playlistId = playlistId;
            // Runs on the calling thread, so the dialog is already showing before execute() starts
            // the background work.
            this.progress = new ProgressDialog(fragment.getActivity());
            this.progress.setMessage(MainActivity.activity.getString(R.string.processing_label));
            this.progress.setCancelable(false);
            this.progress.show();
        }

        /**
         * Remove the playlist from the storage
         */
        protected Void removeFromStorage(Void... params) {
            AppState.playlistDatabase.deleteSource(this.playlistId);
            return null;
        }

        protected void hideProgress(Void result) {
            // Keeps the base post-execute step before dismissing the dialog that the constructor
            // showed.
            super.onPostExecute(result);
            this.progress.dismiss();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Only the delete runs off the main thread; the dialog is dismissed back in
            // onPostExecute.
            return this.removeFromStorage(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            this.hideProgress(result);
        }

    }

}
