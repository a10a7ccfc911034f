/*
 * Translates between the codes used by the Huawei device API and the app's model constants, in
 * both directions. Readers that turn device codes into app values fall back to an unknown
 * constant, -1, or a fixed default when the input is unmatched, and none of them throw. The
 * writers getHuaweiBoxType, getHuaweiShareMode, getHuaweiShareFileMode, getHuaweiShareRights and
 * getHuaweiHotspotSecurityMode throw IllegalArgumentException on unmatched input, while
 * getHuaweApnProtocol and getHuaweiDataUnit return 0 and "" instead.
 */
package com.orange.airboxflybox.provider.huawei;

import com.orange.airboxflybox.events.auth.LoginErrorEvent;
import com.orange.airboxflybox.model.ApnProfile;
import com.orange.airboxflybox.model.DataPlan;
import com.orange.airboxflybox.model.MacFilter;
import com.orange.airboxflybox.model.Sim;
import com.orange.airboxflybox.model.StateAndConnectivity;
import com.orange.airboxflybox.model.message.MessageInfo;
import com.orange.airboxflybox.model.sdcard.SdCard;
import com.orange.airboxflybox.model.wifi.GuestWiFi;

final class HuaweiMapper {

    private HuaweiMapper() {

    }

    /**
     * Device MAC filter codes that getMacFilterMode reads: 0 means off, 1 means white list and 2
     * means black list.
     */
    public static final int HUAWEI_FILTER_MODE_DISABLED = 0;
    public static final int HUAWEI_FILTER_MODE_WHITE_LIST = 1;
    public static final int HUAWEI_FILTER_MODE_BLACK_LIST = 2;

    /**
     * Maps an app APN authentication protocol to its device code: NONE gives 3, PAP gives 1 and
     * CHAP gives 2. Any other value gives 0, which getApnProtocol reads back as APN_PROTOCOL_AUTO.
     */
    public static int getHuaweApnProtocol(int apnProtocol) {
        int protocol = 0;
        switch (apnProtocol) {
            case ApnProfile.APN_PROTOCOL_NONE:
                protocol = 3;
                break;
            case ApnProfile.APN_PROTOCOL_PAP:
                protocol = 1;
                break;
            case ApnProfile.APN_PROTOCOL_CHAP:
                protocol = 2;
                break;
        }
        return protocol;
    }

    /**
     * Inverse of getHuaweApnProtocol for device codes 0 to 3, where 0 means AUTO. Codes outside
     * that range give APN_PROTOCOL_UNKNOW.
     */
    public static int getApnProtocol(int huaweiApnProtocol) {
        int protocol = ApnProfile.APN_PROTOCOL_UNKNOW;
        switch (huaweiApnProtocol) {
            case 0:
                protocol = ApnProfile.APN_PROTOCOL_AUTO;
                break;
            case 1:
                protocol = ApnProfile.APN_PROTOCOL_PAP;
                break;
            case 2:
                protocol = ApnProfile.APN_PROTOCOL_CHAP;
                break;
            case 3:
                protocol = ApnProfile.APN_PROTOCOL_NONE;
                break;
        }
        return protocol;
    }

    /**
     * Device code 0 means the battery is working normally, 1 means charging and 2 means low. Any
     * other code gives BATTERY_UNKNOWN_STATUS.
     */
    public static int getBatteryStatus(int batteryStatus) {
        int batteryStatuses = StateAndConnectivity.BATTERY_UNKNOWN_STATUS;
        switch (batteryStatus) {
            case 0:
                batteryStatuses = StateAndConnectivity.BATTERY_NORMALLY_WORKING;
                break;
            case 1:
                batteryStatuses = StateAndConnectivity.BATTERY_CHARGING;
                break;
            case 2:
                batteryStatuses = StateAndConnectivity.BATTERY_LOW_LEVEL;
                break;
        }
        return batteryStatuses;
    }

