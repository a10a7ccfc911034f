package com.orange.airboxflybox.box;

import com.orange.airboxflybox.events.box.CurrentLanguageSuccessEvent;
import com.orange.airboxflybox.events.box.RebootSuccessEvent;
import com.orange.airboxflybox.events.box.network.StopHotspotScanSuccessEvent;
import com.orange.airboxflybox.events.auth.StartLoginEvent;
import com.orange.airboxflybox.events.box.user.EnableMacFilterSuccessEvent;
import com.orange.airboxflybox.model.Client;
import com.orange.airboxflybox.model.MacFilter;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.util.Collections;

import standin.StandInBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The calls no screen starts, on a Huawei-style box: it also stops a hotspot scan, a reboot
 * without the admin login asks for the login, a white list goes through the Wi-Fi settings, and
 * calls the box refuses for an old session or token go again.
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

    /** The filter call fails, so the white list goes through the Wi-Fi settings, still as a white list. */
    @Test
    public void whiteListIsSetThroughTheWifiSettingsWhenTheFilterCallFails() {
        Box box = readyBox(true);
        mBox.failing.add("wlan/multi-macfilter-settings");
        Client client = new Client();
        client.setMacAddress(mBox.hosts.get(0).mac);
        box.enableMacFilter(MacFilter.FILTER_MODE_WHITE_LIST, Collections.singletonList(client));
        mEvents.await(EnableMacFilterSuccessEvent.class);
        assertEquals(MacFilter.FILTER_MODE_WHITE_LIST, mBox.macFilter.mode);
    }

    /** A box with no session call: a call on an old session goes again with the token call's session. */
    @Test
    public void callOnAnOldSessionGoesAgainWhenOnlyTheTokenCallAnswers() {
        sBox.state().sessionApi = false;
        Box box = readyBox(false);
        mBox.reboot();
        box.retrieveCurrentLanguage();
        assertEquals(mBox.language, mEvents.await(CurrentLanguageSuccessEvent.class).getLanguage());
    }

    /** The box forgets the app's tokens and fails its token call: the call goes again with a token it gave. */
    @Test
    public void callWithAnOldTokenGoesAgainWhenTheTokenCallFails() {
        Box box = readyBox(true);
        mBox.expireTokens();
        mBox.failing.add("webserver/token");
        box.reboot();
        mEvents.await(RebootSuccessEvent.class);
    }
}
