/*
 * Helpers on a Channel that accept null.
 */
package com.valsano.perfectplayer.model;

import com.valsano.perfectplayer.MainActivity;

public class ChannelUtils {
    /** The channel's time shift in hours, 0 without a channel. */
    public static int getTimeShift(Channel channel) {
        return channel == null ? 0 : channel.timeShift;
    }

    /** Whether the channel is the one being played. */
    public static boolean isActive(Channel channel) {
        // Compares against the activity's current channel through sameAs, so a null argument or a
        // different channel gives false.
        return channel != null && channel.sameAs(MainActivity.activity.channel);
    }
}
