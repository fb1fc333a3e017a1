/*
 * Answers content queries from an in-memory SQLite database. It has an audio table with
 * MediaStore-style columns and a contacts table with a name and a custom ringtone. A URI with the
 * authority "media" goes to audio and any other goes to contacts. query, insert, update and delete
 * pass selections, arguments and values to SQLite unchanged, and song adds a music row directly
 * for setup.
 */
package zalledex.djnamemixer;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The device's media and contacts databases, registered under MediaStore's and the contacts'
 * authorities: SQLite tables that answer the app's queries, inserts and updates as written.
 */
public class DeviceData extends ContentProvider {
    /**
     * Set in onCreate. Each provider instance opens its own database, so the media and contacts
     * instances share no rows.
     */
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, which lives only as long as this object.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, _display_name TEXT, title TEXT, artist TEXT,"
                + " duration INTEGER, _data TEXT, _size INTEGER, mime_type TEXT, date_added INTEGER,"
                + " is_music INTEGER, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER)");
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, custom_ringtone TEXT)");
        return true;
    }

    /** A music row for a file, added at the given time. */
    public void song(String path, long durationMs, long size, long added) {
        ContentValues row = new ContentValues();
        // The display name is the text after the last '/', so "/x/a.mp3" gives "a.mp3". With no
        // slash, lastIndexOf is -1 and the whole path is kept.
        row.put("_display_name", path.substring(path.lastIndexOf('/') + 1));
        row.put("artist", "Someone");
        row.put("duration", durationMs);
        row.put("_data", path);
        row.put("_size", size);
        // Only the .ogg suffix changes the type; any other path is stored as audio/mpeg.
        row.put("mime_type", path.endsWith(".ogg") ? "application/ogg" : "audio/mpeg");
        row.put("date_added", added);
        // Only is_music is set; the ringtone, notification and alarm flags stay null until an
        // update sets them.
        row.put("is_music", 1);
        db.insert("audio", null, row);
    }

    static String table(Uri uri) {
        // MediaStore's authority is "media"; every other authority, including the contacts one,
        // maps to contacts.
        return uri.getAuthority().equals("media") ? "audio" : "contacts";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The returned URI ends in the new row id. If the insert fails, SQLite returns -1 and that
        // is what gets appended.
        return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
