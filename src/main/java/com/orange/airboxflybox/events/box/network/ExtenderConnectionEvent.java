/*
 * Carries one ssid string, stored at construction and returned unchanged.
 */
package com.orange.airboxflybox.events.box.network;

public class ExtenderConnectionEvent {

    String ssid;

    public ExtenderConnectionEvent(String ssid){
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }
}
