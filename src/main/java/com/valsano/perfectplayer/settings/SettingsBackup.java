/*
 * Packs the app's settings and a fixed set of files from the app's private files directory into a
 * timestamped archive, and restores them from such an archive. createBackup first serializes
 * selected SharedPreferences values and every playlist and EPG source record into
 * settingsBackup.xml through writeBackupFile, then hands that file and any other listed files that
 * exist to ArchiveUtils.zip. restoreBackup extracts only the same named files into the files
 * directory, then readBackupFile walks settingsBackup.xml, writing preferences back and adding
 * each source to the databases held in AppState. Tag names are the shared contract: a tag written
 * on one path must be matched by the same name on the read path, or that setting is ignored on
 * restore.
 */
package com.valsano.perfectplayer.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.valsano.perfectplayer.AppState;
import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.R;
import com.valsano.perfectplayer.database.EpgDatabaseHelper;
import com.valsano.perfectplayer.database.PlaylistDatabase;
import com.valsano.perfectplayer.model.EpgEntry;
import com.valsano.perfectplayer.playlist.PlaylistEntry;
import com.valsano.perfectplayer.util.ArchiveUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The only instance state is lineSeparator, which writeBackupFile sets before any helper writes;
 * the write helpers append it after each element so the backup has one element per line, and they
 * rely on writeBackupFile having set it first.
 */
public class SettingsBackup {

    //==============================================================================================
    //  PRIVATE STATIC FIELDS
    //==============================================================================================

    private static final String TAG = "SettingsBackup";

    //==============================================================================================
    //  PRIVATE FIELDS
    //==============================================================================================

    private String lineSeparator = null;

    //==============================================================================================
    //  PRIVATE METHODS
    //==============================================================================================

    private void addExistingFile (ArrayList<String> list, String file_name) {
        // Resolves the name against the app's private files directory and adds the absolute path
        // only when the file is present, so the archive list never holds paths that do not exist;
        // a missing file is skipped without any error.
        File file = new File (MainActivity.appContext.getFilesDir() + File.separator + file_name);
        if (file.exists()) {
            list.add (file.getAbsolutePath());
        }
    }

    /**
     * Writes one element holding the preference's string value. A key that is absent or holds an
     * empty string produces no element at all, so on restore parseStringSetting never sees it and
     * the restoring device's current value for that key stays as it is.
     */
    private void writeStringSetting (XmlSerializer serializer, String tagName, String preferenceKey) throws IOException {
        String v = MainActivity.preferences.getString (preferenceKey, null);
        if (!TextUtils.isEmpty (v)) {
            serializer.startTag (null, tagName);
            serializer.text (v);
            serializer.endTag (null, tagName);
            serializer.text (lineSeparator);
        }
    }

    /**
     * Writes "true" or "false" only when the key exists in the preferences; the false default
     * passed to getBoolean never decides the output because an absent key emits nothing. An absent
     * key therefore leaves the restoring device's own value untouched.
     */
    private void writeBooleanSetting (XmlSerializer serializer, String tagName, String preferenceKey) throws IOException {
        if (MainActivity.preferences.contains (preferenceKey)) {
            serializer.startTag (null, tagName);
            serializer.text (MainActivity.preferences.getBoolean (preferenceKey, false) ? "true" : "false");
            serializer.endTag (null, tagName);
            serializer.text (lineSeparator);
        }
    }

