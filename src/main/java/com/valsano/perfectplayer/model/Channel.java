/*
 * Plain data for one playlist row, compared with another through sameAs.
 */
package com.valsano.perfectplayer.model;

import android.text.TextUtils;

/** A channel, or a group of channels, of a playlist. */
public class Channel {
    public String name;
    public String url;
    public boolean isGroup;
    public boolean isFavorite;
    public boolean isHidden;
    /** Time shift in hours. */
    public int timeShift;

    /**
     * Two channels are the same when both or neither are groups and their names and urls are
     * equal, with null equal to null; the flags and time shift are ignored.
     */
    public boolean sameAs(Channel other) {
        return other != null && isGroup == other.isGroup && TextUtils.equals(name, other.name) && TextUtils.equals(url, other.url);
    }
}
