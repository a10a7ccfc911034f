/*
 * Abstract dashboard tests shared by each box kind, built on MainScreenCase. Each test sets fields
 * of the box state, opens the main screen, acts on a tile, switch or dialog, awaits the box event,
 * and compares the box state and the views. Subclasses implement sessionTraffic and sessionStart,
 * so the traffic tile's value and its since text are checked against the counter and start time
 * that their box kind reports. checked reads a switch, and volume formats a byte count the way the
 * detail dialog shows it.
 */
package com.orange.airboxflybox.ui;

import android.content.Intent;
import android.net.Uri;
import android.util.Pair;
import android.widget.Checkable;

import com.afollestad.materialdialogs.DialogAction;
import com.orange.airboxflybox.Phone;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.events.box.datatraffic.DataTrafficRefreshedEvent;
import com.orange.airboxflybox.events.box.datatraffic.ResetDataTrafficErrorEvent;
import com.orange.airboxflybox.events.box.datatraffic.ResetDataTrafficSuccessEvent;
import com.orange.airboxflybox.events.box.network.ConnectionStateUpdateErrorEvent;
import com.orange.airboxflybox.events.box.network.ConnectionStateUpdatedEvent;
import com.orange.airboxflybox.events.box.network.GuestWiFiStateUpdatedEvent;
import com.orange.airboxflybox.events.box.network.UpdateGuestWiFiStateErrorEvent;
import com.orange.airboxflybox.events.box.roaming.RoamingAutoConnectModeRetrievedEvent;
import com.orange.airboxflybox.events.box.roaming.UpdateRoamingAutoConnectSuccessEvent;
import com.orange.airboxflybox.events.box.stateconnectivity.StateAndConnectivityRefreshedEvent;
import com.orange.airboxflybox.tools.DateTools;
import com.orange.airboxflybox.tools.UiTools;

import org.junit.Test;

import standin.BoxState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 15 to 18 and 20 to 23 (ui-jobs.md section 11) on the dashboard, for each kind of box.
 */
public abstract class DashboardJobs extends MainScreenCase {

    /** The traffic the box reports for the dashboard's tile, in bytes. */
    protected abstract long sessionTraffic(BoxState box);

    /** When the box says that traffic started counting. */
    protected abstract long sessionStart(BoxState box);

    @Test
    public void dashboardShowsTheBoxStatusThenRefreshesIt() {
        BoxState box = sBox.state();
        // A whole number of the unit shown back (minutes on Huawei, hours on Alcatel), so that the
        // "since" text can't change while the test runs.
        long now = System.currentTimeMillis();
        // 30 minutes is 1,800,000 ms; 2 days and 5 hours is 53 hours, or 190,800,000 ms.
        box.traffic.connectedSince = now - 30 * 60 * 1000L;
        box.traffic.clearTime = now - (2 * 24 + 5) * 3600 * 1000L;
        // A full battery sets a known level for the first check; the second round changes it to 50
        // and charging.
        box.connection.batteryPercent = 100;
        openMainScreen(true);
        assertStatus(box);
        assertEquals(box.mainWiFi.ssid, text(R.id.txt_wifi_ssid));
        assertEquals(box.guestWiFi.ssid, text(R.id.txt_guest_wifi_ssid));

        // Every field assertStatus reads is changed, so a refresh that left any view stale fails
        // the second check; networkType 1 selects the 3G string.
        box.connection.operatorName = "Roaming Partner";
        box.connection.networkType = 1;
        box.connection.signalBars = 2;
        box.connection.roaming = true;
        box.connection.roamingAutoConnect = true;
        box.connection.batteryPercent = 50;
        box.connection.charging = true;
        // Each subclass's sum sees 5,000,000 more bytes: sessionDownload counts for one box kind
        // and roamMonthDownload for the other.
        box.traffic.sessionDownload += 5000000;
        box.traffic.roamMonthDownload += 5000000;
        // Events from opening the screen are dropped so the awaits below can only match the
        // refresh's.
        mEvents.clear();
        dashboard().onRefresh();
        mEvents.await(StateAndConnectivityRefreshedEvent.class);
        mEvents.await(DataTrafficRefreshedEvent.class);
        mEvents.await(RoamingAutoConnectModeRetrievedEvent.class);
        assertStatus(box);
    }

