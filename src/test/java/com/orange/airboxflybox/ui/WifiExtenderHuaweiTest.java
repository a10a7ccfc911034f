package com.orange.airboxflybox.ui;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.BoxTestCase;
import com.orange.airboxflybox.Phone;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.events.box.network.ConnectionStateUpdatedEvent;
import com.orange.airboxflybox.events.box.network.ExtenderConnectionEvent;
import com.orange.airboxflybox.events.box.network.ExtenderStateUpdateErrorEvent;
import com.orange.airboxflybox.events.box.network.StartHotspotScanSuccessEvent;
import com.orange.airboxflybox.model.BoxInfo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BoxState;
import standin.StandInBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 38 and 39 on a Huawei-style box: the extender screen switches repeater mode, lists the
 * hotspots around the box and joins one with its password. The dialog checks the connection
 * every 10 s on a java.util.Timer, so each connection test waits that long in real time.
 */
public class WifiExtenderHuaweiTest extends BoxTestCase {

    private static final String CAFE = "Cafe-Hotspot";

    /**
     * Set by openCafeDialog; the dialog tests need it after the dialog opens, to read strings and
     * to check whether the screen finishes.
     */
    private WifiExtenderActivity mActivity;

    @BeforeClass
    public static void huaweiBox() throws IOException {
        useBox(StandInBox.MODE_HUAWEI);
    }

    @Test
    public void switchTurnsRepeaterModeOnAndListsHotspotsThenOff() {
        WifiExtenderActivity activity = openAsAdmin();
        TextView label = activity.findViewById(R.id.tv_activation_label);
        View switchView = activity.findViewById(R.id.wifi_extender_switch);
        assertEquals(activity.getString(R.string.wifi_extender_disabled), label.getText().toString());
        assertTrue(activity.findViewById(R.id.tv_warning).isShown());

        // Turning the switch on starts a hotspot scan and updates the connection state; both
        // events must arrive before the list is read.
        switchView.performClick();
        mEvents.await(StartHotspotScanSuccessEvent.class);
        mEvents.await(ConnectionStateUpdatedEvent.class);
        assertEquals(Arrays.asList(CAFE, "Open-Hotspot"), awaitScanList(activity));
        assertTrue(switchView.isEnabled());
        assertTrue(sBox.state().extender.enabled);
        // With repeater mode on, the box's mobile data is expected to be off.
        assertFalse(sBox.state().connection.dataEnabled);
        assertEquals(activity.getString(R.string.wifi_extender_enabled), label.getText().toString());

        switchView.performClick();
        // The second click turns repeater mode off; the test waits for the switch to be enabled
        // again before reading the box.
        Phone.idleUntil(switchView::isEnabled);
        assertFalse(sBox.state().extender.enabled);
        assertEquals(activity.getString(R.string.wifi_extender_disabled), label.getText().toString());
        assertFalse(activity.findViewById(R.id.lv_wifi_scan_results).isShown());
    }

    /** The box refuses repeater mode, its guest Wi-Fi switched on since the screen opened. */
    @Test
    public void refusedSwitchGoesBackOffWithNoOtherRequest() {
        WifiExtenderActivity activity = openAsAdmin();
        CompoundButton switchView = activity.findViewById(R.id.wifi_extender_switch);
        // Guest Wi-Fi goes on only after the screen has opened, so the switch is still enabled and
        // the refusal comes from the box.
        sBox.state().guestWiFi.enabled = true;

        switchView.performClick();
        mEvents.await(ExtenderStateUpdateErrorEvent.class);
        assertTrue(switchView.isEnabled());
        // After the error, the switch is enabled again and unchecked, and the label reads
        // disabled.
        assertFalse(switchView.isChecked());
        assertEquals(activity.getString(R.string.wifi_extender_disabled),
                ((TextView) activity.findViewById(R.id.tv_activation_label)).getText().toString());
    }

    @Test
    public void switchIsDisabledWhileGuestWifiIsOn() {
        // Here guest Wi-Fi is on before the screen opens, so the screen itself disables the
        // switch, explains why and hides the warning.
        sBox.state().guestWiFi.enabled = true;
        WifiExtenderActivity activity = openAsAdmin();

        assertFalse(activity.findViewById(R.id.wifi_extender_switch).isEnabled());
        assertEquals(activity.getString(R.string.disable_wifi_guest_to_enable_wifi_extender),
                ((TextView) activity.findViewById(R.id.tv_explanation)).getText().toString());
        assertFalse(activity.findViewById(R.id.tv_warning).isShown());
    }

