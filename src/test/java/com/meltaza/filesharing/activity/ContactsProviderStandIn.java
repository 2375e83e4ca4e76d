/*
 * Keeps contact data as one list of ContentValues rows in insertion order. Every query returns the
 * same phone view, whatever the URI, projection, selection or sort. A raw-contact insert only
 * advances a counter and returns the new id; any other insert is stored as a data row. Each phone
 * row is joined to its name through the raw contact id, so a received contact shows its name only
 * if its name row arrives with the same id.
 */
package com.meltaza.filesharing.activity;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric has no contacts provider: a small one in memory, for raw contacts, their name and
 * phone data rows, and the phone list that the pickers and the receive screen query.
 */
public class ContactsProviderStandIn extends ContentProvider {

    /**
     * Holds both seeded rows and inserted rows; a row's index in this list becomes the _ID that
     * query reports.
     */
    final List<ContentValues> rows = new ArrayList<>();
    /**
     * Shared by add and raw-contact inserts, so the ids never collide: after three add calls, the
     * next raw-contact insert returns id 4.
     */
    private long rawContacts;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
            // Raw-contact inserts store nothing; they only hand out the next id for the data rows
            // that follow.
            return ContentUris.withAppendedId(uri, ++rawContacts);
        }
        rows.add(values);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    void add(String name, String phone) {
        // Pre-increment makes the first seeded contact id 1, never 0.
        long raw = ++rawContacts;
        ContentValues nameRow = new ContentValues();
        nameRow.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        nameRow.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        nameRow.put(StructuredName.DISPLAY_NAME, name);
        ContentValues phoneRow = new ContentValues();
        phoneRow.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        phoneRow.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phoneRow.put(Phone.NUMBER, phone);
        rows.add(nameRow);
        rows.add(phoneRow);
    }

    /** The phone rows joined with their contact's name, in insertion order. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // This column order fixes the positions the test reads: 0 number, 1 display name, 2 id.
        MatrixCursor cursor = new MatrixCursor(new String[]{Phone.NUMBER, Phone.DISPLAY_NAME, Phone._ID});
        for (int i = 0; i < rows.size(); i++) {
            ContentValues row = rows.get(i);
            if (Phone.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))) {
                // Only phone rows become results; name rows serve only the lookup in nameOf.
                cursor.addRow(new Object[]{row.get(Phone.NUMBER), nameOf(row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID)), i});
            }
        }
        return cursor;
    }

    /**
     * A linear scan where the first name row with a matching raw id wins; it returns null when
     * none matches, and the result row then carries a null name.
     */
    private String nameOf(long raw) {
        for (ContentValues row : rows) {
            if (StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))
                    && row.getAsLong(ContactsContract.Data.RAW_CONTACT_ID) == raw) {
                return row.getAsString(StructuredName.DISPLAY_NAME);
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // No row is ever removed or changed here; both delete and update report zero rows
        // affected.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
