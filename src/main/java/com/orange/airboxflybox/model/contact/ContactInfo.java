/*
 * Read-only pair of a contact id and display name; the constructor turns a null name into an empty
 * string.
 */
package com.orange.airboxflybox.model.contact;

public class ContactInfo {

    private String mDisplayName;
    private long mId;

    public ContactInfo(long id, String displayName) {
        mId = id;
        mDisplayName = (displayName == null) ? "" : displayName;
    }

    public long getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
