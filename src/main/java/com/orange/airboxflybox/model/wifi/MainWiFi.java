/*
 * Main network state built on the shared WiFi fields. Each overridden setter stores the value
 * through the parent and then posts a new MainWiFiUpdatedEvent on the application bus, so
 * listeners are told after the change is in place. The two-argument constructor calls the parent
 * setters through super, skipping these overrides, so setting the initial name and key posts no
 * event.
 */
package com.orange.airboxflybox.model.wifi;

import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.network.MainWiFiUpdatedEvent;

/**
 * The Main WiFi.
 */
public class MainWiFi extends AbstractWiFi {

    public MainWiFi() {
        super();
    }

    public MainWiFi(String ssid, String key) {
        super();
        super.setSsid(ssid);
        super.setKey(key);
    }

    @Override
    public void setSsid(String ssid) {
        super.setSsid(ssid);
        BoxApp.getBus().post(new MainWiFiUpdatedEvent());
    }

    @Override
    public void setKey(String key) {
        super.setKey(key);
        BoxApp.getBus().post(new MainWiFiUpdatedEvent());
    }

    @Override
    public void setAuthMode(int authMode) {
        super.setAuthMode(authMode);
        BoxApp.getBus().post(new MainWiFiUpdatedEvent());
    }

    @Override
    public void setClientCount(int clientCount) {
        super.setClientCount(clientCount);
        BoxApp.getBus().post(new MainWiFiUpdatedEvent());
    }

    @Override
    public void setWepKeyIndex(int wepKeyIndex) {
        super.setWepKeyIndex(wepKeyIndex);
        BoxApp.getBus().post(new MainWiFiUpdatedEvent());
    }
}
