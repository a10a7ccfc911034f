/*
 * Drives the main screen's Settings tab under Robolectric and checks the box state after each
 * change. Each test logs in through openSettings, taps a tile with tap, fills the MaterialDialog
 * that opens through field, and presses Save. It then waits on an app event from mEvents or on the
 * tab's message before reading sBox's state. Screens the tab starts are built by startNext.
 * Changes that restart the Wi-Fi end in assertApplyingSettings, which expects the login screen and
 * guest mode.
 */
package com.orange.airboxflybox.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.BoxTestCase;
import com.orange.airboxflybox.Phone;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.box.Box;
import com.orange.airboxflybox.events.box.BoxReadyEvent;
import com.orange.airboxflybox.events.box.GeneralInfoSuccessEvent;
import com.orange.airboxflybox.events.box.UpdatePasswordSuccessEvent;
import com.orange.airboxflybox.events.box.apn.ApnProfileListRetrievedEvent;
import com.orange.airboxflybox.events.box.apn.SetActiveApnProfileErrorEvent;
import com.orange.airboxflybox.events.box.apn.SetActiveApnProfileSuccessEvent;
import com.orange.airboxflybox.events.box.network.UpdateGuestWiFiSsidSuccessEvent;
import com.orange.airboxflybox.events.box.network.UpdateMainWiFiSsidSuccessEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.BoxState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 34-37, 40-42, 44 and 45: the Settings tab of the main screen, reached as administrator
 * after a real login, and the screens and dialogs it opens. Subclasses pick the box.
 */
public abstract class SettingsJobs extends BoxTestCase {

    /**
     * The main screen built by openSettings; null until then, and replaced by each call.
     */
    protected MainActivity mActivity;

    @Test
    public void renameTheMainWiFi() {
        BoxState.WiFi wifi = sBox.state().mainWiFi;
        renameWiFi(R.id.ll_settings_wifi, R.id.tv_setting_wifi_ssid, wifi, UpdateMainWiFiSsidSuccessEvent.class);
    }

    @Test
    public void renameTheGuestWiFi() {
        BoxState.WiFi wifi = sBox.state().guestWiFi;
        renameWiFi(R.id.ll_settings_guest_wifi, R.id.tv_setting_wifi_guest_ssid, wifi, UpdateGuestWiFiSsidSuccessEvent.class);
    }

    /**
     * success is the event class for that network, awaited after Save.
     */
    private void renameWiFi(int tileId, int labelId, BoxState.WiFi wifi, Class<?> success) {
        openSettings();
        tap(tileId);
        EditText ssid = field(R.id.edt_ssid);
        assertEquals(wifi.ssid, ssid.getText().toString());
        // Leading and trailing spaces must be trimmed before the name reaches the box: " Renamed
        // box " becomes "Renamed box".
        ssid.setText(" Renamed box ");
        save();

        mEvents.await(success);
        assertEquals("Renamed box", wifi.ssid);
        assertEquals("Renamed box", text(labelId));
        assertApplyingSettings();
    }

    @Test
    public void switchTheMainWiFiToWpa2WithANewKey() {
        BoxState box = sBox.state();
        // authMode is set to 4 before the tab opens; with it the key field is hidden, and turning
        // WPA2 on and saving must leave 3.
        box.mainWiFi.authMode = 4;
        openSettings();
        tap(R.id.tv_setting_wifi_key);
        EditText key = field(R.id.edt_key);
        assertFalse(key.isShown());
        SwitchCompat wpa2 = (SwitchCompat) latestDialog().getCustomView().findViewById(R.id.switch_wpa2);
        wpa2.setChecked(true);
        // Turned off again, no key may be sent.
        wpa2.setChecked(false);
        assertFalse(latestDialog().getActionButton(DialogAction.POSITIVE).isEnabled());
        wpa2.setChecked(true);
        key.setText("new-main-key");
        save();

        awaitMessage(R.string.success_update_wifi_key);
        assertEquals(3, box.mainWiFi.authMode);
        assertEquals("new-main-key", box.mainWiFi.key);
    }

    @Test
    public void changeTheGuestWiFiKey() {
        BoxState box = sBox.state();
        String mainKey = box.mainWiFi.key;
        openSettings();
        tap(R.id.tv_setting_wifi_guest_key);
        EditText key = field(R.id.edt_key);
        // The dialog must start with the guest key the box holds.
        assertEquals(box.guestWiFi.key, key.getText().toString());
        key.setText("new-guest-key");
        save();

        awaitMessage(R.string.success_update_guest_wifi_key);
        assertEquals("new-guest-key", box.guestWiFi.key);
        // The main key must be untouched by the guest change.
        assertEquals(mainKey, box.mainWiFi.key);
    }