    @Test
    public void failedScanShowsTheErrorViewAndRetryScansAgain() {
        BoxState.Extender extender = sBox.state().extender;
        extender.enabled = true;
        // Repeater mode on at opening makes the screen scan at once, and scanFails makes that scan
        // fail, so the error view shows instead of the empty view.
        extender.scanFails = true;
        WifiExtenderActivity activity = openAsAdmin();
        View error = activity.findViewById(R.id.ll_wifi_scan_error);
        Phone.idleUntil(error::isShown);
        assertFalse(activity.findViewById(R.id.ll_wifi_scan_empty).isShown());

        // Clearing scanFails before Retry lets the second scan succeed, and the list then holds
        // the same two hotspots.
        extender.scanFails = false;
        activity.findViewById(R.id.btn_retry).performClick();
        assertEquals(Arrays.asList(CAFE, "Open-Hotspot"), awaitScanList(activity));
        assertFalse(error.isShown());
    }

    @Test
    public void rightPasswordJoinsTheHotspotAndClosesTheScreen() {
        MaterialDialog dialog = openCafeDialog();

        connect(dialog, "cafe-password");
        // A right password makes the screen finish, and the test waits until it does.
        Phone.idleUntil(mActivity::isFinishing);

        assertEquals(CAFE, sBox.state().extender.connectedSsid);
        // The app's own model records the joined hotspot, not only the box.
        assertEquals(CAFE, BoxInfo.getInstance().getNetwork().getExtender().getSsid());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void blankPasswordKeepsConnectDisabledAndWrongOneEndsInTheConnectionError() {
        MaterialDialog dialog = openCafeDialog();
        EditText password = dialog.getCustomView().findViewById(R.id.edt_extender_wifi_password);
        View connect = dialog.getActionButton(DialogAction.POSITIVE);
        // Connect starts disabled, and whitespace alone does not enable it.
        assertFalse(connect.isEnabled());
        password.setText("   ");
        assertFalse(connect.isEnabled());
        // Done on the keyboard with a blank password leaves the dialog's field on screen.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(password.isShown());

        connect(dialog, "wrong-password");
        // The error text names the hotspot, passed in as the format argument CAFE.
        awaitMessage(dialog, mActivity.getString(R.string.wifi_extender_connection_error, CAFE));

        assertNull(sBox.state().extender.connectedSsid);
        // Two seconds after the error the dialog closes itself, while the screen stays open for
        // another try.
        Phone.passTime(2000);
        assertFalse(dialog.isShowing());
        assertFalse(mActivity.isFinishing());
    }

    @Test
    public void failedStatusCheckEndsInTheConnectError() {
        MaterialDialog dialog = openCafeDialog();
        connect(dialog, "cafe-password");
        // Stopping the box only after the connect request has gone out leaves the status checks
        // unanswered.
        mEvents.await(ExtenderConnectionEvent.class);
        // The box restarts its Wi-Fi to join the hotspot and answers no status check.
        sBox.stop();

        // The unanswered checks end in the generic connect error, a different string from the
        // wrong password's message, which names the hotspot.
        awaitMessage(dialog, mActivity.getString(R.string.error_extender_connect));
        Phone.passTime(2000);
        assertFalse(dialog.isShowing());
    }

    /**
     * Opens the screen with repeater mode on, and taps the first hotspot's row.
     */
    private MaterialDialog openCafeDialog() {
        // Repeater mode must be on before the screen opens so that the scan list appears.
        sBox.state().extender.enabled = true;
        mActivity = openAsAdmin();
        return openPasswordDialog(mActivity, CAFE);
    }

    private WifiExtenderActivity openAsAdmin() {
        // Logs in to the box first, then builds the screen through its full lifecycle with
        // setup().
        logInToTheBox();
        return Robolectric.buildActivity(WifiExtenderActivity.class).setup().get();
    }

    /**
     * Waits for the scan list and returns the SSIDs that its rows show.
     */
    private static List<String> awaitScanList(WifiExtenderActivity activity) {
        ListView list = activity.findViewById(R.id.lv_wifi_scan_results);
        // Waits for a shown, non-empty list, then builds each row view afresh with getView and
        // reads its SSID text, so the result follows the adapter's order.
        Phone.idleUntil(() -> list.isShown() && list.getAdapter().getCount() > 0);
        List<String> ssids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            ssids.add(((TextView) row.findViewById(R.id.wifi_scan_ssid)).getText().toString());
        }
        return ssids;
    }

    private static void connect(MaterialDialog dialog, String password) {
        ((EditText) dialog.getCustomView().findViewById(R.id.edt_extender_wifi_password)).setText(password);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static void awaitMessage(MaterialDialog dialog, String expected) {
        TextView message = dialog.getCustomView().findViewById(R.id.tv_message);
        // The second supplier gives the message's current text as it stands while waiting.
        Phone.idleUntil(() -> expected.equals(message.getText().toString()), () -> "" + message.getText());
    }

    private static MaterialDialog openPasswordDialog(WifiExtenderActivity activity, String ssid) {
        ListView list = activity.findViewById(R.id.lv_wifi_scan_results);
        // Finds the hotspot's position by its SSID in the scanned list, then clicks that row,
        // passing the position as its id as well.
        int position = awaitScanList(activity).indexOf(ssid);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The password dialog is the latest dialog shown.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }
}
