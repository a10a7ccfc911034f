/*
 * Bundles main and optional guest WiFi data, chosen by which constructor is called.
 */
package com.orange.airboxflybox.events.box.network;

import com.orange.airboxflybox.model.wifi.GuestWiFi;
import com.orange.airboxflybox.model.wifi.MainWiFi;

public class WifiInfoRetrievedEvent {

    private MainWiFi mMainWiFi;
    /**
     * The one-argument constructor leaves this null, so getGuestWiFi callers must handle null.
     */
    private GuestWiFi mGuestWiFi = null;

    public WifiInfoRetrievedEvent(MainWiFi mainWiFi) {
        mMainWiFi = mainWiFi;
    }

    public WifiInfoRetrievedEvent(MainWiFi mainWiFi, GuestWiFi guestWiFi) {
        mMainWiFi = mainWiFi;
        mGuestWiFi = guestWiFi;
    }

    public MainWiFi getMainWiFi() {
        return mMainWiFi;
    }

    public GuestWiFi getGuestWiFi() {
        return mGuestWiFi;
    }
}
