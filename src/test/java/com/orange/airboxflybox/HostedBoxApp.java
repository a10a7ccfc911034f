package com.orange.airboxflybox;

import com.orange.airboxflybox.application.BoxApp;

import standin.StandInBox;

/**
 * The app as it starts on a phone that is on the box's Wi-Fi: before BoxApp starts, the phone
 * joins the Wi-Fi and its DHCP gateway (the box) is the stand-in box's address. The rest is the
 * app's own start.
 */
public class HostedBoxApp extends BoxApp {

    @Override
    public void onCreate() {
        Phone.joinWifi(this, StandInBox.host());
        super.onCreate();
    }
}
