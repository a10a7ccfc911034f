package com.orange.airboxflybox.tools;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.orange.airboxflybox.application.BoxApp;

public final class DeviceTools {

    // Coercive
    private DeviceTools() {
    }

    /**
     * Return the MAC address of the device
     *
     * @return A String that contains the MAC address of the device
     */
    public static String getDeviceMacAddress() {
        // Uses the application instance, so no Activity is held. getConnectionInfo is expected to
        // be non-null here.
        WifiManager wifiManager = (WifiManager) BoxApp.getInstance().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

}
