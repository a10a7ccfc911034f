package com.orange.airboxflybox.model.sdcard;

/**
 * A file or folder of the box's SD card (not a file of the phone). A folder's path ends with "/".
 */
public class File {
    /** 0 for a folder, 1 for a file, -1 while unknown */
    private int mType = -1;
    /** the name, decoded for display */
    private String mName;
    /** the size in bytes */
    private long mSize;
    /** the path on the card, used to list a folder or download a file */
    private String mPath;
    /** the path of the folder holding this file */
    private String mParentPath;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getParentPath() {
        return mParentPath;
    }

    public void setParentPath(String parentPath) {
        mParentPath = parentPath;
    }
}