    /**
     * Only device modes 0, 2 and 7 are recognised, giving 2G, 3G and 4G, so a mode such as 1 or 3
     * gives NETWORK_TYPE_UNKNOWN.
     */
    public static int getNetworkType(int mode) {
        int networkType = StateAndConnectivity.NETWORK_TYPE_UNKNOWN;
        switch (mode) {
            case 0:
                networkType = StateAndConnectivity.NETWORK_TYPE_2G;
                break;
            case 2:
                networkType = StateAndConnectivity.NETWORK_TYPE_3G;
                break;
            case 7:
                networkType = StateAndConnectivity.NETWORK_TYPE_4G;
                break;
        }
        return networkType;
    }

    /**
     * The match is case-sensitive, so "mb" gives DATA_UNIT_UNKNOWN. A null argument throws
     * NullPointerException, because switch on a String dereferences it.
     */
    public static int getDataUnit(String dataUnit) {
        int dataUnits = DataPlan.DATA_UNIT_UNKNOWN;
        switch (dataUnit) {
            case "MB":
                dataUnits = DataPlan.DATA_UNIT_MB;
                break;
            case "GB":
                dataUnits = DataPlan.DATA_UNIT_GB;
                break;
        }
        return dataUnits;
    }

    /**
     * Inverse of getDataUnit. Any unit other than MB or GB gives an empty string.
     */
    public static String getHuaweiDataUnit(int dataUnit) {
        String huaweiDataUnit = "";
        switch (dataUnit) {
            case DataPlan.DATA_UNIT_MB:
                huaweiDataUnit = "MB";
                break;
            case DataPlan.DATA_UNIT_GB:
                huaweiDataUnit = "GB";
                break;

        }
        return huaweiDataUnit;
    }

    /**
     * SIM status codes 255, 257, 260 and 261 map to no or invalid SIM, ready, PIN required and PUK
     * required. Every other code gives SIM_STATUS_UNKNOWN.
     */
    public static int getSimCardState(int simState) {
        int simCardState = Sim.SIM_STATUS_UNKNOWN;
        switch (simState) {
            case 255:
                simCardState = Sim.SIM_STATUS_NO_SIM_OR_INVALID;
                break;
            case 257:
                simCardState = Sim.SIM_STATUS_READY;
                break;
            case 260:
                simCardState = Sim.SIM_STATUS_PIN_REQUIRED;
                break;
            case 261:
                simCardState = Sim.SIM_STATUS_PUK_REQUIRED;
                break;
        }
        return simCardState;
    }

    /**
     * PIN codes 256, 258 and 259 map to verification failed, verification disabled and verified.
     * Any other code gives PIN_STATUS_UNKNOWN.
     */
    public static int getPinCodeState(int pinMode) {
        int pinCodeState = Sim.PIN_STATUS_UNKNOWN;
        switch (pinMode) {
            case 256:
                pinCodeState = Sim.PIN_STATUS_VERIFICATION_FAILED;
                break;
            case 258:
                pinCodeState = Sim.PIN_STATUS_VERIFICATION_DISABLED;
                break;
            case 259:
                pinCodeState = Sim.PIN_STATUS_VERIFIED;
                break;
        }
        return pinCodeState;
    }

    /**
     * Message box types inbox, outbox, draft and trash become device codes 1 to 4. Any other box
     * type throws, so callers must pass one of these four.
     */
    public static int getHuaweiBoxType(int boxType) {
        int huaweiBoxType = 0;
        switch (boxType) {
            case MessageInfo.MESSAGE_BOX_TYPE_INBOX:
                huaweiBoxType = 1;
                break;
            case MessageInfo.MESSAGE_BOX_TYPE_OUTBOX:
                huaweiBoxType = 2;
                break;
            case MessageInfo.MESSAGE_BOX_TYPE_DRAFT:
                huaweiBoxType = 3;
                break;
            case MessageInfo.MESSAGE_BOX_TYPE_TRASH:
                huaweiBoxType = 4;
                break;
            default:
                throw new IllegalArgumentException("No matching message box " + boxType);
        }
        return huaweiBoxType;
    }