    /**
     * Builds settingsBackup.xml in the private files directory, replacing any earlier copy, and
     * returns true only when the whole document was serialized and flushed. The reader matches
     * elements by tag name, so the order written here does not matter to it.
     */
    private boolean writeBackupFile () {
        OutputStream outputStream;
        try {
            outputStream = MainActivity.appContext.openFileOutput ("settingsBackup.xml", Context.MODE_PRIVATE);
        } catch (FileNotFoundException ex) {
            Log.e (TAG, "Error creating 'settingsBackup.xml'");
            return false;
        }
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput (new OutputStreamWriter (outputStream, "UTF-8"));
            // Set before the first serializer.text call below and before any helper runs, since
            // every helper reads this field.
            lineSeparator = System.getProperty ("line.separator");
            serializer.startDocument ("UTF-8", null);
            serializer.text (lineSeparator);
            serializer.startTag ("", "SettingsBackup");
            serializer.text (lineSeparator);

            writeStringSetting (serializer, "IPTVDataServer", "pref_key_iptv_data_server");

            // Each playlist source becomes one empty Playlist element carrying all its data as
            // attributes; name is the only optional attribute, left out when empty so the reader
            // turns it back into null.
            for (PlaylistEntry entry : AppState.playlistDatabase.getSources (1)) {
                serializer.startTag ("", "Playlist");

                serializer.attribute ("", "num", Integer.toString (entry.number));
                serializer.attribute ("", "url", entry.url);
                // Only format 2 is written as the XSPF value; every other number is written as the
                // M3U value, and the reader maps anything but the XSPF value to 1, so for example
                // a stored format 3 comes back as 1.
                serializer.attribute ("", "format", (entry.format == 2) ?
                        MainActivity.appContext.getString (R.string.pref_value_playlist_format_xspf) :
                        MainActivity.appContext.getString (R.string.pref_value_playlist_format_m3u));
                if (!TextUtils.isEmpty (entry.name)) {
                    serializer.attribute ("", "name", entry.name);
                }
                serializer.attribute ("", "vod", entry.vod ? "true" : "false");
                serializer.attribute ("", "checked", entry.checked ? "true" : "false");
                serializer.attribute ("", "active", entry.active ? "true" : "false");

                serializer.endTag ("", "Playlist");
                serializer.text (lineSeparator);
            }

            // EPG sources are written the same way; idUser and url are omitted when empty, while
            // numPref and shift are always written as integers because the reader's parseInt needs
            // them.
            for (EpgEntry entry : AppState.epgDatabase.getSources (2)) {
                serializer.startTag ("", "EPG");

                if (!TextUtils.isEmpty (entry.userId)) {
                    serializer.attribute ("", "idUser", entry.userId);
                }
                serializer.attribute ("", "numPref", Integer.toString (entry.numPref));
                if (!TextUtils.isEmpty (entry.url)) {
                    serializer.attribute ("", "url", entry.url);
                }
                serializer.attribute ("", "format", (entry.format == 2 ?
                        MainActivity.appContext.getString (R.string.pref_value_epg_format_xmltv) :
                        MainActivity.appContext.getString (R.string.pref_value_epg_format_fxd)));
                // Maps 2, 3 and 4 to the hourly, daily and weekly values and anything else to the
                // never value; on restore the never value and any unknown string become 1, so a
                // stored 0 or 5 returns as 1.
                serializer.attribute ("", "downloadCase", (entry.downloadCase == 2 ?
                        MainActivity.appContext.getString (R.string.pref_value_update_every_hour) :
                        (entry.downloadCase == 3 ?
                                MainActivity.appContext.getString (R.string.pref_value_update_every_day) :
                                (entry.downloadCase == 4 ?
                                        MainActivity.appContext.getString (R.string.pref_value_update_every_week) :
                                        MainActivity.appContext.getString (R.string.pref_value_update_never)))));
                serializer.attribute ("", "shift", Integer.toString (entry.shift));

                serializer.endTag ("", "EPG");
                serializer.text (lineSeparator);
            }

            writeStringSetting (serializer, "LogosDir", "pref_key_logos_dir");
            writeStringSetting (serializer, "PluginsDir", "pref_key_plugins_dir");
            writeStringSetting (serializer, "udpxy", "pref_key_udpxy_server");
            writeStringSetting (serializer, "Language", "pref_key_language");
            writeStringSetting (serializer, "Theme", "pref_key_theme");
            writeStringSetting (serializer, "FontSize", "pref_key_font_size");
            writeStringSetting (serializer, "Transparency", "pref_key_transparency");
            writeStringSetting (serializer, "PIN", "pref_key_pin");
            writeBooleanSetting (serializer, "EnablePerfectRemote", "pref_key_enable_perfect_remote");
            writeBooleanSetting (serializer, "AutostartAtBootup", "pref_key_autostart_at_bootup");
            writeBooleanSetting (serializer, "ShowChannelsGroupsAsFolders", "pref_key_show_channels_groups_as_folders");
            writeBooleanSetting (serializer, "ShowClock", "pref_key_show_clock");
            writeStringSetting (serializer, "ClockFontSize", "pref_key_clock_font_size");
            writeStringSetting (serializer, "ClockPosition", "pref_key_clock_position");
            writeStringSetting (serializer, "Decoder", "pref_key_decoder");
            writeStringSetting (serializer, "BufferType", "pref_key_buffer_type");
            writeStringSetting (serializer, "UserAgent", "pref_key_user_agent");
            writeBooleanSetting (serializer, "AFR", "pref_key_afr");
            writeBooleanSetting (serializer, "PlaybackInBackground", "pref_key_playback_in_background");
            writeBooleanSetting (serializer, "ChangeSystemVolume", "pref_key_change_system_volume");
            writeBooleanSetting (serializer, "ChangeVolumeByLeftRightKeys", "pref_key_change_volume_by_left_right_keys");
            writeBooleanSetting (serializer, "PlayLastChannelAtStartup", "pref_key_play_last_channel_at_startup");
            writeBooleanSetting (serializer, "DownloadSupposedLogos", "pref_key_download_supposed_logos");
            writeStringSetting (serializer, "DefaultDeintMode", "pref_key_default_deint_mode");
            writeStringSetting (serializer, "DefaultAspectRatio", "pref_key_default_aspect_ratio");
            writeStringSetting (serializer, "DefaultZoomMode", "pref_key_default_zoom_mode");
            writeStringSetting (serializer, "ChannelsListViewMode", "pref_key_channels_list_view_mode");
            writeBooleanSetting (serializer, "ChannelsWindowAdditionalSelected", "pref_key_channels_window_additional_selected");
            writeBooleanSetting (serializer, "ChannelsListAdaptiveSorting", "pref_key_channels_list_adaptive_sorting");
            writeBooleanSetting (serializer, "ChannelsListSortByName", "pref_key_channels_list_sort_by_name");
            writeBooleanSetting (serializer, "Preview", "pref_key_preview");
            writeStringSetting (serializer, "PluginListViewMode", "pref_key_plugin_list_view_mode");
            writeBooleanSetting (serializer, "PluginWindowInfoSelected", "pref_key_plugin_window_info_selected");

            serializer.endTag ("", "SettingsBackup");
            serializer.endDocument ();
            // The serializer writes through an OutputStreamWriter that is not closed itself, so
            // its buffered characters must be flushed here before the underlying stream is flushed
            // and then closed in finally; without this flush the file could end before the closing
            // tag.
            serializer.flush ();
            outputStream.flush ();
            // The finally block still runs after this return, so the stream is closed on success
            // too.
            return true;
        } catch (UnsupportedEncodingException ex) {
            Log.e (TAG, "Error creating 'settingsBackup.xml' - unsupported encoding");
        } catch (IOException ex) {
            Log.e (TAG, "Error creating 'settingsBackup.xml' - IO exception");
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException ex) {
                    Log.e (TAG, "Exception", ex);
                }
            }
        }
        // Reached only after a logged exception; createBackup then leaves settingsBackup.xml out
        // of the archive even if a partial file exists.
        return false;
    }

    //------------------------------------------------------------
    // Read Backup File
    //------------------------------------------------------------

    private boolean parseStringSetting (XmlPullParser parser, String tagName, String refTagName, String preferenceKey) throws IOException, XmlPullParserException {
        // Only acts when the current start tag matches refTagName; returning true lets the
        // caller's chain stop at the first match. nextText consumes the element's text and leaves
        // the parser on its end tag, so the main loop's next() moves past the element. An empty
        // value writes nothing but still counts as handled.
        if (tagName.equals (refTagName)) {
            String v = parser.nextText ();
            if (!TextUtils.isEmpty (v)) {
                SharedPreferences.Editor editor = MainActivity.preferences.edit();
                editor.putString (preferenceKey, v);
                // apply is used per setting, so settings stored before a later parse error stay
                // stored even though readBackupFile then returns false.
                editor.apply();
            }
            return true;
        }
        return false;
    }

    private boolean parseBooleanSetting (XmlPullParser parser, String tagName, String refTagName, String preferenceKey) throws IOException, XmlPullParserException {
        if (tagName.equals (refTagName)) {
            // Unlike the string case, every matched element writes a value: exactly "true" stores
            // true, and anything else, including empty text or "TRUE", stores false.
            String v = parser.nextText ();
            SharedPreferences.Editor editor = MainActivity.preferences.edit();
            editor.putBoolean (preferenceKey, "true".equals (v));
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * Reads settingsBackup.xml from the private files directory with a pull parser and applies it;
     * returns true only when the parser reaches the end of the document. A missing file returns
     * false after a warning, and a malformed document stops the loop at the point of error,
     * keeping whatever was already applied or added.
     */
    private boolean readBackupFile () {
        InputStream inputStream;
        try {
            inputStream = MainActivity.appContext.openFileInput ("settingsBackup.xml");
        } catch (FileNotFoundException ex) {
            Log.w (TAG, "File 'settingsBackup.xml' not found");
            return false;
        }
        XmlPullParser parser = Xml.newPullParser();
        try {
            // A null encoding lets the parser detect the encoding from the stream or the XML
            // declaration.
            parser.setInput (inputStream, null);
            int eventType = parser.getEventType ();
            String tagName;

            int playlistsCount = 0;
            PlaylistEntry playlistEntry;

            while (eventType != XmlPullParser.END_DOCUMENT) {
                // Only the START_TAG branch reads tagName; other events, for which getName may
                // give null, never reach code that uses it.
                tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (parseStringSetting (parser, tagName, "IPTVDataServer", "pref_key_iptv_data_server")) {
                            break;
                        }
                        if (tagName.equals ("Playlist")) {
                            // Counts Playlist elements so one without a usable num falls back to
                            // its 1-based position; for example, a third Playlist whose num is
                            // missing or not a number gets number 3, since parseInt of null or
                            // "abc" throws and lands in the catch.
                            ++playlistsCount;
                            playlistEntry = new PlaylistEntry();
                            try {
                                playlistEntry.number = Integer.parseInt (parser.getAttributeValue (null, "num"));
                            } catch (Exception ex) {
                                playlistEntry.number = playlistsCount;
                            }
                            playlistEntry.name = parser.getAttributeValue (null, "name");
                            // An empty name attribute is normalized to null, matching the writer,
                            // which omits the attribute for empty names.
                            if (TextUtils.isEmpty (playlistEntry.name)) {
                                playlistEntry.name = null;
                            }
                            playlistEntry.url = parser.getAttributeValue (null, "url");
                            playlistEntry.format = MainActivity.appContext.getString (R.string.pref_value_playlist_format_xspf).equals (parser.getAttributeValue (null, "format")) ?
                                    2 : 1;
                            // These three flags default to true: only the literal "false" clears
                            // them, so an absent attribute, read as null, gives true.
                            playlistEntry.vod = !"false".equals (parser.getAttributeValue (null, "vod"));
                            playlistEntry.checked = !"false".equals (parser.getAttributeValue (null, "checked"));
                            playlistEntry.active = !"false".equals (parser.getAttributeValue (null, "active"));
                            // The database is opened on demand when AppState has none;
                            // restoreBackup closes and clears it after this method returns.
                            if (AppState.playlistDatabase == null) {
                                AppState.playlistDatabase = new PlaylistDatabase (MainActivity.appContext);
                                AppState.playlistDatabase.open ();
                            }
                            // Each Playlist element is passed to addSource as read; nothing in
                            // this method removes sources already present.
                            AppState.playlistDatabase.addSource (playlistEntry);
                            break;
                        }
                        if (tagName.equals ("EPG")) {
                            EpgEntry epgEntry;
                            // The whole EPG entry is built inside one try, so a missing or
                            // non-numeric numPref or shift throws before addSource and the entry
                            // is skipped with a log message while parsing goes on with the next
                            // element; a missing idUser or url just stays null.
                            try {
                                epgEntry = new EpgEntry();
                                epgEntry.userId = parser.getAttributeValue (null, "idUser");
                                epgEntry.numPref = Integer.parseInt (parser.getAttributeValue (null, "numPref"));
                                epgEntry.url = parser.getAttributeValue (null, "url");
                                // Only the XMLTV value maps to 2; any other string, or a missing
                                // attribute, gives 1.
                                epgEntry.format = MainActivity.appContext.getString (R.string.pref_value_epg_format_xmltv).equals (parser.getAttributeValue (null, "format")) ?
                                        2 : 1;
                                String downloadCase = parser.getAttributeValue (null, "downloadCase");
                                epgEntry.downloadCase = (MainActivity.appContext.getString (R.string.pref_value_update_every_hour).equals (downloadCase) ?
                                        2 :
                                        (MainActivity.appContext.getString (R.string.pref_value_update_every_day).equals (downloadCase) ?
                                                3 :
                                                (MainActivity.appContext.getString (R.string.pref_value_update_every_week).equals (downloadCase) ?
                                                        4 :
                                                        1)));
                                epgEntry.shift = Integer.parseInt (parser.getAttributeValue (null, "shift"));
                                if (AppState.epgDatabase == null) {
                                    AppState.epgDatabase = new EpgDatabaseHelper (MainActivity.appContext);
                                    AppState.epgDatabase.open ();
                                }
                                AppState.epgDatabase.addSource (epgEntry);
                            } catch (Exception ex) {
                                Log.e (TAG, ex.getMessage(), ex);
                            }
                            break;
                        }
                        // The chain stops at the first helper whose tag matches, so each start tag
                        // is consumed by at most one nextText call; tags with no match, including
                        // the SettingsBackup root, fall through to break and are ignored.
                        if (parseStringSetting (parser, tagName, "LogosDir", "pref_key_logos_dir") ||
                                parseStringSetting (parser, tagName, "PluginsDir", "pref_key_plugins_dir") ||
                                parseStringSetting (parser, tagName, "udpxy", "pref_key_udpxy_server") ||
                                parseStringSetting (parser, tagName, "Language", "pref_key_language") ||
                                parseStringSetting (parser, tagName, "Theme", "pref_key_theme") ||
                                parseStringSetting (parser, tagName, "FontSize", "pref_key_font_size") ||
                                parseStringSetting (parser, tagName, "Transparency", "pref_key_transparency") ||
                                parseStringSetting (parser, tagName, "PIN", "pref_key_pin") ||
                                parseBooleanSetting (parser, tagName, "EnablePerfectRemote", "pref_key_enable_perfect_remote") ||
                                parseBooleanSetting (parser, tagName, "AutostartAtBootup", "pref_key_autostart_at_bootup") ||
                                parseBooleanSetting (parser, tagName, "ShowChannelsGroupsAsFolders", "pref_key_show_channels_groups_as_folders") ||
                                parseBooleanSetting (parser, tagName, "ShowClock", "pref_key_show_clock") ||
                                parseStringSetting (parser, tagName, "ClockFontSize", "pref_key_clock_font_size") ||
                                parseStringSetting (parser, tagName, "ClockPosition", "pref_key_clock_position") ||
                                parseStringSetting (parser, tagName, "Decoder", "pref_key_decoder") ||
                                parseStringSetting (parser, tagName, "BufferType", "pref_key_buffer_type") ||
                                parseStringSetting (parser, tagName, "UserAgent", "pref_key_user_agent") ||
                                parseBooleanSetting (parser, tagName, "AFR", "pref_key_afr") ||
                                parseBooleanSetting (parser, tagName, "PlaybackInBackground", "pref_key_playback_in_background") ||
                                parseBooleanSetting (parser, tagName, "ChangeSystemVolume", "pref_key_change_system_volume") ||
                                parseBooleanSetting (parser, tagName, "ChangeVolumeByLeftRightKeys", "pref_key_change_volume_by_left_right_keys") ||
                                parseBooleanSetting (parser, tagName, "PlayLastChannelAtStartup", "pref_key_play_last_channel_at_startup") ||
                                parseBooleanSetting (parser, tagName, "DownloadSupposedLogos", "pref_key_download_supposed_logos") ||
                                parseStringSetting (parser, tagName, "DefaultDeintMode", "pref_key_default_deint_mode") ||
                                parseStringSetting (parser, tagName, "DefaultAspectRatio", "pref_key_default_aspect_ratio") ||
                                parseStringSetting (parser, tagName, "DefaultZoomMode", "pref_key_default_zoom_mode") ||
                                parseStringSetting (parser, tagName, "ChannelsListViewMode", "pref_key_channels_list_view_mode") ||
                                parseBooleanSetting (parser, tagName, "ChannelsWindowAdditionalSelected", "pref_key_channels_window_additional_selected") ||
                                parseBooleanSetting (parser, tagName, "ChannelsListAdaptiveSorting", "pref_key_channels_list_adaptive_sorting") ||
                                parseBooleanSetting (parser, tagName, "ChannelsListSortByName", "pref_key_channels_list_sort_by_name") ||
                                parseBooleanSetting (parser, tagName, "Preview", "pref_key_preview") ||
                                parseStringSetting (parser, tagName, "PluginListViewMode", "pref_key_plugin_list_view_mode") ||
                                parseBooleanSetting (parser, tagName, "PluginWindowInfoSelected", "pref_key_plugin_window_info_selected")) {
                            // the matching handler has already stored the setting
                        }
                        break;
                }
                // After a helper's nextText, this step moves past that element's end tag.
                eventType = parser.next();
            }
            // Reached when END_DOCUMENT is seen; EPG entries skipped inside the loop do not change
            // this result.
            return true;
        } catch (XmlPullParserException ex) {
            Log.e (TAG, "Error parsing 'settingsBackup.xml'");
        } catch (IOException ex) {
            Log.e (TAG, "Error reading 'settingsBackup.xml'");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex) {
                    Log.e (TAG, "Exception", ex);
                }
            }
        }
        // Reached only after a parse or read error was logged.
        return false;
    }

    //==============================================================================================
    //  PUBLIC METHODS
    //==============================================================================================

    public boolean createBackup (String destinationPath) {
        // A null or empty destination is rejected before any file is written.
        if (TextUtils.isEmpty (destinationPath)) {
            return false;
        }
        // Makes the directory and the timestamp name join with exactly one separator, e.g.
        // "/sdcard/backups" becomes "/sdcard/backups/".
        if (!destinationPath.endsWith (File.separator)) {
            destinationPath = destinationPath + File.separator;
        }
        ArrayList<String> filesForBackup = new ArrayList<>();
        // Only files that exist right now are listed, so a fresh install may produce an archive
        // with just the settings file, or with nothing if writeBackupFile also fails.
        addExistingFile (filesForBackup, "epgCustoms.xml");
        addExistingFile (filesForBackup, "logosCustoms.xml");
        addExistingFile (filesForBackup, "channelsCustoms.xml");
        addExistingFile (filesForBackup, "pluginsCustoms.xml");
        addExistingFile (filesForBackup, "playedURLs.xml");
        addExistingFile (filesForBackup, "channelsOrder.txt");

        // settingsBackup.xml is added only after a complete write; a failed write still yields an
        // archive of the other files.
        if (writeBackupFile ()) {
            addExistingFile (filesForBackup, "settingsBackup.xml");
        }

        // Builds the name from local time as fourteen digits, year through second; Calendar.MONTH
        // is zero-based, hence the +1, so January is written as 01, and a time of 9:05:07 gives
        // the tail 090507. Locale.US keeps the digits ASCII whatever the device language.
        Calendar calendar = GregorianCalendar.getInstance();
        String backupFileName = destinationPath +
                String.format (Locale.US, "%04d%02d%02d%02d%02d%02d",
                        calendar.get (Calendar.YEAR), calendar.get (Calendar.MONTH) + 1, calendar.get (Calendar.DAY_OF_MONTH),
                        calendar.get (Calendar.HOUR_OF_DAY), calendar.get (Calendar.MINUTE), calendar.get (Calendar.SECOND)) +
                ".ppbck";
        // Returns ArchiveUtils.zip's result unchanged, so the caller's success depends on the
        // archive step.
        return ArchiveUtils.zip (filesForBackup, backupFileName);
    }

    /**
     * Restores from the archive at fileName; returns false when extraction reports failure,
     * otherwise the result of readBackupFile.
     */
    public boolean restoreBackup (String fileName) {
        // Names allowed out of the archive; they match the files createBackup may pack, including
        // settingsBackup.xml, which readBackupFile needs on disk.
        HashSet<String> fileNames = new HashSet<>();
        fileNames.add ("epgCustoms.xml");
        fileNames.add ("logosCustoms.xml");
        fileNames.add ("channelsCustoms.xml");
        fileNames.add ("pluginsCustoms.xml");
        fileNames.add ("playedURLs.xml");
        fileNames.add ("channelsOrder.txt");
        fileNames.add ("settingsBackup.xml");

        // Extraction targets the same private files directory that addExistingFile and
        // readBackupFile use, so the extracted settingsBackup.xml is where readBackupFile opens
        // it.
        if (ArchiveUtils.extract (fileName, MainActivity.appContext.getFilesDir().getAbsolutePath (), fileNames)) {
            boolean res = readBackupFile ();

            // Both databases are closed and cleared whether readBackupFile opened them or they
            // were already open, so later code must reopen them through AppState; this runs even
            // when reading failed.
            if (AppState.playlistDatabase != null) {
                AppState.playlistDatabase.close ();
                AppState.playlistDatabase = null;
            }
            if (AppState.epgDatabase != null) {
                AppState.epgDatabase.close ();
                AppState.epgDatabase = null;
            }

            return res;
        }
        return false;
    }

}
