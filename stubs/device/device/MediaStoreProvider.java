/*
 * Stand-in for the device's MediaStore provider (authority "media"): the external audio table
 * in SQLite, reached as content://media/external/audio/media and .../media/<id>, with the
 * columns the app reads and writes, and change notices to observers.
 */
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The table lives in an in-memory database, so rows last only as long as this provider
        // instance, unlike the device's media store, which keeps them on disk.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " _display_name TEXT, duration INTEGER, _size INTEGER, mime_type TEXT,"
                + " date_added INTEGER, date_modified INTEGER, artist TEXT, album TEXT,"
                + " is_music INTEGER, is_ringtone INTEGER, is_alarm INTEGER, is_notification INTEGER)");
        return true;
    }

    /** The row selection of uri (the table, or one row by id) joined with the caller's. */
    private static String where(Uri uri, String selection) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 3 || !"audio".equals(path.get(1)) || !"media".equals(path.get(2))) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        if (path.size() == 3) {
            return selection;
        }
        return DatabaseUtils.concatenateWhere("_id=" + ContentUris.parseId(uri), selection);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query("audio", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        where(uri, null);
        long id = db.insert("audio", null, values);
        if (id < 0) {
            return null;
        }
        Uri row = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(row, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update("audio", values, where(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete("audio", where(uri, selection), selectionArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Always null in this stub, whereas the platform's media provider reports a MIME type for
        // audio URIs.
        return null;
    }
}
