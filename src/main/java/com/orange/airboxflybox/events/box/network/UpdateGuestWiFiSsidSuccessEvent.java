/*
 * Carries one ssid string, stored at construction and returned unchanged by getNewSsid.
 */
package com.orange.airboxflybox.events.box.network;

public class UpdateGuestWiFiSsidSuccessEvent {

    private String mNewSsid;

    public UpdateGuestWiFiSsidSuccessEvent(String newSsid) {
        mNewSsid = newSsid;
    }

    public String getNewSsid() {
        return mNewSsid;
    }
}