    @Test
    public void chooseTheActiveApnProfile() {
        BoxState box = sBox.state();
        ApnActivity apn = openApnProfiles();
        ListView list = apn.findViewById(R.id.apn_list_listview);
        // Rows are compared by position with the box's profile list, and the radio must be checked
        // only where the profile's index equals activeApnProfile.
        for (int i = 0; i < box.apnProfiles.size(); i++) {
            View row = list.getChildAt(i);
            assertEquals(box.apnProfiles.get(i).name, ((TextView) row.findViewById(R.id.apn_profile_name)).getText().toString());
            assertEquals(box.apnProfiles.get(i).index == box.activeApnProfile,
                    ((RadioButton) row.findViewById(R.id.apn_profile_actif)).isChecked());
        }
        // Choosing row 1 must make its profile's index active and close the screen.
        list.performItemClick(list.getChildAt(1), 1, 1);

        mEvents.await(SetActiveApnProfileSuccessEvent.class);
        assertEquals(box.apnProfiles.get(1).index, box.activeApnProfile);
        assertTrue(apn.isFinishing());
    }

    @Test
    public void aProfileTheBoxNoLongerHasIsRefused() {
        BoxState box = sBox.state();
        ApnActivity apn = openApnProfiles();
        // The profile is removed after the list was shown, so row 1 still offers a profile the box
        // no longer has.
        box.apnProfiles.remove(1);
        ListView list = apn.findViewById(R.id.apn_list_listview);
        list.performItemClick(list.getChildAt(1), 1, 1);

        mEvents.await(SetActiveApnProfileErrorEvent.class);
        awaitText(apn, apn.getString(R.string.error_activate_apn_profile));
        assertFalse(apn.isFinishing());
    }

    private ApnActivity openApnProfiles() {
        openSettings();
        tap(R.id.tv_setting_apn);
        ApnActivity apn = startNext(ApnActivity.class);
        mEvents.await(ApnProfileListRetrievedEvent.class);
        ListView list = apn.findViewById(R.id.apn_list_listview);
        // Waits until the list has one child per box profile, because getChildAt is used on each
        // row afterwards.
        Phone.idleUntil(() -> list.getChildCount() == sBox.state().apnProfiles.size());
        return apn;
    }

    @Test
    public void changeTheAdminPassword() {
        openSettings();
        tap(R.id.tv_settings_password);
        field(R.id.edt_current_password).setText(sBox.state().adminPassword);
        field(R.id.edt_new_password).setText("new-pass1");
        awaitAppRequestsAnswered();
        save();

        mEvents.await(UpdatePasswordSuccessEvent.class);
        assertEquals("new-pass1", sBox.state().adminPassword);
        assertApplyingSettings();
    }

    @Test
    public void changeTheSimPin() {
        BoxState.Sim sim = sBox.state().sim;
        openSettings();
        tap(R.id.tv_setting_pin);
        field(R.id.edt_current_pin).setText(sim.pin);
        field(R.id.edt_new_pin).setText("98765");
        save();
        // The keyboard's Done while the change is on its way sends it no second time.
        field(R.id.edt_new_pin).onEditorAction(EditorInfo.IME_ACTION_DONE);

        awaitMessage(R.string.success_update_pin);
        assertEquals("98765", sim.pin);
        // A correct current PIN must leave the tries counter at its maximum.
        assertEquals(BoxState.Sim.MAX_PIN_TRIES, sim.pinTries);
    }

    @Test
    public void changeTheBoxLanguage() {
        openSettings();
        assertEquals(mActivity.getString(R.string.lang_en), text(R.id.tv_current_language));
        // Index 1 of the language list must be French, leaving "fr-fr" in the box.
        chooseLanguage(1);

        awaitMessage(R.string.success_update_language);
        assertEquals("fr-fr", sBox.state().language);
        assertEquals(mActivity.getString(R.string.lang_fr), text(R.id.tv_current_language));
    }

    @Test
    public void aLanguageTheBoxDoesNotOfferIsRefused() {
        // The box no longer offers "es-es"; choosing index 2 must then fail and leave the language
        // at "en-us".
        sBox.state().languages.remove("es-es");
        openSettings();
        chooseLanguage(2);

        // The error shows as the content of the latest dialog, which may have no content view yet,
        // hence the null check.
        Phone.idleUntil(() -> latestDialog().getContentView() != null
                && mActivity.getString(R.string.error_update_language).equals(latestDialog().getContentView().getText().toString()));
        assertEquals("en-us", sBox.state().language);
    }

    private void chooseLanguage(int index) {
        tap(R.id.ll_settings_language);
        ListView languages = latestDialog().getListView();
        // Waits until the dialog's list has a row at that index before clicking it.
        Phone.idleUntil(() -> languages.getChildCount() > index);
        languages.performItemClick(languages.getChildAt(index), index, index);
    }