    /**
     * Device status values 0 to 4 are passed through unchanged, and anything else gives -1.
     */
    public static int getMessageStatus(int smsStat) {
        int status = -1;
        switch (smsStat) {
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
            case 4:
                status = 4;
                break;
        }
        return status;
    }

    /**
     * Save types 0 to 3 are passed through unchanged, and anything else gives -1.
     */
    public static int getMessageSaveType(int smsSaveType) {
        int saveType = -1;
        switch (smsSaveType) {
            case 0:
                saveType = 0;
                break;
            case 1:
                saveType = 1;
                break;
            case 2:
                saveType = 2;
                break;
            case 3:
                saveType = 3;
                break;
        }
        return saveType;
    }

    /**
     * Priorities 0 to 4 are passed through unchanged, and anything else gives -1.
     */
    public static int getMessagePriority(int priority) {
        int messagePriority = -1;
        switch (priority) {
            case 0:
                messagePriority = 0;
                break;
            case 1:
                messagePriority = 1;
                break;
            case 2:
                messagePriority = 2;
                break;
            case 3:
                messagePriority = 3;
                break;
            case 4:
                messagePriority = 4;
                break;
        }
        return messagePriority;

    }

    /**
     * Device types 1 and 2 shift down to 0 and 1, and types 3 to 8 keep their value, so no input
     * ever yields 2. Device type 0 and any type above 8 give -1.
     */
    public static int getMessageType(int smsType) {
        int messageType = -1;
        switch (smsType) {
            case 1:
                messageType = 0;
                break;
            case 2:
                messageType = 1;
                break;
            case 3:
                messageType = 3;
                break;
            case 4:
                messageType = 4;
                break;
            case 5:
                messageType = 5;
                break;
            case 6:
                messageType = 6;
                break;
            case 7:
                messageType = 7;
                break;
            case 8:
                messageType = 8;
                break;
        }
        return messageType;
    }

    /**
     * The comparison ignores case, and null or any unmatched string gives -1. The app numbering is
     * not the order of the checks: "WPA/WPA2-PSK" gives 4 and "WPA/WPA2-EAP" gives 7. For example,
     * "wpa2-psk" gives 3.
     */
    public static int getHotspotSecurityMode(String huaweiSecurityMode) {
        int securityModes = -1;
        if (huaweiSecurityMode != null) {
            if (huaweiSecurityMode.equalsIgnoreCase("NONE")) {
                securityModes = 0;
            } else if (huaweiSecurityMode.equalsIgnoreCase("WEP")) {
                securityModes = 1;
            } else if (huaweiSecurityMode.equalsIgnoreCase("WPA-PSK")) {
                securityModes = 2;
            } else if (huaweiSecurityMode.equalsIgnoreCase("WPA2-PSK")) {
                securityModes = 3;
            } else if (huaweiSecurityMode.equalsIgnoreCase("WPA-EAP")) {
                securityModes = 5;
            } else if (huaweiSecurityMode.equalsIgnoreCase("WPA2-EAP")) {
                securityModes = 6;
            } else if (huaweiSecurityMode.equalsIgnoreCase("WPA-ENTREPRISE")) {
                securityModes = 8;
            } else if (huaweiSecurityMode.equalsIgnoreCase("WPA2-ENTREPRISE")) {
                securityModes = 9;
            } else if (huaweiSecurityMode.equalsIgnoreCase("WPA/WPA2-PSK")) {
                securityModes = 4;
            } else if (huaweiSecurityMode.equalsIgnoreCase("WPA/WPA2-EAP")) {
                securityModes = 7;
            }
        }
        return securityModes;
    }

    /**
     * Share mode 0 means web and 1 means USB. Any other mode gives SD_SHARE_MODE_UNKNOWN.
     */
    public static int getShareMode(int huaweiShareMode) {
        int shareMode = SdCard.SD_SHARE_MODE_UNKNOWN;
        switch (huaweiShareMode) {
            case 0:
                shareMode = SdCard.SD_SHARE_MODE_WEB;
                break;
            case 1:
                shareMode = SdCard.SD_SHARE_MODE_USB;
                break;
        }
        return shareMode;
    }

