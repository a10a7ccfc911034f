package com.orange.airboxflybox;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import org.robolectric.Robolectric;

/**
 * The phone's contacts, as the host's contacts provider serves them: contacts (_id, display_name)
 * and their phone rows (_id, contact_id, data1 the number, data2 the type, is_primary), queried
 * with the selection the app gives. A test puts the contacts in with add().
 */
public class PhoneContacts extends ContentProvider {

    private SQLiteDatabase mDatabase;

    /**
     * Registers the phone's contacts provider and returns it.
     */
    public static PhoneContacts install() {
        return Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        mDatabase = SQLiteDatabase.create(null);
        mDatabase.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT)");
        mDatabase.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER, is_primary INTEGER)");
        return true;
    }

    /**
     * Adds a contact with one mobile number, and returns the URI of that phone row, as the
     * contact picker hands it back.
     */
    public Uri add(String name, String number) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        long contactId = mDatabase.insert("contacts", null, contact);
        ContentValues phone = new ContentValues();
        phone.put("contact_id", contactId);
        phone.put("data1", number);
        phone.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
        phone.put("is_primary", 1);
        return Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                String.valueOf(mDatabase.insert("data", null, phone)));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // contacts or contacts/<id>, else data/phones or data/phones/<id>; a photo is not kept
        String table = uri.getPathSegments().get(0);
        String last = uri.getLastPathSegment();
        if ("photo".equals(last)) {
            return null;
        }
        if (TextUtils.isDigitsOnly(last)) {
            selection = "_id = ?";
            selectionArgs = new String[]{last};
        }
        return mDatabase.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
