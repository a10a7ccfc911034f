/*
 * Groups the main Wi-Fi, guest Wi-Fi and extender models. Each starts as a placeholder built from
 * the app's "not available" string resource, so the getters return non-null placeholders until a
 * setter replaces them.
 */
package com.orange.airboxflybox.model;

import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.model.wifi.GuestWiFi;
import com.orange.airboxflybox.model.wifi.MainWiFi;

public class Network {
    /**
     * The field initializers read the string resource through `BoxApp.getInstance`, so
     * constructing a `Network` depends on that application object being available.
     */
    private MainWiFi mainWiFi = new MainWiFi(BoxApp.getInstance().getString(R.string.not_available_value), BoxApp.getInstance().getString(R.string.not_available_value));
    private GuestWiFi guestWiFi = new GuestWiFi(BoxApp.getInstance().getString(R.string.not_available_value), BoxApp.getInstance().getString(R.string.not_available_value));
    private Extender extender = new Extender(BoxApp.getInstance().getString(R.string.not_available_value), 0);

    public MainWiFi getMainWiFi() {
        return mainWiFi;
    }

    public void setMainWiFi(MainWiFi mainWiFi) {
        this.mainWiFi = mainWiFi;
    }

    public GuestWiFi getGuestWiFi() {
        return guestWiFi;
    }

    public void setGuestWiFi(GuestWiFi guestWiFi) {
        this.guestWiFi = guestWiFi;
    }

    public Extender getExtender() {
        return extender;
    }

    public void setExtender(Extender extender) {
        this.extender = extender;
    }
}