    /**
     * No unknown result exists here: device code 0 means the entire directory, and every other
     * code, for example 5, is read as a user-defined directory.
     */
    public static int getShareFileMode(int huaweiShareFileMode) {
        int shareFileMode = SdCard.SD_SHARE_FILE_MODE_USR_DEFINED_DIRECTORY;
        switch (huaweiShareFileMode) {
            case 0:
                shareFileMode = SdCard.SD_SHARE_FILE_MODE_ENTIRE_DIRECTORY;
                break;
        }
        return shareFileMode;
    }

    /**
     * Device code 0 means read-only and 1 means read-write. Any other code gives
     * SD_SHARE_RIGHT_UNKNOWN.
     */
    public static int getShareRights(int huaweiShareRights) {
        int shareRights = SdCard.SD_SHARE_RIGHT_UNKNOWN;
        switch (huaweiShareRights) {
            case 0:
                shareRights = SdCard.SD_SHARE_RIGHT_READ_ONLY;
                break;
            case 1:
                shareRights = SdCard.SD_SHARE_RIGHT_READ_WRITE;
                break;
        }
        return shareRights;
    }

    /**
     * Any code other than the three HUAWEI_FILTER_MODE_* values gives FILTER_MODE_UNKNOWN.
     */
    public static int getMacFilterMode(int huaweiMacFilter) {
        int macFilter = MacFilter.FILTER_MODE_UNKNOWN;
        switch (huaweiMacFilter) {
            case HUAWEI_FILTER_MODE_DISABLED:
                macFilter = MacFilter.FILTER_MODE_DISABLED;
                break;
            case HUAWEI_FILTER_MODE_WHITE_LIST:
                macFilter = MacFilter.FILTER_MODE_WHITE_LIST;
                break;
            case HUAWEI_FILTER_MODE_BLACK_LIST:
                macFilter = MacFilter.FILTER_MODE_BLACK_LIST;
                break;
        }
        return macFilter;
    }

    /**
     * File types 0 and 1 are passed through unchanged, and anything else gives -1.
     */
    public static int getFileType(int huaweiFileType) {
        int fileType = -1;
        switch (huaweiFileType) {
            case 0:
                fileType = 0;
                break;
            case 1:
                fileType = 1;
                break;
        }
        return fileType;
    }

    /**
     * Inverse of getShareMode. An unknown or unsupported mode throws instead of being sent to the
     * device.
     */
    public static int getHuaweiShareMode(int shareMode) {
        int huaweiShareMode;
        switch (shareMode) {
            case SdCard.SD_SHARE_MODE_WEB:
                huaweiShareMode = 0;
                break;
            case SdCard.SD_SHARE_MODE_USB:
                huaweiShareMode = 1;
                break;
            default:
                throw new IllegalArgumentException("Not supported share mode: " + shareMode);
        }
        return huaweiShareMode;
    }

    /**
     * Inverse of getShareFileMode, and both supported modes round-trip. For example,
     * USR_DEFINED_DIRECTORY becomes 1 here and is read back as user-defined.
     */
    public static int getHuaweiShareFileMode(int shareFileMode) {
        int huaweiShareFileMode;
        switch (shareFileMode) {
            case SdCard.SD_SHARE_FILE_MODE_ENTIRE_DIRECTORY:
                huaweiShareFileMode = 0;
                break;
            case SdCard.SD_SHARE_FILE_MODE_USR_DEFINED_DIRECTORY:
                huaweiShareFileMode = 1;
                break;
            default:
                throw new IllegalArgumentException("Not supported share file mode: " + shareFileMode);
        }
        return huaweiShareFileMode;
    }

