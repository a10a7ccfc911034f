package com.orange.airboxflybox.box;

import com.orange.airboxflybox.BoxTestCase;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.BoxReadyEvent;
import com.orange.airboxflybox.events.box.GeneralInfoSuccessEvent;
import com.orange.airboxflybox.events.provider.NoBoxProviderFoundEvent;
import com.orange.airboxflybox.model.BoxInfo;
import com.orange.airboxflybox.model.Sim;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;

import standin.BoxState;
import standin.StandInBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 1 on a Huawei-style box: the app's start finds the box and loads its data, and finds it again
 * after a check lost it.
 */
public class HuaweiBoxDetectionTest extends BoxTestCase {

    @BeforeClass
    public static void huaweiBox() throws IOException {
        useBox(StandInBox.MODE_HUAWEI);
    }

    @Test
    public void startFindsTheBoxAndFillsBoxInfoFromIt() {
        mEvents.await(BoxReadyEvent.class);

        BoxState box = sBox.state();
        BoxInfo info = BoxInfo.getInstance();
        assertEquals(box.mainWiFi.ssid, info.getNetwork().getMainWiFi().getSsid());
        assertEquals(box.guestWiFi.ssid, info.getNetwork().getGuestWiFi().getSsid());
        assertEquals(box.connection.operatorName, info.getStateAndConnectivity().getNetworkFullName());
        assertEquals(Sim.SIM_STATUS_READY, info.getSim().getSimCardState());
        assertEquals(box.language, info.getCurrentLanguage());
        assertTrue(info.getCapabilities().isWifiGuestSupported());
        assertTrue(info.getCapabilities().isFilesSupported());
        assertTrue(info.getSdCard().isSdCardInserted());
    }

    /** A check on the app's return loses the box; the next call waits for it and finds it again. */
    @Test
    public void boxLostOnACheckIsFoundAgainForTheNextCall() {
        mEvents.await(BoxReadyEvent.class);
        sBox.state().failing.add("device/api-version");
        BoxApp.getInstance().reinitBox();
        mEvents.await(NoBoxProviderFoundEvent.class);

        sBox.state().failing.clear();
        BoxApp.getBox().retrieveGeneralInfo();
        assertEquals(sBox.state().device.imei, mEvents.await(GeneralInfoSuccessEvent.class).getGeneralInfo().getImei());
    }
}
