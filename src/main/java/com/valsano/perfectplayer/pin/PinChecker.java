/*
 * Decides whether an unlock covers a channel by comparing the unlock's id with the channel's key
 * from ChannelKeys.
 */
package com.valsano.perfectplayer.pin;

import com.valsano.perfectplayer.info.ChannelKeys;
import com.valsano.perfectplayer.model.Channel;

public class PinChecker {
    /** Whether the session unlocked this channel. */
    public static boolean matches(PinSession session, Channel channel) {
        // A null session, channel or id gives false; expiry is not looked at here.
        return session != null && channel != null && session.id != null && session.id.equals(ChannelKeys.getKey(channel));
    }
}