    /**
     * Inverse of getShareRights. Any right other than read-only or read-write throws.
     */
    public static int getHuaweiShareRights(int shareRights) {
        int huaweiShareRights;
        switch (shareRights) {
            case SdCard.SD_SHARE_RIGHT_READ_ONLY:
                huaweiShareRights = 0;
                break;
            case SdCard.SD_SHARE_RIGHT_READ_WRITE:
                huaweiShareRights = 1;
                break;
            default:
                throw new IllegalArgumentException("Not supported share right: " + shareRights);
        }
        return huaweiShareRights;
    }

    /**
     * Unlike the other writers, -1 is accepted here and becomes "WPA/WPA2-PSK". That -1 is the
     * value getHotspotSecurityMode returns for an unrecognised string, so an unknown mode is
     * written back as WPA/WPA2-PSK. Modes 8 and 9 use mixed-case spellings that
     * getHotspotSecurityMode still matches, because it ignores case.
     */
    public static String getHuaweiHotspotSecurityMode(int securityMode) {
        String huaweiSecurityMode;
        switch (securityMode) {
            case -1:
                huaweiSecurityMode = "WPA/WPA2-PSK";
                break;
            case 0:
                huaweiSecurityMode = "NONE";
                break;
            case 1:
                huaweiSecurityMode = "WEP";
                break;
            case 2:
                huaweiSecurityMode = "WPA-PSK";
                break;
            case 3:
                huaweiSecurityMode = "WPA2-PSK";
                break;
            case 4:
                huaweiSecurityMode = "WPA/WPA2-PSK";
                break;
            case 5:
                huaweiSecurityMode = "WPA-EAP";
                break;
            case 6:
                huaweiSecurityMode = "WPA2-EAP";
                break;
            case 7:
                huaweiSecurityMode = "WPA/WPA2-EAP";
                break;
            case 8:
                huaweiSecurityMode = "WPA-Entreprise";
                break;
            case 9:
                huaweiSecurityMode = "WPA2-Entreprise";
                break;
            default:
                throw new IllegalArgumentException("Do not support security mode: " + securityMode);
        }
        return huaweiSecurityMode;
    }

    /**
     * Guest Wi-Fi code 0 means disabled and 1 means enabled. Any other code gives
     * GuestWiFi.UNKNOWN.
     */
    public static int getGuestWiFiStatus(int huaweiStatus) {
        int guestState;
        switch (huaweiStatus) {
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
     * Connection status codes 900 to 903 map to connecting, connected, disconnected and
     * disconnecting. Any other code gives NETWORK_STATUS_UNKOWN.
     */
    public static int getNetworkStatus(int connectionStatus) {
        int networkStatus;
        switch (connectionStatus) {
            case 900:
                networkStatus = StateAndConnectivity.NETWORK_STATUS_CONNECTING;
                break;
            case 901:
                networkStatus = StateAndConnectivity.NETWORK_STATUS_CONNECTED;
                break;
            case 902:
                networkStatus = StateAndConnectivity.NETWORK_STATUS_DISCONNECTED;
                break;
            case 903:
                networkStatus = StateAndConnectivity.NETWORK_STATUS_DISCONNECTING;
                break;
            default:
                networkStatus = StateAndConnectivity.NETWORK_STATUS_UNKOWN;
        }
        return networkStatus;
    }

    /**
     * Exact string match on four codes; null or any other string gives -1.
     */
    public static int getLoginError(String errorCode) {
        int error = LoginErrorEvent.LOGIN_ERROR_UNKNOW;
        if (errorCode != null) {
            if ("108008".equals(errorCode)) {
                error = LoginErrorEvent.LOGIN_ERROR_GUEST_WIFI;
            } else if ("108006".equals(errorCode)) {
                error = LoginErrorEvent.LOGIN_ERROR_BAD_PASSWORD;
            } else if ("108003".equals(errorCode)) {
                error = LoginErrorEvent.LOGIN_ERROR_ADMIN_ALREADY_CONNECTED;
            } else if ("108007".equals(errorCode)) {
                error = LoginErrorEvent.LOGIN_ERROR_ADMIN_MORE_LOGIN;
            }
        }
        return error;
    }
}
