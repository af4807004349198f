/*
 * Plain data for one unlock; PinChecker reads only its id.
 */
package com.valsano.perfectplayer.pin;

/** An unlock by PIN: id is the key of the unlocked channel, expiry the time in ms it ends. */
public class PinSession {
    public String id;
    public long expiry;
}
