/*
 * Plain data naming an EPG channel by its tvg id and tvg name.
 */
package com.valsano.perfectplayer.model;

/** A channel of an EPG source. */
public class EpgChannel {
    public String tvgId;
    public String tvgName;
}
