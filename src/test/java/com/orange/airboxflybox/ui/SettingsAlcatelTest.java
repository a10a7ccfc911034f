/*
 * Runs every settings test of SettingsJobs with the shared box set to MODE_ALCATEL, and adds its
 * own About my box check.
 */
package com.orange.airboxflybox.ui;

import com.orange.airboxflybox.R;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;

import standin.BoxState;
import standin.StandInBox;

import static org.junit.Assert.assertEquals;

/**
 * The settings jobs on an Alcatel-style box.
 */
public class SettingsAlcatelTest extends SettingsJobs {

    @BeforeClass
    public static void alcatelBox() throws IOException {
        // As a @BeforeClass, this sets the mode once, before any inherited test runs.
        useBox(StandInBox.MODE_ALCATEL);
    }

    /** This box tells no name, IMSI, number or IPv6 address: those show "N/A". */
    @Test
    public void seeAboutMyBoxFromTheBox() {
        // Device values are read from the box state, so the screen is compared with what the box
        // holds.
        BoxState.Device device = sBox.state().device;
        AboutMyBoxActivity about = openAboutMyBox();
        String notAvailable = about.getString(R.string.not_available_value);
        assertEquals(notAvailable, text(about, R.id.tv_box_name));
        assertEquals(device.imei, text(about, R.id.tv_imei));
        assertEquals(notAvailable, text(about, R.id.tv_imsi));
        // In this mode the hardware version field must show the firmware version.
        assertEquals(device.firmwareVersion, text(about, R.id.tv_hw_version));
        assertEquals(device.softwareVersion, text(about, R.id.tv_soft_version));
        assertEquals(device.webUiVersion, text(about, R.id.tv_ui_version));
        assertEquals(device.macAddress, text(about, R.id.tv_lan_mac_addr));
        assertEquals(device.wanIp, text(about, R.id.tv_wan_ip_addr));
        assertEquals(notAvailable, text(about, R.id.tv_wan_ipv6_addr));
    }
}
