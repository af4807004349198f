/*
 * A settings row for one playlist slot. setPlaylist shows the entry's url as the summary, and each
 * bind attaches the stored click listener to the row and shows the remove control only while the
 * slot holds an entry. Clicking remove passes the entry's number and id to the owner, so setOwner
 * must be called before the row is shown.
 */
package com.valsano.perfectplayer.settings;

import android.content.Context;
import android.preference.Preference;
import android.view.View;

import com.valsano.perfectplayer.R;
import com.valsano.perfectplayer.playlist.PlaylistEntry;

/** A playlist slot: shows its playlist and, while it holds one, a control that removes it. */
public class PlaylistPreference extends Preference {
    private PlaylistPreferences owner = null;
    private PlaylistEntry playlist = null;
    private View.OnClickListener onClickListener = null;

    public PlaylistPreference(Context context) {
        super(context);
        // The widget layout must contain the view with id playlist_remove, which onBindView looks
        // up.
        setWidgetLayoutResource(R.layout.playlist_remove);
    }

    public void setOwner(PlaylistPreferences owner) {
        this.owner = owner;
    }

    public void setPlaylist(PlaylistEntry playlist) {
        this.playlist = playlist;
        setSummary(playlist == null ? null : playlist.url);
    }

    public PlaylistEntry getPlaylist() {
        return playlist;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The listener is attached on each bind, so one set after binding takes effect at the next
        // bind.
        view.setOnClickListener(onClickListener);
        View remove = view.findViewById(R.id.playlist_remove);
        remove.setVisibility(playlist == null ? View.GONE : View.VISIBLE);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // playlist is read at click time, not at bind time, so the latest setPlaylist is
                // used.
                owner.removePlaylist(playlist.number, playlist.id);
            }
        });
    }
}
