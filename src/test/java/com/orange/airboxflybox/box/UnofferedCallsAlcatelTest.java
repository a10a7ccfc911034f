package com.orange.airboxflybox.box;

import com.orange.airboxflybox.events.box.RebootErrorEvent;
import com.orange.airboxflybox.events.box.capability.DeviceDoesntSupportWifiExtenderEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;

import standin.StandInBox;

import static org.junit.Assert.assertTrue;

/**
 * The calls no screen starts, on an Alcatel-style box: it has no extender to stop a scan on, and
 * refuses a reboot without the admin login.
 */
public class UnofferedCallsAlcatelTest extends UnofferedCallsJobs {

    @BeforeClass
    public static void alcatelBox() throws IOException {
        useBox(StandInBox.MODE_ALCATEL);
    }

    @Test
    public void stopHotspotScanReportsNoExtender() {
        Box box = readyBox(false);
        mEvents.clear();
        box.stopHotspotScan();
        mEvents.await(DeviceDoesntSupportWifiExtenderEvent.class);
    }

    @Test
    public void rebootWithoutLoginIsRefused() {
        readyBox(false).reboot();
        mEvents.await(RebootErrorEvent.class);
        assertTrue(mBox.sim.pinVerified);
    }
}
