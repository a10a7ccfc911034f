package com.orange.airboxflybox.model.message;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Date;

/**
 * An SMS stored on the box. It travels between screens inside an Intent, hence Serializable; the
 * contact photo is a display cache and is not serialized.
 */
public class Message implements Serializable {
    /** Id given by the box; -1 for a message not stored yet. */
    private int mId;
    private String mPhone;
    private String mContent;
    /** 0 means unread. */
    private int mStatus;
    private Date mDate;
    private int mSaveType;
    private int mMessageType;
    private int mPriority;
    private String mDisplayName;
    private transient Bitmap mPhoto;
    private boolean mSelected;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public Date getDate() {
        return mDate;
    }

    public void setDate(Date date) {
        mDate = date;
    }

    public void setSaveType(int saveType) {
        mSaveType = saveType;
    }

    public void setMessageType(int messageType) {
        mMessageType = messageType;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setPriority(int priority) {
        mPriority = priority;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    public Bitmap getPhoto() {
        return mPhoto;
    }

    public void setPhoto(Bitmap photo) {
        mPhoto = photo;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
