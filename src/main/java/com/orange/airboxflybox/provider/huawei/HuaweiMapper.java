package com.orange.airboxflybox.provider.huawei;

/**
 * Converts between device codes and app values. Read methods fall back to a sentinel on unknown
 * input; several write methods throw instead, so an unmapped app value is stopped before it is
 * sent.
 */
final class HuaweiMapper {

    private HuaweiMapper() {

    }

    public static final int HUAWEI_FILTER_MODE_DISABLED = 0;
    public static final int HUAWEI_FILTER_MODE_WHITE_LIST = 1;
    public static final int HUAWEI_FILTER_MODE_BLACK_LIST = 2;

    /**
     * Swaps 0 and 3 and passes 1 and 2 through; any other input, 3 included, gives 0, so each
     * value 0 to 3 survives a round trip through getApnProtocol.
     */
    public static int getHuaweApnProtocol(int apnProtocol) {
        int protocol = 0;
        switch (apnProtocol) {
            case 0:
                protocol = 3;
                break;
            case 1:
                protocol = 1;
                break;
            case 2:
                protocol = 2;
                break;
        }
        return protocol;
    }

    /**
     * Inverse of getHuaweApnProtocol; codes outside 0 to 3 give -1.
     */
    public static int getApnProtocol(int huaweiApnProtocol) {
        int protocol = -1;
        switch (huaweiApnProtocol) {
            case 0:
                protocol = 3;
                break;
            case 1:
                protocol = 1;
                break;
            case 2:
                protocol = 2;
                break;
            case 3:
                protocol = 0;
                break;
        }
        return protocol;
    }

    /**
     * Unknown codes give -2, kept apart from -1, which is the mapped value of code 2.
     */
    public static int getBatteryStatus(int batteryStatus) {
        int batteryStatuses = -2;
        switch (batteryStatus) {
            case 0:
                batteryStatuses = 0;
                break;
            case 1:
                batteryStatuses = 1;
                break;
            case 2:
                batteryStatuses = -1;
                break;
        }
        return batteryStatuses;
    }

    /**
     * Only modes 0, 2 and 7 are recognised, giving 0, 1 and 2; anything else gives -1.
     */
    public static int getNetworkType(int mode) {
        int networkType = -1;
        switch (mode) {
            case 0:
                networkType = 0;
                break;
            case 2:
                networkType = 1;
                break;
            case 7:
                networkType = 2;
                break;
        }
        return networkType;
    }

    /**
     * Matching is case-sensitive, so "mb" gives -1; a null string throws in the switch.
     */
    public static int getDataUnit(String dataUnit) {
        int dataUnits = -1;
        switch (dataUnit) {
            case "MB":
                dataUnits = 2;
                break;
            case "GB":
                dataUnits = 3;
                break;
        }
        return dataUnits;
    }

    /**
     * Inverse of getDataUnit; an unmapped unit gives "" rather than throwing.
     */
    public static String getHuaweiDataUnit(int dataUnit) {
        String huaweiDataUnit = "";
        switch (dataUnit) {
            case 2:
                huaweiDataUnit = "MB";
                break;
            case 3:
                huaweiDataUnit = "GB";
                break;

        }
        return huaweiDataUnit;
    }

    /**
     * These SIM codes and the PIN codes in getPinCodeState are disjoint sets; any code outside a
     * method's own set gives -1.
     */
    public static int getSimCardState(int simState) {
        int simCardState = -1;
        switch (simState) {
            case 255:
                simCardState = 0;
                break;
            case 257:
                simCardState = 1;
                break;
            case 260:
                simCardState = 2;
                break;
            case 261:
                simCardState = 3;
                break;
        }
        return simCardState;
    }

    public static int getPinCodeState(int pinMode) {
        int pinCodeState = -1;
        switch (pinMode) {
            case 256:
                pinCodeState = 0;
                break;
            case 258:
                pinCodeState = 1;
                break;
            case 259:
                pinCodeState = 2;
                break;
        }
        return pinCodeState;
    }

    /**
     * Accepts only 1 to 4 and passes them unchanged; anything else throws.
     */
    public static int getHuaweiBoxType(int boxType) {
        int huaweiBoxType = 0;
        switch (boxType) {
            case 1:
                huaweiBoxType = 1;
                break;
            case 2:
                huaweiBoxType = 2;
                break;
            case 3:
                huaweiBoxType = 3;
                break;
            case 4:
                huaweiBoxType = 4;
                break;
            default:
                throw new IllegalArgumentException("No matching message box " + boxType);
        }
        return huaweiBoxType;
    }

