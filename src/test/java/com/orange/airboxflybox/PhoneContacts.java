package com.orange.airboxflybox;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The phone's contacts, as the host's contacts provider serves them: contacts (_id, display_name,
 * their photo's thumbnail, and the display photo as a file) and their phone rows (_id, contact_id, data1 the number, data2
 * the type, is_primary), queried with the selection the app gives. A test puts the contacts in
 * with add().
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
        mDatabase.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo BLOB, display_photo BLOB)");
        mDatabase.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, data1 TEXT, data2 INTEGER, is_primary INTEGER)");
        return true;
    }

    /**
     * Adds a contact with one mobile number, and returns the URI of that phone row, as the
     * contact picker hands it back.
     */
    public Uri add(String name, String number) {
        return add(name, number, null, null);
    }

    /**
     * As add(name, number), for a contact with a photo: its thumbnail and its display photo, each
     * an image file's content.
     */
    public Uri add(String name, String number, byte[] thumbnail, byte[] displayPhoto) {
        ContentValues contact = new ContentValues();
        contact.put("display_name", name);
        contact.put("photo", thumbnail);
        contact.put("display_photo", displayPhoto);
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
        // contacts or contacts/<id>, else data/phones or data/phones/<id>, or the thumbnail of
        // contacts/<id>/photo
        String table = uri.getPathSegments().get(0);
        String last = uri.getLastPathSegment();
        if ("photo".equals(last)) {
            return mDatabase.query(table, new String[]{"photo AS " + ContactsContract.Contacts.Photo.PHOTO}, "_id = ?",
                    new String[]{uri.getPathSegments().get(1)}, null, null, null);
        }
        if (TextUtils.isDigitsOnly(last)) {
            selection = "_id = ?";
            selectionArgs = new String[]{last};
        }
        return mDatabase.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /**
     * contacts/<id>/display_photo, as a file, when the contact has one.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        try (Cursor contact = mDatabase.query("contacts", new String[]{"display_photo"}, "_id = ?",
                new String[]{uri.getPathSegments().get(1)}, null, null, null)) {
            if (!contact.moveToFirst() || contact.isNull(0)) {
                throw new FileNotFoundException(uri.toString());
            }
            File photo = File.createTempFile("display_photo", null);
            photo.deleteOnExit();
            Files.write(photo.toPath(), contact.getBlob(0));
            return ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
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
