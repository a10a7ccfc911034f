/*
 * Concrete DashboardJobs for the box mode that huaweiBox selects: the traffic tile is checked
 * against session download plus upload, counted from connectedSince. It adds tests for the Wi-Fi
 * extender tile and for the rule that the extender excludes both guest Wi-Fi and mobile data
 * switches.
 */
package com.orange.airboxflybox.ui;

import com.afollestad.materialdialogs.DialogAction;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.events.box.BoxInfoRetrieveErrorEvent;
import com.orange.airboxflybox.events.box.network.ExtenderStateUpdatedEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;

import standin.BoxState;
import standin.StandInBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The dashboard's jobs on a Huawei-style box, which alone has the Wi-Fi extender (job 19).
 */
public class DashboardHuaweiTest extends DashboardJobs {

    @BeforeClass
    public static void huaweiBox() throws IOException {
        useBox(StandInBox.MODE_HUAWEI);
    }

    @Override
    protected long sessionTraffic(BoxState box) {
        // Only the session counters count here; the month and roaming counters are left out.
        return box.traffic.sessionDownload + box.traffic.sessionUpload;
    }

    @Override
    protected long sessionStart(BoxState box) {
        return box.traffic.connectedSince;
    }

    /** Job 15 on a box without the extender: the refresh finds none, and the box data stay good. */
    @Test
    public void refreshOnABoxWithoutExtenderFailsNothing() {
        // Making the handover-setting request fail makes the box look as if it has no extender,
        // and opening the screen must then raise no BoxInfoRetrieveErrorEvent.
        sBox.state().failing.add("wlan/handover-setting");
        openMainScreen(false);
        assertNull(mEvents.first(BoxInfoRetrieveErrorEvent.class));
    }

    @Test
    public void extenderTurnsOnFromItsTileThenTheSettingsApply() {
        BoxState box = sBox.state();
        openMainScreen(true);
        // The tile first asks for confirmation with the extender warning; confirming turns the
        // extender on, checks its switch and leads to the login screen that waits for the
        // settings.
        click(R.id.block_wifi_extender);
        assertEquals(string(R.string.warning_switch_wifi_extender), dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        mEvents.await(ExtenderStateUpdatedEvent.class);
        assertTrue(box.extender.enabled);
        assertTrue(checked(R.id.switch_wifi_extender));
        assertApplyingSettings();
    }

    @Test
    public void whileTheExtenderIsOnGuestWiFiAndMobileDataAreRefused() {
        BoxState box = sBox.state();
        // Data is off so that the connection tap would try to turn it on; with the extender on,
        // both taps show an error dialog and neither flag changes.
        box.extender.enabled = true;
        box.connection.dataEnabled = false;
        openMainScreen(true);
        click(R.id.block_guest_wifi);
        assertEquals(string(R.string.error_switch_wifi_guest), dialog().getContentView().getText().toString());
        click(R.id.ll_connection_tile);
        assertEquals(string(R.string.error_switch_mobile_connection), dialog().getContentView().getText().toString());
        assertFalse(box.guestWiFi.enabled || box.connection.dataEnabled);
    }

    @Test
    public void whileGuestWiFiIsOnTheExtenderIsRefused() {
        BoxState box = sBox.state();
        // The reverse rule: with guest Wi-Fi on, the extender tap shows an error and the extender
        // stays off.
        box.guestWiFi.enabled = true;
        openMainScreen(true);
        click(R.id.block_wifi_extender);
        assertEquals(string(R.string.error_switch_wifi_extender), dialog().getContentView().getText().toString());
        assertFalse(box.extender.enabled);
    }
}
