package com.orange.airboxflybox.box;

import com.orange.airboxflybox.BoxTestCase;
import com.orange.airboxflybox.events.box.BoxReadyEvent;
import com.orange.airboxflybox.model.BoxInfo;
import com.orange.airboxflybox.model.Sim;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;

import standin.BoxState;
import standin.StandInBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Job 1 on an Alcatel-style box: the Huawei check fails, the Alcatel one finds the box, and its
 * data is loaded; this box has no files and no extender.
 */
public class AlcatelBoxDetectionTest extends BoxTestCase {

    @BeforeClass
    public static void alcatelBox() throws IOException {
        useBox(StandInBox.MODE_ALCATEL);
    }

    @Test
    public void startFindsTheBoxAndFillsBoxInfoFromIt() {
        // The main looper runs only inside this wait, so waiting here lets the app's start reach
        // the box and fill BoxInfo before it is read.
        mEvents.await(BoxReadyEvent.class);

        BoxState box = sBox.state();
        BoxInfo info = BoxInfo.getInstance();
        assertEquals(box.mainWiFi.ssid, info.getNetwork().getMainWiFi().getSsid());
        assertEquals(box.mainWiFi.key, info.getNetwork().getMainWiFi().getKey());
        assertEquals(box.connection.operatorName, info.getStateAndConnectivity().getNetworkFullName());
        assertEquals(Sim.SIM_STATUS_READY, info.getSim().getSimCardState());
        assertEquals(box.language, info.getCurrentLanguage());
        assertFalse(info.getCapabilities().isFilesSupported());
        assertFalse(info.getCapabilities().isWifiExtenderSupported());
        assertTrue(info.getCapabilities().isWifiGuestSupported());
    }
}
