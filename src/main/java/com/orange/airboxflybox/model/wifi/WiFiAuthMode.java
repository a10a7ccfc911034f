/*
 * Wraps an authentication mode code and maps it to the string resource that labels it. Codes run
 * from -1 (UNKNOWN) to 4 (WPA_WPA2). The constructor keeps any int as given, so the id may fall
 * outside that range.
 */
package com.orange.airboxflybox.model.wifi;

import com.orange.airboxflybox.R;

public class WiFiAuthMode {

    /**
     * The unknown Authentication mode.
     */
    public static final int UNKNOWN = -1;

    /**
     * None (no security).
     */
    public static final int NONE = 0;

    /**
     * Wired Equivalent Privacy.
     */
    public static final int WEP = 1;

    /**
     * WiFi Protected Access.
     */
    public static final int WPA = 2;

    /**
     * IEEE 802.11i.
     */
    public static final int WPA2 = 3;

    /**
     * Combination of both WPA and IEEE 802.11i.
     */
    public static final int WPA_WPA2 = 4;

    private int mId;

    public WiFiAuthMode(int id) {
        mId = id;
    }

    /**
     * Each known mode from NONE to WPA_WPA2 gets its own label. UNKNOWN and any other value fall
     * to the default and show the same label as NONE, so id -1 or 9 both yield auth_mode_none.
     */
    public int getLabelResId() {
        int resId;
        switch (mId) {
            case NONE:
                resId = R.string.auth_mode_none;
                break;
            case WEP:
                resId = R.string.auth_mode_wep;
                break;
            case WPA:
                resId = R.string.auth_mode_wpa;
                break;
            case WPA2:
                resId = R.string.auth_mode_wpa2;
                break;
            case WPA_WPA2:
                resId = R.string.auth_mode_wpa_wpa2;
                break;
            default:
                resId = R.string.auth_mode_none;
                break;
        }
        return resId;
    }

    public int getId() {
        return mId;
    }
}
