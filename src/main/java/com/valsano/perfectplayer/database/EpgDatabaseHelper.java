/*
 * Keeps EPG sources, their channels and their programmes in a local SQLite database, with channels
 * and programmes pointing back to epg_source through id_epg_source. open must be called before any
 * other method, since every query uses the db field it sets. Channel and programme rows are
 * inserted through lazily compiled statements that are reused across calls; the close*Statement
 * methods release them after a batch. Source format and download case are stored as resource
 * strings and mapped back to codes on read, so the stored text must match what getString returns.
 */
package com.valsano.perfectplayer.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.valsano.perfectplayer.MainActivity;
import com.valsano.perfectplayer.model.EpgChannel;
import com.valsano.perfectplayer.model.EpgEntry;
import com.valsano.perfectplayer.model.PinSession;

import java.util.ArrayList;

public class EpgDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Set only by open and cleared by close; it is null until open is called.
     */
    public SQLiteDatabase db = null;

    private SQLiteStatement channelStatement = null;
    private SQLiteStatement programmeStatement = null;

    public EpgDatabaseHelper(Context context) {
        // Schema version 2; opening an older file runs onUpgrade.
        super(context, "epg.db", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE epg_source(id INTEGER PRIMARY KEY AUTOINCREMENT, id_user TEXT, num_pref INTEGER, " +
                "url TEXT, format TEXT, download_case TEXT, shift INTEGER)");
        db.execSQL("CREATE TABLE epg_channel(id INTEGER PRIMARY KEY AUTOINCREMENT, id_epg_source INTEGER, tvg_id TEXT, tvg_name TEXT)");
        db.execSQL("CREATE TABLE epg_programme(id INTEGER PRIMARY KEY AUTOINCREMENT, id_epg_channel INTEGER, " +
                "id_epg_source INTEGER, title TEXT, start INTEGER, stop INTEGER, category TEXT, description TEXT)");
        db.execSQL("CREATE INDEX index_epg_channel_1 ON epg_channel(tvg_id)");
        db.execSQL("CREATE INDEX index_epg_channel_2 ON epg_channel(tvg_name)");
        db.execSQL("CREATE INDEX index_epg_programme_1 ON epg_programme(id_epg_channel, start, stop)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the step from version 1 exists. It drops the programme index and recreates it with
        // the same columns onCreate uses.
        if (oldVersion == 1 && newVersion > 1) {
            db.execSQL("DROP INDEX IF EXISTS index_epg_programme_1");
            db.execSQL("CREATE INDEX index_epg_programme_1 ON epg_programme(id_epg_channel, start, stop)");
        }
    }

    @Override
    public synchronized void close() {
        db.close();
        db = null;
        super.close();
    }

    /**
     * For an insert this returns the new row id, or -1 on failure. For an update it returns the
     * number of rows changed, matched by epgEntry.id.
     */
    private long saveSource(EpgEntry epgEntry, boolean isUpdate) {
        int downloadString;

        ContentValues cv = new ContentValues();
        cv.put("id_user", epgEntry.userId);
        cv.put("num_pref", epgEntry.numPref);
        cv.put("url", epgEntry.url);
        // Format 2 has its own string; every other value is stored with the other format string
        // and reads back as 1.
        cv.put("format", MainActivity.appContext.getString(epgEntry.format == 2 ? 2131361911 : 2131361912));
        // Download cases 2, 3 and 4 get their own strings. Any other value, 1 included, is stored
        // with the default string, which getSources reads back as 1.
        if (epgEntry.downloadCase == 2) {
            downloadString = 2131361903;
        } else if (epgEntry.downloadCase == 3) {
            downloadString = 2131361907;
        } else if (epgEntry.downloadCase == 4) {
            downloadString = 2131361909;
        } else {
            downloadString = 2131361905;
        }
        cv.put("download_case", MainActivity.appContext.getString(downloadString));
        cv.put("shift", epgEntry.shift);
        if (isUpdate) {
            return db.update("epg_source", cv, "id=" + epgEntry.id, null);
        }
        return db.insert("epg_source", null, cv);
    }

    public long insertProgramme(long id_epg_channel, long id_epg_source, PinSession e) {
        // Compiled once and reused for every row until closeProgrammeStatement is called; open
        // must already have set db.
        if (programmeStatement == null) {
            programmeStatement = db.compileStatement("INSERT INTO epg_programme " +
                    "(id_epg_channel, id_epg_source, title, start, stop, category, description)" +
                    " VALUES(?, ?, ?, ?, ?, ?, ?)");
        }
        programmeStatement.bindLong(1, id_epg_channel);
        programmeStatement.bindLong(2, id_epg_source);
        // Null text fields are bound as SQL NULL explicitly, since bindString does not accept
        // null.
        if (e.title == null) {
            programmeStatement.bindNull(3);
        } else {
            programmeStatement.bindString(3, e.title);
        }
        programmeStatement.bindLong(4, e.start);
        programmeStatement.bindLong(5, e.stop);
        if (e.category == null) {
            programmeStatement.bindNull(6);
        } else {
            programmeStatement.bindString(6, e.category);
        }
        if (e.description == null) {
            programmeStatement.bindNull(7);
        } else {
            programmeStatement.bindString(7, e.description);
        }
        // executeInsert returns the new row id, or -1 if the insert failed.
        long id = programmeStatement.executeInsert();
        // Clearing keeps the reused statement from holding this row's values.
        programmeStatement.clearBindings();

        return id;
    }

    public long insertChannel(long id_epg_source, EpgChannel epgChannel) {
        // Same reuse pattern as programmeStatement, released by closeChannelStatement.
        if (channelStatement == null) {
            channelStatement = db.compileStatement("INSERT INTO epg_channel " +
                    "(id_epg_source, tvg_id, tvg_name)" +
                    " VALUES(?, ?, ?)");
        }
        channelStatement.bindLong(1, id_epg_source);
        if (epgChannel.tvgId == null) {
            channelStatement.bindNull(2);
        } else {
            channelStatement.bindString(2, epgChannel.tvgId);
        }
        if (epgChannel.tvgName == null) {
            channelStatement.bindNull(3);
        } else {
            channelStatement.bindString(3, epgChannel.tvgName);
        }
        long id = channelStatement.executeInsert();
        channelStatement.clearBindings();

        return id;
    }

    public long addSource(EpgEntry epgEntry) {
        return saveSource(epgEntry, false);
    }

    public ArrayList<EpgEntry> getSources(int queryType) {
        String sql = "SELECT id, id_user, num_pref, url, format, download_case, shift FROM epg_source";
        // queryType 2 selects positive num_pref, 1 selects zero, 3 selects zero or above and 4
        // selects exactly -1; any other value returns every source.
        if (queryType == 2) {
            sql = sql + " WHERE num_pref>0";
        } else if (queryType == 1) {
            sql = sql + " WHERE num_pref=0";
        } else if (queryType == 3) {
            sql = sql + " WHERE num_pref>=0";
        } else if (queryType == 4) {
            sql = sql + " WHERE num_pref=-1";
        }
        // id_user is TEXT, so within equal num_pref it sorts as text: "10" comes before "2".
        sql = sql + " ORDER BY num_pref, id_user";

        ArrayList<EpgEntry> epgEntries = new ArrayList<>();
        Cursor cursor = db.rawQuery(sql, null);
        // An empty result returns an empty list, never null.
        if (!cursor.moveToFirst()) {
            cursor.close();
            return epgEntries;
        }
        do {
            EpgEntry epgEntry = new EpgEntry();
            epgEntry.id = cursor.getLong(0);
            epgEntry.userId = cursor.getString(1);
            epgEntry.numPref = cursor.getInt(2);
            epgEntry.url = cursor.getString(3);
            // Any format text other than the format-2 string, including NULL, maps to 1.
            epgEntry.format = MainActivity.appContext.getString(2131361911).equals(cursor.getString(4)) ? 2 : 1;
            if (MainActivity.appContext.getString(2131361903).equals(cursor.getString(5))) {
                epgEntry.downloadCase = 2;
            } else if (MainActivity.appContext.getString(2131361907).equals(cursor.getString(5))) {
                epgEntry.downloadCase = 3;
            } else if (MainActivity.appContext.getString(2131361909).equals(cursor.getString(5))) {
                epgEntry.downloadCase = 4;
            } else {
                epgEntry.downloadCase = 1;
            }
            epgEntry.shift = cursor.getInt(6);
            epgEntries.add(epgEntry);
        } while (cursor.moveToNext());
        cursor.close();
        return epgEntries;
    }

    public void open() {
        db = getWritableDatabase();
    }

    /**
     * Programmes and channels of the source are deleted first, so none remain pointing at a
     * deleted source id.
     */
    public void deleteSource(long id) {
        deleteSourceData(id);
        db.delete("epg_source", "id=" + id, null);
    }

    public long updateSource(EpgEntry epgEntry) {
        return saveSource(epgEntry, true);
    }

    public void migrateLegacyPrefs() {
        // Walks pref_key_epg_1, pref_key_epg_2 and so on, stopping at the first index whose key is
        // absent, so a gap ends the migration.
        int index = 1;
        while (true) {
            String epgKey = "pref_key_epg_" + index;
            if (MainActivity.preferences.contains(epgKey)) {
                String epgValue = MainActivity.preferences.getString(epgKey, null);
                if (epgValue != null) {
                    EpgEntry e = new EpgEntry();
                    e.userId = Integer.toString(index);
                    e.numPref = index;
                    // The -1 limit keeps empty fields. For example, "u;f;;3" splits into four
                    // parts, giving url "u" and shift 3; the third part is not read.
                    String[] vars = epgValue.split(";", -1);
                    if (vars.length > 0) {
                        e.url = vars[0];
                    }
                    if (vars.length > 1) {
                        e.format = MainActivity.appContext.getString(2131361911).equals(vars[1]) ? 2 : 1;
                    }
                    if (vars.length > 3) {
                        try {
                            // A non-numeric shift is ignored and leaves the EpgEntry default.
                            e.shift = Integer.parseInt(vars[3]);
                        } catch (Exception e2) {
                        }
                    }
                    addSource(e);
                    SharedPreferences.Editor editor = MainActivity.preferences.edit();
                    // Each migrated key is removed, so a later run does not add the same source
                    // twice.
                    editor.remove(epgKey);
                    editor.apply();
                }
                // A key holding null is skipped but still advances the index.
                index++;
            } else {
                return;
            }
        }
    }

    public void deleteSourceData(long id_epg_source) {
        db.delete("epg_programme", "id_epg_source=" + id_epg_source, null);
        db.delete("epg_channel", "id_epg_source=" + id_epg_source, null);
    }

    public void closeChannelStatement() {
        if (channelStatement != null) {
            channelStatement.close();
            channelStatement = null;
        }
    }

    public boolean isEpgFresh(EpgEntry epgEntry) {
        // MAX over the source's programmes always yields one row; with no programmes its value is
        // NULL rather than no row.
        Cursor cursor = db.rawQuery("SELECT MAX(stop) FROM epg_programme WHERE id_epg_source=" + epgEntry.id, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        // shift is in hours. With shift 2 the cutoff is now minus 7,200,000 ms, so the guide
        // counts as fresh while its latest programme stops after that point.
        boolean isEpgFresh = cursor.getLong(0) > System.currentTimeMillis() - ((epgEntry.shift * 60) * 60) * 1000;
        cursor.close();
        return isEpgFresh;
    }

    public void closeProgrammeStatement() {
        if (programmeStatement != null) {
            programmeStatement.close();
            programmeStatement = null;
        }
    }
}
