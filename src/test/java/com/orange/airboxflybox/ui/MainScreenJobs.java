/*
 * Holds the main-screen tests that each box kind runs. The shown subclasses pick their box in a
 * BeforeClass method and report through filesTab whether a Files tab exists. Every test calls
 * openMainScreen first, as admin or as guest, then drives views by id and uses Phone.idleUntil to
 * wait until the screen matches the box state. The SIM tests set the box's SIM fields before
 * opening, so the first refresh sees a locked SIM. unlockWithPuk is shared with subclass tests
 * that reach the PUK dialog by other routes. badge and attempts build the strings that the checks
 * compare.
 */
package com.orange.airboxflybox.ui;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.orange.airboxflybox.Phone;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.events.box.sim.UnlockPinSuccessEvent;
import com.orange.airboxflybox.events.box.sim.UnlockPukSuccessEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BoxState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 8, 9, 10, 13 and 14 (ui-jobs.md section 11) on the main screen, for each kind of box.
 */
public abstract class MainScreenJobs extends MainScreenCase {

    /** Whether the box has an SD card to share, which gives the Files tab. */
    protected abstract boolean filesTab();

    @Test
    public void tabsSwitchAndBackGoesToThePreviousTab() {
        openMainScreen(true);
        TabLayout tabs = (TabLayout) view(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // Files goes in at index 1 when filesTab is true, giving Dashboard, Files, Settings;
        // otherwise Dashboard, Settings.
        List<String> expected = new ArrayList<>(Arrays.asList(string(R.string.tab_title_dashboard),
                string(R.string.tab_title_settings)));
        if (filesTab()) {
            expected.add(1, string(R.string.tab_title_files));
        }
        assertEquals(expected, titles);

        // Settings is the last tab, so its index is the size minus one: 2 with Files, 1 without.
        int settings = titles.size() - 1;
        ((View) tabs.getTabAt(settings).view).performClick();
        ViewPager pager = (ViewPager) view(R.id.viewPager);
        assertEquals(settings, pager.getCurrentItem());
        // Waits for the settings tab to show the box's Wi-Fi name before going back.
        Phone.idleUntil(() -> sBox.state().mainWiFi.ssid.equals(text(R.id.tv_setting_wifi_ssid)));

        // Back from the last tab is expected to select the one before it, in both the pager and
        // the tab strip, rather than leave the screen.
        mActivity.onBackPressed();
        assertEquals(settings - 1, pager.getCurrentItem());
        assertEquals(settings - 1, tabs.getSelectedTabPosition());
    }

    @Test
    public void menuOpensMessagesAndDevicesWithTheirBadges() {
        openMainScreen(true);
        BoxState box = sBox.state();
        // The messages badge should show the unread count for box 1 and the users badge the box's
        // host count, both as strings, the way badge returns them.
        String unread = String.valueOf(box.unreadCount(1));
        String devices = String.valueOf(box.hosts.size());
        // On timeout, the second supplier reports both badges as they were.
        Phone.idleUntil(() -> unread.equals(badge(R.id.action_messages)) && devices.equals(badge(R.id.action_users)),
                () -> badge(R.id.action_messages) + " " + badge(R.id.action_users));

        ShadowActivity screen = shadowOf(mActivity);
        click(R.id.action_messages);
        assertEquals(MessagesActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
        click(R.id.action_users);
        assertEquals(UsersActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void asGuestMessagesAndDevicesAskForTheLoginFirst() {
        // As guest, each toolbar action starts LoginActivity for a result: messages with request
        // code 1, users with ACTIVITY_TO_START set to 2.
        openMainScreen(false);
        ShadowActivity screen = shadowOf(mActivity);
        click(R.id.action_messages);
        ShadowActivity.IntentForResult login = screen.getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1, login.requestCode);
        click(R.id.action_users);
        assertEquals(2, screen.getNextStartedActivityForResult().intent.getIntExtra("ACTIVITY_TO_START", -1));
    }

    @Test
    public void simUnlocksWithItsPin() {
        BoxState.Sim sim = sBox.state().sim;
        sim.pinVerified = false;
        openMainScreen(true);
        // The locked badge and the sim_locked Snackbar show before any tap, and the dialog opens
        // with all MAX_PIN_TRIES left.
        assertTrue(view(R.id.badge_sim_locked).isShown());
        assertEquals(string(R.string.sim_locked), snackbar());
        click(R.id.snackbar_action);
        assertEquals(attempts(BoxState.Sim.MAX_PIN_TRIES), dialogText(R.id.txt_pin_code_remaining_attempts));

        EditText pin = (EditText) dialog().getCustomView().findViewById(R.id.edt_pin_code);
        View ok = dialog().getActionButton(DialogAction.POSITIVE);
        // Too short, too long and non-digit PINs each leave OK disabled. Each string is the
        // assert's message, so a failure names the input that enabled OK.
        for (String wrongFormat : new String[] {"123", "123456789", "12a4"}) {
            pin.setText(wrongFormat);
            assertFalse(wrongFormat, ok.isEnabled());
        }
        // The keyboard's Done sends no malformed PIN, which would cost a try.
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(string(R.string.unlock_pin_prompt), dialogText(R.id.txt_pin_code_message));
        pin.setText(sim.pin);
        assertTrue(ok.isEnabled());
        press(DialogAction.POSITIVE);
        // Waits for the success event before it checks the box state, the dialog, the badge and
        // the absence of a Snackbar.
        mEvents.await(UnlockPinSuccessEvent.class);
        assertTrue(sim.isReady());
        assertFalse(dialog().isShowing());
        Phone.idleUntil(() -> !view(R.id.badge_sim_locked).isShown());
        assertEquals(null, snackbar());
    }

    @Test
    public void simUnlocksWithThePukAndANewPin() {
        BoxState.Sim sim = sBox.state().sim;
        // With no PIN tries left, the Snackbar action opens the PUK dialog directly.
        sim.pinTries = 0;
        openMainScreen(true);
        assertEquals(string(R.string.sim_locked), snackbar());
        click(R.id.snackbar_action);
        unlockWithPuk(sim, "56789");
    }

    /** The PUK dialog is shown: it unlocks the SIM with the box's PUK and sets the new PIN. */
    protected void unlockWithPuk(BoxState.Sim sim, String newPin) {
        // The dialog should open showing the PUK tries the box state holds.
        assertEquals(attempts(sim.pukTries), dialogText(R.id.txt_puk_code_remaining_attempts));
        EditText puk = (EditText) dialog().getCustomView().findViewById(R.id.edt_puk_code);
        EditText pin = (EditText) dialog().getCustomView().findViewById(R.id.edt_new_pin_code);
        View ok = dialog().getActionButton(DialogAction.POSITIVE);
        pin.setText(newPin);
        // The box's PUK without its first character keeps OK off even with a valid new PIN. Then a
        // full PUK with a three-digit PIN keeps it off too.
        puk.setText(sim.puk.substring(1));
        assertFalse(ok.isEnabled());
        puk.setText(sim.puk);
        pin.setText("123");
        assertFalse(ok.isEnabled());
        // Done on the bad PIN must leave the PUK prompt in place rather than send it.
        pin.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(string(R.string.unlock_puk_prompt), dialogText(R.id.txt_puk_code_message));
        pin.setText(newPin);
        assertTrue(ok.isEnabled());

        press(DialogAction.POSITIVE);
        mEvents.await(UnlockPukSuccessEvent.class);
        assertTrue(sim.isReady());
        // The box is expected to keep the new PIN given with the PUK.
        assertEquals(newPin, sim.pin);
        assertFalse(dialog().isShowing());
        assertEquals(string(R.string.puk_code_success), snackbar());
        Phone.idleUntil(() -> !view(R.id.badge_sim_locked).isShown());
    }

    /**
     * Uses the plural form for count; for example, attempts(1) takes the singular
     * remaining_attempts text with 1 in it.
     */
    protected String attempts(int count) {
        return mActivity.getResources().getQuantityString(R.plurals.remaining_attempts, count, count);
    }


    /** The number the badge over a toolbar icon shows. */
    protected String badge(int itemId) {
        View item = view(itemId);
        // Returns null when the view is not a toolbar menu item, so the wait loops keep retrying
        // rather than fail on the cast.
        if (!(item instanceof ActionMenuItemView)) {
            return null;
        }
        android.graphics.drawable.LayerDrawable icon =
                (android.graphics.drawable.LayerDrawable) ((ActionMenuItemView) item).getItemData().getIcon();
        // Reads the mCount field, by reflection, from the icon layer with id ic_badge; the result
        // is taken as a String, as the callers compare it to text.
        return ReflectionHelpers.getField(icon.findDrawableByLayerId(R.id.ic_badge), "mCount");
    }
}
