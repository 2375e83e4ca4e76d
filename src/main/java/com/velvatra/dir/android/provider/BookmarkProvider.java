/*
 * A ContentProvider over one SQLite table in bookmarks.db. Every operation ignores the Uri and
 * applies the caller's projection, selection and sort directly to the whole table. Each write
 * notifies CONTENT_URI, and cursors from query are registered on that same Uri, so open lists
 * learn of changes.
 */
package com.velvatra.dir.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Bookmarked files and folders: columns _id, name, path.
 */
public class BookmarkProvider extends ContentProvider {

    public static final String AUTHORITY = "com.sa.filemanager.fileexplorer.managefiles.bookmarks";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    private static final String TABLE = "bookmarks";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // Database version 1: onCreate builds the table on first open, and onUpgrade makes no
        // changes.
        helper = new SQLiteOpenHelper(getContext(), "bookmarks.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, path TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        // Registers the cursor for change notifications on CONTENT_URI, which every write below
        // signals.
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, and that id is still appended to the
        // returned Uri.
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        notifyChange();
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection deletes every bookmark.
        int count = helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        notifyChange();
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        notifyChange();
        return count;
    }

    /**
     * Notifies every observer of CONTENT_URI, with no observer excluded.
     */
    private void notifyChange() {
        Context context = getContext();
        context.getContentResolver().notifyChange(CONTENT_URI, null);
    }
}
