/*
 * Plain holder of one EPG source's columns, with no behaviour of its own.
 */
package com.valsano.perfectplayer.model;

/** One EPG source as stored in the epg_source table. */
public class EpgEntry {
    public long id;
    public String userId;
    public int numPref;
    public String url;
    public int format;
    public int downloadCase;
    public int shift;
}
