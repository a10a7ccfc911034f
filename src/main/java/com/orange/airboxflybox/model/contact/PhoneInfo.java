/*
 * Describes one phone number of a contact: its own id, the owning contact's id, the number, a type
 * code and a primary flag. Only the number can change after construction.
 */
package com.orange.airboxflybox.model.contact;

public class PhoneInfo {

    public static final int PHONE_TYPE_HOME = 1;
    public static final int PHONE_TYPE_MOBILE = 2;
    public static final int PHONE_TYPE_WORK = 3;
    public static final int PHONE_TYPE_OTHER = 7;

    private long mId;
    private long mContactId;
    private String mNumber;
    private int mType;
    private boolean mPrimary;

    public PhoneInfo(long id, String number, int type, boolean primary, long contactId) {
        mId = id;
        mNumber = number;
        mType = type;
        mPrimary = primary;
        mContactId = contactId;
    }

    public long getId() {
        return mId;
    }

    public String getNumber() {
        return mNumber;
    }

    public void setNumber(String number) {
        mNumber = number;
    }

    public int getType() {
        return mType;
    }

    public boolean isPrimary() {
        return mPrimary;
    }

    public long getContactId() {
        return mContactId;
    }

    /**
     * The type codes are not contiguous, since OTHER is 7, so each constant is compared on its
     * own: 1, 2, 3 and 7 pass while 4, 5 or 6 do not.
     */
    public static boolean isValidType(int type) {
        return type == PHONE_TYPE_HOME
                || type == PHONE_TYPE_MOBILE
                || type == PHONE_TYPE_WORK
                || type == PHONE_TYPE_OTHER;
    }
}
