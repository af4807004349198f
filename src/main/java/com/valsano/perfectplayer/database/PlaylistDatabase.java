/*
 * Stores the user's playlists in one SQLite table, one row per PlaylistEntry, with its booleans
 * stored as 0 or 1. open must be called before the other methods, since they all use db, which
 * open fills from getWritableDatabase; close sets it back to null. Adding and updating share one
 * routine that builds the column values, and getSources reads the rows back ordered by num.
 */
package com.valsano.perfectplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valsano.perfectplayer.playlist.PlaylistEntry;

import java.util.ArrayList;

public class PlaylistDatabase extends SQLiteOpenHelper {
    /**
     * Null until open and again after close.
     */
    public SQLiteDatabase db = null;

    public PlaylistDatabase(Context context) {
        super(context, "playlist.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is assigned by SQLite on insert; with AUTOINCREMENT, an id freed by a delete is not
        // handed out again.
        db.execSQL("CREATE TABLE playlist(id INTEGER PRIMARY KEY AUTOINCREMENT, num INTEGER, name TEXT, url TEXT, " +
                "directory TEXT, format INTEGER, vod INTEGER, checked INTEGER, active INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void close() {
        db.close();
        db = null;
        super.close();
    }

    /**
     * An update returns the number of rows changed: 0 for an unknown id, 1 otherwise. An insert
     * returns the new row id, or -1 if it fails.
     */
    private long saveSource(PlaylistEntry entry, boolean isUpdate) {
        ContentValues cv = new ContentValues();
        cv.put("num", entry.number);
        cv.put("name", entry.name);
        cv.put("url", entry.url);
        cv.put("directory", entry.directory);
        cv.put("format", entry.format);
        // The booleans are stored as 1 or 0, which getSources turns back into booleans with != 0.
        cv.put("vod", entry.vod);
        cv.put("checked", entry.checked);
        cv.put("active", entry.active);
        if (isUpdate) {
            return db.update("playlist", cv, "id=?", new String[]{Long.toString(entry.id)});
        }
        return db.insert("playlist", null, cv);
    }

    public void open() {
        db = getWritableDatabase();
    }

    /** Adds the playlist and returns its id. */
    public long addSource(PlaylistEntry entry) {
        return saveSource(entry, false);
    }

    public long updateSource(PlaylistEntry entry) {
        return saveSource(entry, true);
    }

    public void deleteSource(long id) {
        db.delete("playlist", "id=?", new String[]{Long.toString(id)});
    }

    /** queryType 1: all playlists, by number. */
    public ArrayList<PlaylistEntry> getSources(int queryType) {
        ArrayList<PlaylistEntry> entries = new ArrayList<>();
        // Rows with equal num come back in no fixed order relative to each other.
        Cursor cursor = db.rawQuery("SELECT id, num, name, url, directory, format, vod, checked, active FROM playlist ORDER BY num", null);
        while (cursor.moveToNext()) {
            PlaylistEntry entry = new PlaylistEntry();
            entry.id = cursor.getLong(0);
            entry.number = cursor.getInt(1);
            entry.name = cursor.getString(2);
            entry.url = cursor.getString(3);
            entry.directory = cursor.getString(4);
            entry.format = cursor.getInt(5);
            entry.vod = cursor.getInt(6) != 0;
            entry.checked = cursor.getInt(7) != 0;
            entry.active = cursor.getInt(8) != 0;
            entries.add(entry);
        }
        cursor.close();
        return entries;
    }
}
