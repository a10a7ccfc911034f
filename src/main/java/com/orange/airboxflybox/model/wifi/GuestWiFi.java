/*
 * Guest network state built on the shared WiFi fields, plus a status code. Every setter, status
 * included, first stores the value and then posts a new GuestWiFiUpdatedEvent on the application
 * bus, so the value is already in place when the event goes out. The two-argument constructor
 * calls super.setSsid and super.setKey, skipping the overrides, so these two assignments post no
 * event. isEnabled is true only for ENABLED; UNKNOWN, DISABLED and NOT_SUPPORTED all count as off.
 */
package com.orange.airboxflybox.model.wifi;

import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.network.GuestWiFiUpdatedEvent;

/**
 * The Guest WiFi.
 */
public class GuestWiFi extends AbstractWiFi {

    public static final int UNKNOWN = 0;

    public static final int ENABLED = 1;

    public static final int DISABLED = 2;

    public static final int NOT_SUPPORTED = 3;

    /**
     * Starts at UNKNOWN, which isEnabled treats as off, until setStatus is called.
     */
    private int status = UNKNOWN;

    public GuestWiFi() {
        super();
    }

    public GuestWiFi(String ssid, String key) {
        super();
        super.setSsid(ssid);
        super.setKey(key);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
        BoxApp.getBus().post(new GuestWiFiUpdatedEvent());
    }

    @Override
    public void setSsid(String ssid) {
        super.setSsid(ssid);
        BoxApp.getBus().post(new GuestWiFiUpdatedEvent());
    }

    @Override
    public void setKey(String key) {
        super.setKey(key);
        BoxApp.getBus().post(new GuestWiFiUpdatedEvent());
    }

    @Override
    public void setAuthMode(int authMode) {
        super.setAuthMode(authMode);
        BoxApp.getBus().post(new GuestWiFiUpdatedEvent());
    }

    @Override
    public void setClientCount(int clientCount) {
        super.setClientCount(clientCount);
        BoxApp.getBus().post(new GuestWiFiUpdatedEvent());
    }

    @Override
    public void setWepKeyIndex(int wepKeyIndex) {
        super.setWepKeyIndex(wepKeyIndex);
        BoxApp.getBus().post(new GuestWiFiUpdatedEvent());
    }

    public boolean isEnabled() {
        return status == ENABLED;
    }
}
