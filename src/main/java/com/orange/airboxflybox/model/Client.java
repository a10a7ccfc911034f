package com.orange.airboxflybox.model;

/**
 * A device known to the box: a host connected to its Wi-Fi (type 1) or a target of its MAC filter
 * (type 2). The users list also uses it for its section headers (types -1 and -2).
 */
public class Client {
    private int mType;
    private int mId;
    private String mName;
    private String mMacAddress;
    private String mIpAddress;
    /** How long the device has been connected, in milliseconds (0 when unknown). */
    private long mAssociatedTime;
    private String mAssociatedSsid;

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public void setMacAddress(String macAddress) {
        mMacAddress = macAddress;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public void setIpAddress(String ipAddress) {
        mIpAddress = ipAddress;
    }

    public long getAssociatedTime() {
        return mAssociatedTime;
    }

    public void setAssociatedTime(long associatedTime) {
        mAssociatedTime = associatedTime;
    }

    public String getAssociatedSsid() {
        return mAssociatedSsid;
    }

    public void setAssociatedSsid(String associatedSsid) {
        mAssociatedSsid = associatedSsid;
    }
}
