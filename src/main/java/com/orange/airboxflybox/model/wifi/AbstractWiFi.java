package com.orange.airboxflybox.model.wifi;

/**
 * What the main and the guest Wi-Fi networks of the box have in common. A plain holder: the
 * subclasses post their update events from the overridden setters.
 */
public abstract class AbstractWiFi {
    private String mSsid;
    private String mKey;
    /** One of the WiFiAuthMode ids. */
    private int mAuthMode = WiFiAuthMode.UNKNOWN;
    private int mClientCount;
    private int mWepKeyIndex;

    public AbstractWiFi() {
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String key) {
        mKey = key;
    }

    public int getAuthMode() {
        return mAuthMode;
    }

    public void setAuthMode(int authMode) {
        mAuthMode = authMode;
    }

    public void setClientCount(int clientCount) {
        mClientCount = clientCount;
    }

    public void setWepKeyIndex(int wepKeyIndex) {
        mWepKeyIndex = wepKeyIndex;
    }
}
