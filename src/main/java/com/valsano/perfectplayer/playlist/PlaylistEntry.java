/*
 * Plain data mirroring one row of the playlist table; id is set from the database insert.
 */
package com.valsano.perfectplayer.playlist;

/** One playlist of the user, in the slot numbered number. */
public class PlaylistEntry {
    public long id;
    public int number;
    public String name;
    public String url;
    public String directory;
    /**
     * SettingsFragment sets 2 for a path ending in .xspf and 1 for any other.
     */
    public int format;
    public boolean vod;
    public boolean checked;
    public boolean active;
}