    private void assertStatus(BoxState box) {
        assertEquals(string(R.string.connected), text(R.id.txt_connection_status));
        assertEquals(string(R.string.connection_detail, box.connection.operatorName), text(R.id.txt_connection_detail));
        // networkType indexes this array: 0 EDGE, 1 3G, 2 4G; any other value throws
        // ArrayIndexOutOfBoundsException.
        int[] types = {R.string.network_type_edge, R.string.network_type_3g, R.string.network_type_4g};
        assertEquals(string(types[box.connection.networkType]), text(R.id.txt_network_type));
        assertEquals(string(R.string.cellular_signal_strength, box.connection.signalBars),
                view(R.id.img_cellular_signal).getContentDescription());
        assertEquals(box.connection.roaming, view(R.id.badge_roaming).isShown());
        assertEquals(string(R.string.battery_level, box.connection.batteryPercent), text(R.id.txt_battery_level));
        assertEquals(box.connection.charging, view(R.id.ic_battery_charging).isShown());
        assertEquals(UiTools.formatDataUnit(sessionTraffic(box)).first, text(R.id.txt_data_traffic_value));
        // The elapsed time is taken when the assertion runs; the whole-unit start times set above
        // keep the text from changing meanwhile.
        assertEquals(DateTools.formatDateSince(mActivity, System.currentTimeMillis() - sessionStart(box)),
                text(R.id.txt_data_traffic_since_value));
        assertTrue(checked(R.id.switch_connection));
        // The roaming switch may update after the other views, so the main looper is idled until
        // it matches the state.
        Phone.idleUntil(() -> checked(R.id.switch_roaming) == box.connection.roamingAutoConnect);
    }

    @Test
    public void mobileDataTurnsOffThenOn() {
        BoxState box = sBox.state();
        openMainScreen(true);
        // The first tap turns data off, and the status reads disconnecting until the box reports
        // again.
        click(R.id.ll_connection_tile);
        mEvents.await(ConnectionStateUpdatedEvent.class);
        assertFalse(box.connection.dataEnabled);
        assertFalse(checked(R.id.switch_connection));
        assertEquals(string(R.string.disconnecting), text(R.id.txt_connection_status));

        // Cleared so the second await cannot match the event from the first tap.
        mEvents.clear();
        click(R.id.ll_connection_tile);
        mEvents.await(ConnectionStateUpdatedEvent.class);
        assertTrue(box.connection.dataEnabled);
        assertTrue(checked(R.id.switch_connection));
        assertEquals(string(R.string.connecting), text(R.id.txt_connection_status));
    }

    @Test
    public void failedSwitchesAndResetAreShownAndSetBack() {
        openMainScreen(true);
        // With the box stopped, every call fails; the connection switch must be set back to
        // checked after its error.
        sBox.stop();
        // the phone sees its open connections to the box close
        settle();
        click(R.id.ll_connection_tile);
        mEvents.await(ConnectionStateUpdateErrorEvent.class);
        assertTrue(checked(R.id.switch_connection));

        // A failed reset shows a snackbar with a retry action; retrying sends the reset again,
        // which fails again.
        click(R.id.btn_data_traffic_reset);
        mEvents.await(ResetDataTrafficErrorEvent.class);
        assertEquals(string(R.string.reset_data_traffic_error), snackbar());
        assertEquals(string(R.string.retry), text(R.id.snackbar_action));
        mEvents.clear();
        click(R.id.snackbar_action);
        mEvents.await(ResetDataTrafficErrorEvent.class);

        // Confirming guest Wi-Fi fails as well; its switch stays off and a snackbar reports the
        // error.
        click(R.id.block_guest_wifi);
        press(DialogAction.POSITIVE);
        mEvents.await(UpdateGuestWiFiStateErrorEvent.class);
        assertFalse(checked(R.id.switch_guest_wifi));
        assertEquals(string(R.string.could_not_update_guest_wifi_state), snackbar());
    }

