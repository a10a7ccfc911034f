package com.orange.airboxflybox.tools;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.orange.airboxflybox.application.BoxApp;

public final class WiFiTools {

    public static final int WIFI_KEY_MIN_LENGTH = 8;
    /**
     * isWiFiKeyWellFormed accepts lengths 8 through 63 inclusive, counted in chars rather than
     * bytes; a null key throws.
     */
    private static final int WIFI_KEY_MAX_LENGTH = 63;

    private WiFiTools() {
    }

    /**
     * @param intent the intent which contains the NETWORK_STATE_CHANGED_ACTION
     * @return true if we are connected to Wi-Fi and false otherwise
     */
    public static boolean isConnectedToWiFi(Intent intent) {
        boolean isConnectedToWiFi = false;
        // A null intent means "check now": the active network is checked by type only.
        if (intent == null) {
            final ConnectivityManager connManager = (ConnectivityManager) BoxApp.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                isConnectedToWiFi = true;
            }

        } else {
            // The intent must carry EXTRA_NETWORK_INFO, as NETWORK_STATE_CHANGED_ACTION broadcasts
            // do; a missing extra throws here.
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            isConnectedToWiFi = NetworkInfo.State.CONNECTED.equals(networkInfo.getState());
        }

        return isConnectedToWiFi;
    }

    /**
     * @return the IPV4 of the gateway to which we are currently connected
     * on the WiFi
     */
    public static String getGatewayIpAddress() {
        // get the gateway IP
        WifiManager wifiManager = (WifiManager) BoxApp.getInstance().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifiManager.getDhcpInfo();

        return formatIp(dhcp.gateway);
    }

    /**
     * Format an int into an IP.
     * The address bytes are stored in little-endian byte order.
     *
     * @param addr the IPv4 address packed into an int
     * @return a string representing the device address
     */
    private static String formatIp(int addr) {
        return ((addr & 0xFF)) + "." +
                ((addr >>>= 8) & 0xFF) + "." +
                ((addr >>>= 8) & 0xFF) + "." +
                ((addr >>>= 8) & 0xFF);
    }

    /**
     * @return the current SSID of the device or null if we are not connected to a Wi-Fi
     */
    public static String getCurrentSsid() {
        WifiManager wifiManager = (WifiManager) BoxApp.getInstance().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // The platform usually reports the SSID wrapped in double quotes, so comparisons must
        // allow for them.
        return wifiInfo != null ? wifiInfo.getSSID() : null;
    }

    /**
     * Check if a WiFi key has a valid length
     *
     * @param key The WiFi key to check
     * @return True if the key is well formed
     */
    public static boolean isWiFiKeyWellFormed(final String key) {
        // Must be between 8 and 63 chars
        return key.length() >= WIFI_KEY_MIN_LENGTH
                && key.length() <= WIFI_KEY_MAX_LENGTH;
    }
}
