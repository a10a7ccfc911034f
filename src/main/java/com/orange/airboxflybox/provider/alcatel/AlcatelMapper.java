package com.orange.airboxflybox.provider.alcatel;

/**
 * Converts between the codes of the box's JSON API and app values. Read methods give the app's
 * unknown value for an unknown code; write methods throw instead, so an unmapped app value is
 * never sent.
 */
final class AlcatelMapper {

    private AlcatelMapper() {

    }

    public static final int ALCATEL_FILTER_POLICY_DISABLED = 0;
    public static final int ALCATEL_FILTER_POLICY_WHITE_LIST = 1;
    public static final int ALCATEL_FILTER_POLICY_BLACK_LIST = 2;

    /** login_result codes */
    public static final int ALCATEL_LOGIN_SUCCESS = 0;
    public static final int ALCATEL_LOGIN_WRONG_PASSWORD = 1;
    public static final int ALCATEL_LOGIN_OTHER_USER_LOGGED_IN = 2;
    public static final int ALCATEL_LOGIN_TOO_MANY_ATTEMPTS = 3;
    public static final int ALCATEL_LOGIN_FROM_GUEST_WIFI = 4;

    /**
     * profile_protocol: 0 none, 1 PAP, 2 CHAP, 3 PAP or CHAP; these are the app's values too.
     */
    public static int getApnProtocol(int alcatelApnProtocol) {
        int protocol = -1;
        switch (alcatelApnProtocol) {
            case 0:
                protocol = 0;
                break;
            case 1:
                protocol = 1;
                break;
            case 2:
                protocol = 2;
                break;
            case 3:
                protocol = 3;
                break;
        }
        return protocol;
    }

    /**
     * chg_state: 0 on battery, 1 charging, 2 fully charged, 3 battery low.
     */
    public static int getBatteryStatus(int chargeState) {
        int batteryStatus = -2;
        switch (chargeState) {
            case 0:
                batteryStatus = 0;
                break;
            case 1:
                batteryStatus = 1;
                break;
            case 2:
                batteryStatus = 2;
                break;
            case 3:
                batteryStatus = -1;
                break;
        }
        return batteryStatus;
    }

    /**
     * network_type: 1 GPRS and 2 EDGE give 2G, 3 UMTS and 4 HSPA give 3G, 5 LTE gives 4G; 0 (no
     * service) and anything else give -1.
     */
    public static int getNetworkType(int networkType) {
        int rat = -1;
        switch (networkType) {
            case 1:
            case 2:
                rat = 0;
                break;
            case 3:
            case 4:
                rat = 1;
                break;
            case 5:
                rat = 2;
                break;
        }
        return rat;
    }

    /**
     * wan_state: 0 disconnected, 1 connecting, 2 connected, 3 disconnecting; anything else gives 0
     * (unknown).
     */
    public static int getCellularNetworkStatus(int wanState) {
        int status = 0;
        switch (wanState) {
            case 0:
                status = 3;
                break;
            case 1:
                status = 2;
                break;
            case 2:
                status = 1;
                break;
            case 3:
                status = 4;
                break;
        }
        return status;
    }

    /**
     * The box names its message boxes; the app numbers them 1 inbox, 2 outbox, 3 draft, 4 trash.
     * Anything else throws.
     */
    public static String getAlcatelMessageBox(int boxType) {
        String alcatelBox;
        switch (boxType) {
            case 1:
                alcatelBox = "inbox";
                break;
            case 2:
                alcatelBox = "outbox";
                break;
            case 3:
                alcatelBox = "draft";
                break;
            case 4:
                alcatelBox = "trash";
                break;
            default:
                throw new IllegalArgumentException("No matching message box " + boxType);
        }
        return alcatelBox;
    }

    /**
     * sms_tag: 0 unread, 1 read, 2 sent, 3 draft; the app keeps the same numbers, 0 meaning
     * unread.
     */
    public static int getMessageStatus(int smsTag) {
        int status = -1;
        switch (smsTag) {
            case 0:
                status = 0;
                break;
            case 1:
                status = 1;
                break;
            case 2:
                status = 2;
                break;
            case 3:
                status = 3;
                break;
        }
        return status;
    }

    /**
     * dataUnit: 0 B, 1 KB, 2 MB, 3 GB, the app's own values, which updateDataPlan sends as they
     * are.
     */
    public static int getDataUnit(int dataUnit) {
        int unit = -1;
        switch (dataUnit) {
            case 0:
                unit = 0;
                break;
            case 1:
                unit = 1;
                break;
            case 2:
                unit = 2;
                break;
            case 3:
                unit = 3;
                break;
        }
        return unit;
    }