    /**
     * Identity for 0 to 4; getMessageSaveType (0 to 3) and getMessagePriority (0 to 4) follow the
     * same rule, with -1 for anything else.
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
     * Types 1 and 2 become 0 and 1, 3 to 8 pass through, and no input yields 2.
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
     * Matching ignores case, so the mixed-case "Entreprise" names written by
     * getHuaweiHotspotSecurityMode read back as 8 and 9; null or an unknown name gives -1.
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

    public static int getShareMode(int huaweiShareMode) {
        int shareMode = -1;
        switch (huaweiShareMode) {
            case 0:
                shareMode = 0;
                break;
            case 1:
                shareMode = 1;
                break;
        }
        return shareMode;
    }

    /**
     * Unlike getShareMode, every code other than 0 becomes 1, so there is no unknown result.
     */
    public static int getShareFileMode(int huaweiShareFileMode) {
        int shareFileMode = 1;
        switch (huaweiShareFileMode) {
            case 0:
                shareFileMode = 0;
                break;
        }
        return shareFileMode;
    }

    public static int getShareRights(int huaweiShareRights) {
        int shareRights = -1;
        switch (huaweiShareRights) {
            case 0:
                shareRights = 0;
                break;
            case 1:
                shareRights = 1;
                break;
        }
        return shareRights;
    }

    /**
     * The list modes cross over: white list gives 2 and black list gives 1.
     */
    public static int getMacFilterMode(int huaweiMacFilter) {
        int macFilter = -1;
        switch (huaweiMacFilter) {
            case HUAWEI_FILTER_MODE_DISABLED:
                macFilter = 0;
                break;
            case HUAWEI_FILTER_MODE_WHITE_LIST:
                macFilter = 2;
                break;
            case HUAWEI_FILTER_MODE_BLACK_LIST:
                macFilter = 1;
                break;
        }
        return macFilter;
    }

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
     * Strict inverse of getShareMode; the -1 it returns for unknown codes throws here instead of
     * being sent. getHuaweiShareFileMode and getHuaweiShareRights behave the same.
     */
    public static int getHuaweiShareMode(int shareMode) {
        int huaweiShareMode;
        switch (shareMode) {
            case 0:
                huaweiShareMode = 0;
                break;
            case 1:
                huaweiShareMode = 1;
                break;
            default:
                throw new IllegalArgumentException("Not supported share mode: " + shareMode);
        }
        return huaweiShareMode;
    }

    public static int getHuaweiShareFileMode(int shareFileMode) {
        int huaweiShareFileMode;
        switch (shareFileMode) {
            case 0:
                huaweiShareFileMode = 0;
                break;
            case 1:
                huaweiShareFileMode = 1;
                break;
            default:
                throw new IllegalArgumentException("Not supported share file mode: " + shareFileMode);
        }
        return huaweiShareFileMode;
    }

    public static int getHuaweiShareRights(int shareRights) {
        int huaweiShareRights;
        switch (shareRights) {
            case 0:
                huaweiShareRights = 0;
                break;
            case 1:
                huaweiShareRights = 1;
                break;
            default:
                throw new IllegalArgumentException("Not supported share right: " + shareRights);
        }
        return huaweiShareRights;
    }

    /**
     * -1, the unknown result of getHotspotSecurityMode, is written as "WPA/WPA2-PSK", the same as
     * 4.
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
     * 0 gives 2, 1 stays 1, and every other code gives 0, so no input yields -1.
     */
    public static int getGuestWiFiStatus(int huaweiStatus) {
        int guestState;
        switch (huaweiStatus) {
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
     * Codes 900 to 903 map to 2, 1, 3 and 4; anything else gives 0.
     */
    public static int getNetworkStatus(int connectionStatus) {
        int networkStatus;
        switch (connectionStatus) {
            case 900:
                networkStatus = 2;
                break;
            case 901:
                networkStatus = 1;
                break;
            case 902:
                networkStatus = 3;
                break;
            case 903:
                networkStatus = 4;
                break;
            default:
                networkStatus = 0;
        }
        return networkStatus;
    }

    /**
     * Exact string match on four codes; null or any other string gives -1.
     */
    public static int getLoginError(String errorCode) {
        int error = -1;
        if (errorCode != null) {
            if ("108008".equals(errorCode)) {
                error = 2;
            } else if ("108006".equals(errorCode)) {
                error = 1;
            } else if ("108003".equals(errorCode)) {
                error = 3;
            } else if ("108007".equals(errorCode)) {
                error = 4;
            }
        }
        return error;
    }
}
