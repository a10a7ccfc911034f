/*
 * Plain data holder for one APN profile, filled through setters: names, id, dial-up number,
 * credentials, authentication protocol and a read-only flag.
 */
package com.orange.airboxflybox.model;

public class ApnProfile {

    /**
     * Values for setProtocol; mProtocol starts at 0, equal to APN_PROTOCOL_NONE, until it is set.
     */
    public static final int APN_PROTOCOL_UNKNOW = -1;
    public static final int APN_PROTOCOL_NONE = 0;
    public static final int APN_PROTOCOL_PAP = 1;
    public static final int APN_PROTOCOL_CHAP = 2;
    public static final int APN_PROTOCOL_AUTO = 3;

    private String mName;
    private String mApnName;
    private String mId;
    private String mDialupNum;
    private String mUsername;
    private String mPassword;
    private int mProtocol;
    /**
     * Only a setter exists for this flag and for protocol, dial-up number and credentials.
     */
    private boolean mIsReadOnly;

    public void setId(String id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }
    public void setApnName(String apnName) {
        mApnName = apnName;
    }
    public void setDialupNumber(String dialupNum) {
        mDialupNum = dialupNum;
    }
    public void setUsername(String username) {
        mUsername = username;
    }
    public void setPassword(String password) {
        mPassword = password;
    }

    public String getName() {
        return mName;
    }

    public String getApnName() {
        return mApnName;
    }

    public String getId() {
        return mId;
    }

    public void setProtocol(int protocol) {
        mProtocol = protocol;
    }

    public void setReadOnly(boolean isReadOnly) {
        mIsReadOnly = isReadOnly;
    }
}