    /** Opens About my box from the Settings tab and waits for the box's answer. */
    protected AboutMyBoxActivity openAboutMyBox() {
        openSettings();
        tap(R.id.txt_setting_about);
        AboutMyBoxActivity about = startNext(AboutMyBoxActivity.class);
        mEvents.await(GeneralInfoSuccessEvent.class);
        // The screen's main layout must be shown once the box's answer has arrived.
        assertTrue(about.findViewById(R.id.main_layout).isShown());
        return about;
    }

    @Test
    public void changesTheBoxRefusesShowErrors() {
        BoxState box = sBox.state();
        openSettings();
        tap(R.id.ll_settings_wifi);
        // Each change below must be refused: an SSID longer than 32 bytes, non-ASCII keys, a wrong
        // current PIN and a wrong current password.
        field(R.id.edt_ssid).setText("a name longer than thirty-two bytes");
        save();
        awaitMessage(R.string.error_update_wifi_ssid);

        tap(R.id.tv_setting_wifi_key);
        field(R.id.edt_key).setText("clé-non-ascii");
        save();
        awaitMessage(R.string.error_update_wifi_key);

        tap(R.id.tv_setting_wifi_guest_key);
        field(R.id.edt_key).setText("clé-non-ascii");
        save();
        awaitMessage(R.string.error_update_guest_wifi_key);

        tap(R.id.tv_setting_pin);
        field(R.id.edt_current_pin).setText("4321");
        field(R.id.edt_new_pin).setText("5678");
        save();
        awaitMessage(R.string.error_update_pin);
        // The wrong current PIN must cost exactly one try.
        assertEquals(BoxState.Sim.MAX_PIN_TRIES - 1, box.sim.pinTries);

        tap(R.id.tv_settings_password);
        field(R.id.edt_current_password).setText("not-the-password");
        field(R.id.edt_new_password).setText("new-pass1");
        save();
        awaitMessage(R.string.error_update_password);

        // None of the refused changes may reach the box, so these values are still the starting
        // ones.
        assertEquals("StandIn-Box", box.mainWiFi.ssid);
        assertEquals("standin-guest-key", box.guestWiFi.key);
        assertEquals("admin", box.adminPassword);
    }

    // region helpers

    /** Logs in as administrator through Box.login, as the login screen does, then opens the Settings tab. */
    protected void openSettings() {
        logInToTheBox();
        // Admin mode is set straight after the login, and the events are cleared so the waits
        // below only see events from this screen.
        BoxApp.getBox().setMode(Box.MODE_ADMIN);
        mEvents.clear();
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app's first screen brings it to the foreground, where it reads the box again.
        mEvents.await(BoxReadyEvent.class);
        TabLayout tabs = mActivity.findViewById(R.id.tabs);
        // Settings is the last tab.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        View settings = mActivity.findViewById(R.id.ll_settings_main_layout);
        // Waits until the tab is shown and its Wi-Fi tile is clickable.
        Phone.idleUntil(() -> settings != null && settings.isShown() && mActivity.findViewById(R.id.ll_settings_wifi).isClickable());
    }

    /** Taps a control of the Settings tab, as a user can: it must be shown and clickable. */
    protected void tap(int id) {
        View view = mActivity.findViewById(id);
        // The click happens only once the control is shown, clickable and enabled, so a control
        // the user couldn't press is never clicked.
        Phone.idleUntil(() -> view.isShown() && view.isClickable() && view.isEnabled());
        view.performClick();
    }

    protected static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    protected static EditText field(int id) {
        // Fields are looked up in the latest dialog's custom view, so a dialog must be open.
        return (EditText) latestDialog().getCustomView().findViewById(id);
    }

    protected static void save() {
        View save = latestDialog().getActionButton(DialogAction.POSITIVE);
        // Save must be enabled, meaning the input passed the dialog's own checks.
        assertTrue(save.isEnabled());
        save.performClick();
    }

    protected String text(int id) {
        return text(mActivity, id);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits until the Settings tab shows the message (its Snackbar). */
    protected void awaitMessage(int messageId) {
        awaitText(mActivity, mActivity.getString(messageId));
    }


    /** The activity that the main screen started last, created and shown. */
    protected <T extends Activity> T startNext(Class<T> type) {
        // Takes the next intent the main screen started and fails the test if it names another
        // class.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The controller is not kept, so this screen is never paused or destroyed by the test.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** After a change that restarts the box's Wi-Fi, the login screen waits for the box ("applying settings"). */
    protected void assertApplyingSettings() {
        Intent login = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen must get 6 in LOGIN_ACTIVITY_STATE; the default of -1 makes a missing
        // extra fail the check.
        assertEquals(6, login.getIntExtra("LOGIN_ACTIVITY_STATE", -1));
        // The app's box must drop back to guest mode.
        assertEquals(Box.MODE_GUEST, BoxApp.getBox().getMode());
    }

    // endregion
}
