package com.orange.airboxflybox.model;

import com.orange.airboxflybox.R;

/**
 * The Wi-Fi extender (repeater mode) of the box, or a hotspot found by its scan. The status uses
 * the guest Wi-Fi values: 0 unknown, 1 enabled, 2 disabled, 3 not supported. Setters post nothing;
 * callers post ExtenderUpdatedEvent themselves.
 */
public class Extender {
    private String mSsid;
    private int mSignalStrength;
    private int mSecurityMode;
    private int mStatus;

    public Extender() {
    }

    public Extender(String ssid, int status) {
        mSsid = ssid;
        mStatus = status;
    }

    public String getSsid() {
        return mSsid;
    }

    public void setSsid(String ssid) {
        mSsid = ssid;
    }

    public int getSignalStrength() {
        return mSignalStrength;
    }

    public void setSignalStrength(int signalStrength) {
        mSignalStrength = signalStrength;
    }

    /**
     * The signal strength read as a percentage, in buckets of 25 points as the scan list shows
     * hotspots: 75 and up gives ic_wifi_3, below 25 gives ic_wifi_0.
     */
    public int getSignalStrengthIcon() {
        int iconId;
        if (mSignalStrength >= 75) {
            iconId = R.drawable.ic_wifi_3;
        } else if (mSignalStrength >= 50) {
            iconId = R.drawable.ic_wifi_2;
        } else if (mSignalStrength >= 25) {
            iconId = R.drawable.ic_wifi_1;
        } else {
            iconId = R.drawable.ic_wifi_0;
        }
        return iconId;
    }

    public int getSecurityMode() {
        return mSecurityMode;
    }

    public void setSecurityMode(int securityMode) {
        mSecurityMode = securityMode;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public boolean isEnabled() {
        return mStatus == 1;
    }
}
