package com.orange.airboxflybox.provider.alcatel;

import com.orange.airboxflybox.events.auth.LoginErrorEvent;
import com.orange.airboxflybox.model.ApnProfile;
import com.orange.airboxflybox.model.DataPlan;
import com.orange.airboxflybox.model.MacFilter;
import com.orange.airboxflybox.model.Sim;
import com.orange.airboxflybox.model.StateAndConnectivity;
import com.orange.airboxflybox.model.message.MessageInfo;
import com.orange.airboxflybox.model.wifi.GuestWiFi;
import com.orange.airboxflybox.model.wifi.WiFiAuthMode;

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
        int protocol = ApnProfile.APN_PROTOCOL_UNKNOW;
        switch (alcatelApnProtocol) {
            case 0:
                protocol = ApnProfile.APN_PROTOCOL_NONE;
                break;
            case 1:
                protocol = ApnProfile.APN_PROTOCOL_PAP;
                break;
            case 2:
                protocol = ApnProfile.APN_PROTOCOL_CHAP;
                break;
            case 3:
                protocol = ApnProfile.APN_PROTOCOL_AUTO;
                break;
        }
        return protocol;
    }

    /**
     * chg_state: 0 on battery, 1 charging, 2 fully charged, 3 battery low.
     */
    public static int getBatteryStatus(int chargeState) {
        int batteryStatus = StateAndConnectivity.BATTERY_UNKNOWN_STATUS;
        switch (chargeState) {
            case 0:
                batteryStatus = StateAndConnectivity.BATTERY_NORMALLY_WORKING;
                break;
            case 1:
                batteryStatus = StateAndConnectivity.BATTERY_CHARGING;
                break;
            case 2:
                batteryStatus = StateAndConnectivity.BATTERY_FULLY_CHARGED;
                break;
            case 3:
                batteryStatus = StateAndConnectivity.BATTERY_LOW_LEVEL;
                break;
        }
        return batteryStatus;
    }

    /**
     * network_type: 1 GPRS and 2 EDGE give 2G, 3 UMTS and 4 HSPA give 3G, 5 LTE gives 4G; 0 (no
     * service) and anything else give -1.
     */
    public static int getNetworkType(int networkType) {
        int rat = StateAndConnectivity.NETWORK_TYPE_UNKNOWN;
        switch (networkType) {
            case 1:
            case 2:
                rat = StateAndConnectivity.NETWORK_TYPE_2G;
                break;
            case 3:
            case 4:
                rat = StateAndConnectivity.NETWORK_TYPE_3G;
                break;
            case 5:
                rat = StateAndConnectivity.NETWORK_TYPE_4G;
                break;
        }
        return rat;
    }

    /**
     * wan_state: 0 disconnected, 1 connecting, 2 connected, 3 disconnecting; anything else gives 0
     * (unknown).
     */
    public static int getCellularNetworkStatus(int wanState) {
        int status = StateAndConnectivity.NETWORK_STATUS_UNKOWN;
        switch (wanState) {
            case 0:
                status = StateAndConnectivity.NETWORK_STATUS_DISCONNECTED;
                break;
            case 1:
                status = StateAndConnectivity.NETWORK_STATUS_CONNECTING;
                break;
            case 2:
                status = StateAndConnectivity.NETWORK_STATUS_CONNECTED;
                break;
            case 3:
                status = StateAndConnectivity.NETWORK_STATUS_DISCONNECTING;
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
            case MessageInfo.MESSAGE_BOX_TYPE_INBOX:
                alcatelBox = "inbox";
                break;
            case MessageInfo.MESSAGE_BOX_TYPE_OUTBOX:
                alcatelBox = "outbox";
                break;
            case MessageInfo.MESSAGE_BOX_TYPE_DRAFT:
                alcatelBox = "draft";
                break;
            case MessageInfo.MESSAGE_BOX_TYPE_TRASH:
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
        int unit = DataPlan.DATA_UNIT_UNKNOWN;
        switch (dataUnit) {
            case 0:
                unit = DataPlan.DATA_UNIT_B;
                break;
            case 1:
                unit = DataPlan.DATA_UNIT_KB;
                break;
            case 2:
                unit = DataPlan.DATA_UNIT_MB;
                break;
            case 3:
                unit = DataPlan.DATA_UNIT_GB;
                break;
        }
        return unit;
    }

    /**
     * The list modes cross over as for the other box: white list gives 2 and black list gives 1.
     */
    public static int getMacFilterMode(int filterPolicy) {
        int macFilter = MacFilter.FILTER_MODE_UNKNOWN;
        switch (filterPolicy) {
            case ALCATEL_FILTER_POLICY_DISABLED:
                macFilter = MacFilter.FILTER_MODE_DISABLED;
                break;
            case ALCATEL_FILTER_POLICY_WHITE_LIST:
                macFilter = MacFilter.FILTER_MODE_WHITE_LIST;
                break;
            case ALCATEL_FILTER_POLICY_BLACK_LIST:
                macFilter = MacFilter.FILTER_MODE_BLACK_LIST;
                break;
        }
        return macFilter;
    }

    /**
     * security_mode: 0 open, 1 WEP, 2 WPA, 3 WPA2, 4 WPA/WPA2, the same numbers as WiFiAuthMode.
     */
    public static int getWiFiSecurity(int securityMode) {
        int authMode = WiFiAuthMode.UNKNOWN;
        switch (securityMode) {
            case 0:
                authMode = WiFiAuthMode.NONE;
                break;
            case 1:
                authMode = WiFiAuthMode.WEP;
                break;
            case 2:
                authMode = WiFiAuthMode.WPA;
                break;
            case 3:
                authMode = WiFiAuthMode.WPA2;
                break;
            case 4:
                authMode = WiFiAuthMode.WPA_WPA2;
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
            case WiFiAuthMode.NONE:
                securityMode = 0;
                break;
            case WiFiAuthMode.WEP:
                securityMode = 1;
                break;
            case WiFiAuthMode.WPA:
                securityMode = 2;
                break;
            case WiFiAuthMode.WPA2:
                securityMode = 3;
                break;
            case WiFiAuthMode.WPA_WPA2:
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
                guestState = GuestWiFi.DISABLED;
                break;
            case 1:
                guestState = GuestWiFi.ENABLED;
                break;
            default:
                guestState = GuestWiFi.UNKNOWN;
        }
        return guestState;
    }

    /**
     * sim_state: 0 no SIM, 1 ready, 2 PIN required, 3 PUK required, 4 locked, 5 initializing,
     * the numbers of Sim.SIM_STATUS_*.
     */
    public static int getSimState(int simState) {
        int simCardState = Sim.SIM_STATUS_UNKNOWN;
        switch (simState) {
            case 0:
                simCardState = Sim.SIM_STATUS_NO_SIM_OR_INVALID;
                break;
            case 1:
                simCardState = Sim.SIM_STATUS_READY;
                break;
            case 2:
                simCardState = Sim.SIM_STATUS_PIN_REQUIRED;
                break;
            case 3:
                simCardState = Sim.SIM_STATUS_PUK_REQUIRED;
                break;
            case 4:
                simCardState = Sim.SIM_STATUS_LOCKED;
                break;
            case 5:
                simCardState = Sim.SIM_STATUS_INITIALIZING;
                break;
        }
        return simCardState;
    }

    /**
     * pin_state: 0 PIN check off, 1 PIN to enter, 2 PIN entered, 3 PUK required, 4 PUK tries used
     * up; given as Sim.PIN_STATUS_*.
     */
    public static int getPinState(int pinState) {
        int pinCodeState = Sim.PIN_STATUS_UNKNOWN;
        switch (pinState) {
            case 0:
                pinCodeState = Sim.PIN_STATUS_VERIFICATION_DISABLED;
                break;
            case 1:
                pinCodeState = Sim.PIN_STATUS_VERIFICATION_READY;
                break;
            case 2:
                pinCodeState = Sim.PIN_STATUS_VERIFIED;
                break;
            case 3:
                pinCodeState = Sim.PIN_STATUS_PUK_REQUIRED;
                break;
            case 4:
                pinCodeState = Sim.PIN_STATUS_PUK_ATTEMPTS_USED_OUT;
                break;
        }
        return pinCodeState;
    }

    /**
     * login_result as a LoginErrorEvent cause, 5 meaning success; an unknown code gives -1.
     */
    public static int getLoginError(int loginResult) {
        int error = LoginErrorEvent.LOGIN_ERROR_UNKNOW;
        switch (loginResult) {
            case ALCATEL_LOGIN_SUCCESS:
                error = LoginErrorEvent.LOGIN_ERROR_SUCCESS;
                break;
            case ALCATEL_LOGIN_WRONG_PASSWORD:
                error = LoginErrorEvent.LOGIN_ERROR_BAD_PASSWORD;
                break;
            case ALCATEL_LOGIN_OTHER_USER_LOGGED_IN:
                error = LoginErrorEvent.LOGIN_ERROR_ADMIN_ALREADY_CONNECTED;
                break;
            case ALCATEL_LOGIN_TOO_MANY_ATTEMPTS:
                error = LoginErrorEvent.LOGIN_ERROR_ADMIN_MORE_LOGIN;
                break;
            case ALCATEL_LOGIN_FROM_GUEST_WIFI:
                error = LoginErrorEvent.LOGIN_ERROR_GUEST_WIFI;
                break;
        }
        return error;
    }
}