    @Test
    public void roamingAutoConnectTurnsOnAfterConfirming() {
        BoxState box = sBox.state();
        openMainScreen(true);
        // The initial mode retrieval is awaited first, so the click acts on the loaded switch
        // state.
        mEvents.await(RoamingAutoConnectModeRetrievedEvent.class);
        click(R.id.block_roaming);
        assertEquals(string(R.string.warning_switch_roaming_on), dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        mEvents.await(UpdateRoamingAutoConnectSuccessEvent.class);
        assertTrue(box.connection.roamingAutoConnect);
        assertTrue(checked(R.id.switch_roaming));
    }

    @Test
    public void guestWiFiTurnsOnThenTheSettingsApply() {
        BoxState box = sBox.state();
        openMainScreen(true);
        click(R.id.block_guest_wifi);
        assertEquals(string(R.string.warning_switch_wifi_guest), dialog().getContentView().getText().toString());
        press(DialogAction.POSITIVE);
        mEvents.await(GuestWiFiStateUpdatedEvent.class);
        assertTrue(box.guestWiFi.enabled);
        assertTrue(checked(R.id.switch_guest_wifi));
        assertApplyingSettings();
    }

    /** The login screen waits while the box applies the settings. */
    protected void assertApplyingSettings() {
        // The next started activity must be LoginActivity in STATE_APPLYING_SETTINGS; a missing
        // extra reads as -1 and fails.
        Intent login = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginActivity.STATE_APPLYING_SETTINGS, login.getIntExtra(LoginActivity.LOGIN_ACTIVITY_STATE_KEY, -1));
    }

    @Test
    public void trafficDetailsShowTheMonthFromTheBox() {
        BoxState.Traffic traffic = sBox.state().traffic;
        // Non-zero roaming values make the international rows differ from the national ones, so a
        // swapped row would fail.
        traffic.roamMonthDownload = 7000000;
        traffic.roamMonthUpload = 3000;
        openMainScreen(true);
        click(R.id.btn_data_traffic_more_details);
        assertEquals(volume(traffic.monthDownload), dialogText(R.id.txt_national_download));
        assertEquals(volume(traffic.monthUpload), dialogText(R.id.txt_national_upload));
        assertEquals(volume(traffic.monthDownload + traffic.monthUpload), dialogText(R.id.txt_national_total));
        assertEquals(volume(traffic.roamMonthDownload), dialogText(R.id.txt_international_download));
        assertEquals(volume(traffic.roamMonthUpload), dialogText(R.id.txt_international_upload));
        assertEquals(volume(traffic.roamMonthDownload + traffic.roamMonthUpload), dialogText(R.id.txt_international_total));
    }

    @Test
    public void trafficCounterResets() {
        BoxState box = sBox.state();
        openMainScreen(true);
        click(R.id.btn_data_traffic_reset);
        mEvents.await(ResetDataTrafficSuccessEvent.class);
        // After the reset, the subclass's counter sum must be 0.
        assertEquals(0, sessionTraffic(box));
        // The value view may be hidden while the reset is applied, so the looper is idled until it
        // shows.
        Phone.idleUntil(() -> view(R.id.txt_data_traffic_value).isShown());
        assertEquals(UiTools.formatDataUnit(0).first, text(R.id.txt_data_traffic_value));
    }

    @Test
    public void wiFiKeyShowsAndSharesAndOpenNetworksHaveNone() {
        BoxState box = sBox.state();
        // Auth mode 0 with an empty key makes the guest network open: the open label shows and its
        // key button is hidden.
        box.guestWiFi.authMode = 0;
        box.guestWiFi.key = "";
        openMainScreen(true);
        assertTrue(view(R.id.txt_guest_wifi_open).isShown());
        assertFalse(view(R.id.btn_guest_wifi_display_key).isShown());

        click(R.id.btn_wifi_display_key);
        assertEquals(string(R.string.wifi_key_for, box.mainWiFi.ssid), dialog().getTitleView().getText().toString());
        assertEquals(box.mainWiFi.key, dialogText(R.id.txt_wifi_key));
        assertEquals(string(R.string.auth_mode_wpa2), dialogText(R.id.txt_wifi_security));
        // The neutral button shares the key through a chooser whose ACTION_SEND body holds the
        // SSID and key.
        press(DialogAction.NEUTRAL);
        Intent send = shadowOf(mActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(string(R.string.share_wifi_key_body, box.mainWiFi.ssid, box.mainWiFi.key),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void portalTileOpensTheOperatorPortal() {
        openMainScreen(true);
        click(R.id.block_portal_link);
        Intent browse = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // Comparing parsed Uris checks the portal link exactly as the string resource gives it.
        assertEquals(Uri.parse(string(R.string.portal_link)), browse.getData());
    }

    protected boolean checked(int id) {
        return ((Checkable) view(id)).isChecked();
    }


    private static String volume(long bytes) {
        Pair<String, String> value = UiTools.formatDataUnit(bytes);
        // Value and unit from formatDataUnit are joined with one space, the form the detail
        // dialog's rows are compared against.
        return value.first + " " + value.second;
    }
}
