/*
 * Looks up a channel's custom data by scanning the user's XML file from the start on every call
 * with a pull parser. It returns the rating of the first channel element whose key attribute
 * equals the given key. A missing file, no match and a parse error all give null, and only errors
 * other than a missing file are logged.
 */
package com.valsano.perfectplayer.info;

import android.util.Log;
import android.util.Xml;

import com.valsano.perfectplayer.MainActivity;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Channel data kept by the user in channelsCustoms.xml in the app's files directory, one
 * <channel key="..." rating="..."/> element a channel.
 */
public class ChannelInfoStore {
    private static final String TAG = "ChannelInfoStore";

    public static class ChannelInfo {
        public String rating;
    }

    /** The stored data of the channel with this key, or null. */
    public static ChannelInfo find(String key) {
        try (InputStream inputStream = MainActivity.appContext.openFileInput("channelsCustoms.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the parser take the encoding from the XML declaration, or fall
            // back to its default.
            parser.setInput(inputStream, null);
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
                // key must not be null, since equals is called on it; an element without a key
                // attribute never matches.
                if (eventType == XmlPullParser.START_TAG && "channel".equals(parser.getName())
                        && key.equals(parser.getAttributeValue(null, "key"))) {
                    ChannelInfo info = new ChannelInfo();
                    // rating is null when the element has no rating attribute.
                    info.rating = parser.getAttributeValue(null, "rating");
                    return info;
                }
            }
        } catch (java.io.FileNotFoundException ex) {
            // no custom data yet
        } catch (Exception ex) {
            Log.w(TAG, "Error reading 'channelsCustoms.xml'", ex);
        }
        return null;
    }
}
