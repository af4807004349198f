/*
 * Plain holder of one programme's title, times, category and description.
 */
package com.valsano.perfectplayer.model;

/** One programme of an EPG channel; start and stop are in ms. */
public class PinSession {
    public String title;
    public long start;
    public long stop;
    public String category;
    public String description;
}
