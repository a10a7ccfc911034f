/*
 * Carries one boolean status, stored at construction and returned by getWifiStatus.
 */
package com.orange.airboxflybox.events.box.network;

public class WifiStateChangedEvent {

    private boolean wifiStatus;

    public WifiStateChangedEvent(boolean wifiStatus) {
        this.wifiStatus = wifiStatus;
    }

    public boolean getWifiStatus() {
        return wifiStatus;
    }
}
