/*
 * Looks up entries in the Android contacts provider: a contact's display name by its id, the first
 * phone row matching a given number, and a contact photo. Each query method closes its cursor in a
 * finally block. It returns null when no row matches or any exception is thrown, printing the
 * stack trace instead of passing the exception on. One shared instance is reached through
 * getInstance.
 */
package com.orange.airboxflybox.manager;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.orange.airboxflybox.model.contact.ContactInfo;
import com.orange.airboxflybox.model.contact.PhoneInfo;
import com.orange.airboxflybox.tools.ImageTools;

import java.util.Locale;

public class ContactsManager {
    /**
     * The instance is created once, when the holder class is first loaded on the first call. JVM
     * class initialization keeps that one-time even with concurrent callers.
     */
    public static ContactsManager getInstance() {
        return ContactsManagerHolder.INSTANCE;
    }

    private static class ContactsManagerHolder {
        private static final ContactsManager INSTANCE = new ContactsManager();
    }

    private ContactsManager() {
    }

    /**
     * Returns null when the id has no row, the cursor is null or the query throws. Otherwise only
     * the first row's DISPLAY_NAME is read, and the contactId passed in, not the _ID column, goes
     * into the result.
     */
    public ContactInfo getContact(Context context, long contactId) {
        ContactInfo contactInfo = null;
        Cursor cursor = null;
        try {
            final String[] projection = new String[]{
                    ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME,
            };
            final String selection = ContactsContract.Contacts._ID + " = ?";
            final String[] selectionArgs = new String[]{String.valueOf(contactId)};
            final Uri uri = ContactsContract.Contacts.CONTENT_URI;
            // The id is bound through selectionArgs to the ? placeholder.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // Read the first row of the result
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex_ContactName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                final String contactName = cursor.getString(columnIndex_ContactName);
                // Build the ContactInfo object
                contactInfo = new ContactInfo(contactId, contactName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactInfo;
    }

    /**
     * Compares stored numbers, with their spaces removed, against the given number. When the
     * number parses, it also matches any stored number ending in its national digits. A null
     * phoneNumber throws inside the try, so the result is null.
     */
    public PhoneInfo findContactByPhoneNumber(Context context, String phoneNumber) {
        PhoneInfo phoneInfo = null;
        Cursor cursor = null;
        try {
            // For example "+33 1 23 45 67 89" becomes "+33123456789". Apostrophes are dropped too,
            // since the number is later placed inside quoted literals of the selection.
            phoneNumber = phoneNumber.replace(" ", "").replace("'", "");
            final String[] projection = new String[]{
                    ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.IS_PRIMARY
            };

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            String localNumber = null;
            try {
                // The default locale's country is the region used when the number has no + prefix.
                // A parse failure is swallowed and leaves localNumber null, so only the exact
                // comparison is made.
                Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumber, Locale.getDefault().getCountry());
                // getNationalNumber returns a long, so leading zeros are lost. For "+33123456789"
                // it is 123456789, which the LIKE clause matches at the end of stored numbers such
                // as "0123456789".
                localNumber = "" + number.getNationalNumber();
            } catch (final Exception ex) { }

            String where = String.format("replace(%s,' ','')='%s'", ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
            if (localNumber != null) {
                where += " OR replace(" + ContactsContract.CommonDataKinds.Phone.NUMBER + ",' ','') LIKE '%" + localNumber + "'";
            }

            // No selectionArgs are passed; the whole condition sits in the where string.
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    where,
                    null,
                    null);
            // Read the first row of the result
            if (cursor != null && cursor.moveToFirst()) {
                final int columnIndex_Id = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                final int columnIndex_ContactId = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                final int columnIndex_Number = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                final int columnIndex_Type = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                final int columnIndex_IsPrimary = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IS_PRIMARY);
                final long id = cursor.getLong(columnIndex_Id);
                final long contactId = cursor.getLong(columnIndex_ContactId);
                final String number = cursor.getString(columnIndex_Number);
                final short type = cursor.getShort(columnIndex_Type);
                final boolean isPrimary = cursor.getInt(columnIndex_IsPrimary) == 1;

                // Only the first matching row is looked at. If PhoneInfo.isValidType rejects its
                // type, the method returns null without trying later rows.
                if (PhoneInfo.isValidType(type)) {
                    // Build the PhoneInfo object
                    phoneInfo = new PhoneInfo(id, number, type, isPrimary, contactId);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return phoneInfo;
    }

    /**
     * Hands the same arguments straight to ImageTools.getPhoto and returns its result.
     */
    public Bitmap getPhoto(Context context, long contactId, int width, int height) {
        return ImageTools.getPhoto(context, contactId, width, height);
    }
}
