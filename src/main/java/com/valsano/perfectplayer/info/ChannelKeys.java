/*
 * Gives the key by which PinChecker matches an unlock to a channel.
 */
package com.valsano.perfectplayer.info;

import android.text.TextUtils;

import com.valsano.perfectplayer.model.Channel;

public class ChannelKeys {
    /** The key that a channel's stored data is found by: its url, else its name. */
    public static String getKey(Channel channel) {
        // A null or empty url falls back to the name, which may itself be null.
        return TextUtils.isEmpty(channel.url) ? channel.name : channel.url;
    }
}
