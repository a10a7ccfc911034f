/*
 * Runs SettingsJobs's tests with the box in MODE_HUAWEI and adds tests for SD card sharing and for
 * the dialogs' input checks. The sharing tests change the box's sdCard state, tap the files-access
 * tile, then wait on SdCardUpdatedEvent or the tab's error message. The input test opens the
 * Wi-Fi, key, PIN and password dialogs and presses Done through pressDone, which reads the field's
 * error and checks that the dialog stays open.
 */
package com.orange.airboxflybox.ui;

import android.support.v7.widget.SwitchCompat;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.orange.airboxflybox.Phone;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.events.box.sdcard.SdCardUpdatedEvent;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;

import standin.BoxState;
import standin.StandInBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The settings jobs on a Huawei-style box, with SD card sharing (job 43), which only it offers,
 * and the dialogs' own input checks, which come before any box.
 */
public class SettingsHuaweiTest extends SettingsJobs {

    @BeforeClass
    public static void huaweiBox() throws IOException {
        useBox(StandInBox.MODE_HUAWEI);
    }

    @Test
    public void seeAboutMyBoxFromTheBox() {
        // Every field here is filled from the box's device state, with hardwareVersion in the
        // version field.
        BoxState.Device device = sBox.state().device;
        AboutMyBoxActivity about = openAboutMyBox();
        assertEquals(device.name, text(about, R.id.tv_box_name));
        assertEquals(device.imei, text(about, R.id.tv_imei));
        assertEquals(device.imsi, text(about, R.id.tv_imsi));
        assertEquals(device.msisdn, text(about, R.id.tv_sim_phone_num));
        assertEquals(device.hardwareVersion, text(about, R.id.tv_hw_version));
        assertEquals(device.softwareVersion, text(about, R.id.tv_soft_version));
        assertEquals(device.webUiVersion, text(about, R.id.tv_ui_version));
        assertEquals(device.macAddress, text(about, R.id.tv_lan_mac_addr));
        assertEquals(device.wanIp, text(about, R.id.tv_wan_ip_addr));
        assertEquals(device.wanIpv6, text(about, R.id.tv_wan_ipv6_addr));
    }

    @Test
    public void turnSdCardSharingOff() {
        BoxState.SdCard card = sBox.state().sdCard;
        openSettings();
        SwitchCompat sharing = mActivity.findViewById(R.id.sw_files_access);
        // Sharing must start on in this box's state.
        assertTrue(sharing.isChecked());
        tap(R.id.ll_settings_files_access);
        // The switch is disabled while the request is on its way and must be enabled again once
        // SdCardUpdatedEvent arrives.
        assertFalse(sharing.isEnabled());

        mEvents.await(SdCardUpdatedEvent.class);
        assertTrue(sharing.isEnabled());
        assertFalse(card.shareEnabled);
        // Turning sharing off must leave the share path at "/".
        assertEquals("/", card.sharePath);
        assertFalse(sharing.isChecked());
    }

    @Test
    public void sharingTheBoxRefusesShowsTheBoxState() {
        BoxState.SdCard card = sBox.state().sdCard;
        // Sharing starts off, so the tap asks to turn it on.
        card.shareEnabled = false;
        openSettings();
        SwitchCompat sharing = mActivity.findViewById(R.id.sw_files_access);
        // The card is removed after the tab has loaded, so the tile is still offered but the
        // request fails.
        card.present = false;
        tap(R.id.ll_settings_files_access);

        awaitMessage(R.string.error_file_sharing_mode);
        assertFalse(card.shareEnabled);
        assertFalse(sharing.isChecked());
    }

    @Test
    public void badInputNeverReachesTheBox() {
        BoxState box = sBox.state();
        openSettings();
        tap(R.id.ll_settings_wifi);
        // An SSID made only of spaces must count as empty.
        pressDone(R.id.edt_ssid, "   ", R.string.error_ssid_empty);
        latestDialog().dismiss();

        tap(R.id.tv_setting_wifi_key);
        EditText key = field(R.id.edt_key);
        // Seven characters must leave Save disabled, while 64 "k" characters must be refused by
        // the format check on Done.
        key.setText("7-chars");
        assertFalse(latestDialog().getActionButton(DialogAction.POSITIVE).isEnabled());
        pressDone(R.id.edt_key, "k".repeat(64), R.string.error_wifi_key_format);
        latestDialog().dismiss();

        tap(R.id.tv_setting_pin);
        // The current PIN is right, so the errors below come from the new PIN alone: "123" for its
        // format, and the current PIN for being unchanged.
        field(R.id.edt_current_pin).setText(box.sim.pin);
        pressDone(R.id.edt_new_pin, "123", R.string.error_pin_format);
        pressDone(R.id.edt_new_pin, box.sim.pin, R.string.error_same_pin);
        latestDialog().dismiss();

        tap(R.id.tv_settings_password);
        // The current password is right, so the errors come from the new one: "a&b" for its
        // format, and the same password for being unchanged.
        field(R.id.edt_current_password).setText(box.adminPassword);
        pressDone(R.id.edt_new_password, "a&b", R.string.error_password_format);
        pressDone(R.id.edt_new_password, box.adminPassword, R.string.error_same_password);
    }

    /**
     * Types the text into a dialog field and presses the keyboard's Done: the field shows the
     * error and the dialog stays open, as it closes only once it has sent the change.
     */
    private void pressDone(int fieldId, String text, int errorId) {
        EditText field = field(fieldId);
        field.setText(text);
        // Calling onEditorAction with IME_ACTION_DONE acts as the keyboard's Done key.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // String.valueOf turns a missing error into "null", so the comparison fails instead of
        // throwing.
        assertEquals(mActivity.getString(errorId), String.valueOf(field.getError()));
        assertTrue(latestDialog().isShowing());
    }
}
