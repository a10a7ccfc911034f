/*
 * Snapshot of device status: signal strength, battery status and level, roaming, cellular data
 * flag, operator name, connection status and radio type, mostly as integer codes defined here.
 * Three constructors fill different subsets, and only the no-argument one sets the unknown
 * markers. With the other two, unset int fields stay 0, so `mNetworkRat` reads as
 * `NETWORK_TYPE_2G`. `getSignalStrengthIcon` maps the stored strength to a drawable resource ID.
 */
package com.orange.airboxflybox.model;

import com.orange.airboxflybox.R;

public class StateAndConnectivity {
    public static final int BATTERY_LOW_LEVEL = -1;
    public static final int BATTERY_NORMALLY_WORKING = 0;
    public static final int BATTERY_CHARGING = 1;
    public static final int BATTERY_FULLY_CHARGED = 2;
    public static final int BATTERY_UNKNOWN_STATUS = -2;

    public static final int NETWORK_TYPE_UNKNOWN = -1;
    public static final int NETWORK_TYPE_2G = 0;
    public static final int NETWORK_TYPE_3G = 1;
    public static final int NETWORK_TYPE_4G = 2;

    public static final int NETWORK_STATUS_UNKOWN = 0;
    public static final int NETWORK_STATUS_CONNECTED = 1;
    public static final int NETWORK_STATUS_CONNECTING = 2;
    public static final int NETWORK_STATUS_DISCONNECTED = 3;
    public static final int NETWORK_STATUS_DISCONNECTING = 4;

    /**
     * Used directly as the switch key in `getSignalStrengthIcon`; the no-argument constructor sets
     * it to -1.
     */
    private int mSignalStrengh;
    private int mBatteryStatus;
    private int mBatteryLevel;
    private boolean mRoaming;
    /**
     * Not set by any constructor, so it starts false.
     */
    private boolean mCellularDataEnabled;
    private String mNetworkFullName;
    private int mCellularNetworkStatus;
    private int mNetworkRat;

    public StateAndConnectivity() {
        mSignalStrengh = -1;
        mBatteryStatus = BATTERY_UNKNOWN_STATUS;
        // Level starts at -1, the value of the `BATTERY_LOW_LEVEL` constant.
        mBatteryLevel = BATTERY_LOW_LEVEL;
        mCellularNetworkStatus = NETWORK_STATUS_UNKOWN;
        mNetworkRat = NETWORK_TYPE_UNKNOWN;
    }

    /**
     * Leaves roaming false, the cellular data flag false and the network name null. Network status
     * is 0 (`NETWORK_STATUS_UNKOWN`) and `mNetworkRat` is 0, which equals `NETWORK_TYPE_2G` rather
     * than `NETWORK_TYPE_UNKNOWN`.
     */
    public StateAndConnectivity(int signalStrengh, int batteryStatus, int batteryLevel) {
        mSignalStrengh = signalStrengh;
        mBatteryStatus = batteryStatus;
        mBatteryLevel = batteryLevel;
    }

    /**
     * Delegates the first three values, then sets roaming and the connection status; `mNetworkRat`
     * still ends at 0.
     */
    public StateAndConnectivity(int signalStrengh, int batteryStatus, int batteryLevel, boolean roaming, int cellularNetworkStatus) {
        this(signalStrengh, batteryStatus, batteryLevel);
        this.mRoaming = roaming;
        this.mCellularNetworkStatus = cellularNetworkStatus;
    }

    public int getSignalStrength() {
        return mSignalStrengh;
    }

    public int getBatteryStatus() {
        return mBatteryStatus;
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public boolean isInRoaming() {
        return mRoaming;
    }

    public void setRoaming(boolean roaming) {
        this.mRoaming = roaming;
    }

    public int getCellularNetworkStatus() {
        return mCellularNetworkStatus;
    }

    public void setCellularNetworkStatus(int cellularNetworkStatus) {
        this.mCellularNetworkStatus = cellularNetworkStatus;
    }

    public String getNetworkFullName() {
        return mNetworkFullName;
    }

    public void setNetworkFullName(String networkFullName) {
        this.mNetworkFullName = networkFullName;
    }

    public int getNetworkRat() {
        return mNetworkRat;
    }

    public void setNetworkRat(int networkRat) {
        this.mNetworkRat = networkRat;
    }

    public boolean isCellularDataEnabled() {
        return mCellularDataEnabled;
    }

    public void setCellularDataEnabled(boolean enabled) {
        mCellularDataEnabled = enabled;
    }

    /**
     * Values 0 to 3 pick the matching icon, and every other value falls to `ic_signal_4`. For
     * example, strength 2 gives `ic_signal_2`, while 7 or the -1 set by the no-argument
     * constructor both give `ic_signal_4`.
     */
    public int getSignalStrengthIcon() {
        int iconId;

        switch (mSignalStrengh) {
            case 0:
                iconId = R.drawable.ic_signal_0;
                break;

            case 1:
                iconId = R.drawable.ic_signal_1;
                break;

            case 2:
                iconId = R.drawable.ic_signal_2;
                break;

            case 3:
                iconId = R.drawable.ic_signal_3;
                break;

            default:
                iconId = R.drawable.ic_signal_4;
                break;
        }

        return iconId;
    }

}
