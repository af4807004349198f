/*
 * Reads a channel's open count from the activity's openCounts map.
 */
package com.valsano.perfectplayer.stats;

import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.model.Channel;

public class ChannelStats {
    /** How often the channel was opened since the start. */
    public static int getCount(Channel channel) {
        Integer count = MainActivity.activity.openCounts.get(channel.url);
        // A URL not opened since the start gives 0.
        return count == null ? 0 : count;
    }
}
