package com.orange.airboxflybox.box;

import com.orange.airboxflybox.events.box.RebootSuccessEvent;
import com.orange.airboxflybox.events.box.network.StopHotspotScanSuccessEvent;
import com.orange.airboxflybox.events.auth.StartLoginEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;

import standin.StandInBox;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The calls no screen starts, on a Huawei-style box: it also stops a hotspot scan, and a reboot
 * without the admin login asks for the login.
 */
public class UnofferedCallsHuaweiTest extends UnofferedCallsJobs {

    @BeforeClass
    public static void huaweiBox() throws IOException {
        useBox(StandInBox.MODE_HUAWEI);
    }

    @Test
    public void stopHotspotScanIsAccepted() {
        readyBox(true).stopHotspotScan();
        mEvents.await(StopHotspotScanSuccessEvent.class);
    }

    @Test
    public void rebootWithoutLoginAsksForTheLogin() {
        readyBox(false).reboot();
        mEvents.await(StartLoginEvent.class);
        assertNull(mEvents.first(RebootSuccessEvent.class));
        assertTrue(mBox.sim.pinVerified);
    }
}