    /**
     * The list modes cross over as for the other box: white list gives 2 and black list gives 1.
     */
    public static int getMacFilterMode(int filterPolicy) {
        int macFilter = -1;
        switch (filterPolicy) {
            case ALCATEL_FILTER_POLICY_DISABLED:
                macFilter = 0;
                break;
            case ALCATEL_FILTER_POLICY_WHITE_LIST:
                macFilter = 2;
                break;
            case ALCATEL_FILTER_POLICY_BLACK_LIST:
                macFilter = 1;
                break;
        }
        return macFilter;
    }

    /**
     * security_mode: 0 open, 1 WEP, 2 WPA, 3 WPA2, 4 WPA/WPA2, the same numbers as WiFiAuthMode.
     */
    public static int getWiFiSecurity(int securityMode) {
        int authMode = -1;
        switch (securityMode) {
            case 0:
                authMode = 0;
                break;
            case 1:
                authMode = 1;
                break;
            case 2:
                authMode = 2;
                break;
            case 3:
                authMode = 3;
                break;
            case 4:
                authMode = 4;
                break;
        }
        return authMode;
    }

    /**
     * Strict inverse of getWiFiSecurity.
     */
    public static int getAlcatelWiFiSecurity(int authMode) {
        int securityMode;
        switch (authMode) {
            case 0:
                securityMode = 0;
                break;
            case 1:
                securityMode = 1;
                break;
            case 2:
                securityMode = 2;
                break;
            case 3:
                securityMode = 3;
                break;
            case 4:
                securityMode = 4;
                break;
            default:
                throw new IllegalArgumentException("Do not support security mode: " + authMode);
        }
        return securityMode;
    }

    /**
     * The member of getWlanInfo that holds the key for a security mode: the WEP key or the WPA
     * passphrase; an open network has none, and "" names no member.
     */
    public static String getKeyIdFromSecurityMode(int securityMode) {
        String keyId;
        switch (securityMode) {
            case 1:
                keyId = "wep_key";
                break;
            case 2:
            case 3:
            case 4:
                keyId = "wpa_passphrase";
                break;
            default:
                keyId = "";
        }
        return keyId;
    }

    /**
     * ssid_2_state: 1 gives 1 (enabled), 0 gives 2 (disabled), anything else 0 (unknown).
     */
    public static int getGuestWiFiStatus(int ssidState) {
        int guestState;
        switch (ssidState) {
            case 0:
                guestState = 2;
                break;
            case 1:
                guestState = 1;
                break;
            default:
                guestState = 0;
        }
        return guestState;
    }

    /**
     * sim_state: 0 no SIM, 1 ready, 2 PIN required, 3 PUK required, 4 locked, 5 initializing,
     * the numbers of Sim.SIM_STATUS_*.
     */
    public static int getSimState(int simState) {
        int simCardState = -1;
        switch (simState) {
            case 0:
                simCardState = 0;
                break;
            case 1:
                simCardState = 1;
                break;
            case 2:
                simCardState = 2;
                break;
            case 3:
                simCardState = 3;
                break;
            case 4:
                simCardState = 4;
                break;
            case 5:
                simCardState = 5;
                break;
        }
        return simCardState;
    }

    /**
     * pin_state: 0 PIN check off, 1 PIN to enter, 2 PIN entered, 3 PUK required, 4 PUK tries used
     * up; given as Sim.PIN_STATUS_*.
     */
    public static int getPinState(int pinState) {
        int pinCodeState = -1;
        switch (pinState) {
            case 0:
                pinCodeState = 1;
                break;
            case 1:
                pinCodeState = 3;
                break;
            case 2:
                pinCodeState = 2;
                break;
            case 3:
                pinCodeState = 4;
                break;
            case 4:
                pinCodeState = 5;
                break;
        }
        return pinCodeState;
    }

    /**
     * login_result as a LoginErrorEvent cause, 5 meaning success; an unknown code gives -1.
     */
    public static int getLoginError(int loginResult) {
        int error = -1;
        switch (loginResult) {
            case ALCATEL_LOGIN_SUCCESS:
                error = 5;
                break;
            case ALCATEL_LOGIN_WRONG_PASSWORD:
                error = 1;
                break;
            case ALCATEL_LOGIN_OTHER_USER_LOGGED_IN:
                error = 3;
                break;
            case ALCATEL_LOGIN_TOO_MANY_ATTEMPTS:
                error = 4;
                break;
            case ALCATEL_LOGIN_FROM_GUEST_WIFI:
                error = 2;
                break;
        }
        return error;
    }
}
