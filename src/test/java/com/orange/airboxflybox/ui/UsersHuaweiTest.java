package com.orange.airboxflybox.ui;

import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.orange.airboxflybox.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.IOException;
import java.util.Arrays;

import standin.BoxState;
import standin.StandInBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 55 to 58 on a Huawei-style box, which keeps a black list; on the box's Wi-Fi are its laptop
 * (connected for an hour) and phone (10 minutes).
 */
public class UsersHuaweiTest extends UsersJobs {

    /**
     * The box's first host, the laptop, read anew before each test and used as the device to block
     * or unblock.
     */
    private BoxState.Host mLaptop;

    @BeforeClass
    public static void huaweiBox() throws IOException {
        // Chooses the box mode once, before any test of the class runs.
        useBox(StandInBox.MODE_HUAWEI);
    }

    /** The box's clock runs from its start, which may lie well before the test's. */
    @Before
    public void connectLaptopForAnHourAndPhoneFor10Minutes() {
        // One reading of the clock for both hosts keeps their offsets exact: 3,600,000 ms back
        // shows as "1 h 0 min", and 600,000 ms back shows as "10 min".
        long now = System.currentTimeMillis();
        mLaptop = sBox.state().hosts.get(0);
        mLaptop.connectedSince = now - 3600 * 1000;
        sBox.state().hosts.get(1).connectedSince = now - 600 * 1000;
    }

    private void blockLaptopOnTheBox() {
        // Mode 1 is the black list, the same value the block test reads back after a real Block.
        sBox.state().macFilter.mode = 1;
        sBox.state().macFilter.entries.add(mLaptop);
    }

    /** The tablet has been on the Wi-Fi for 31 days, longer than an int of milliseconds holds. */
    @Test
    public void listShowsConnectedDevicesWithTheirTimeThenBlockedOnes() {
        blockLaptopOnTheBox();
        // 748 hours back is 2,692,800,000 ms, above the int maximum of 2,147,483,647; the trailing
        // L makes that last multiplication run in long.
        sBox.state().hosts.add(new BoxState.Host(3, "tablet", "02:00:00:00:10:03", "192.168.8.102", false,
                System.currentTimeMillis() - (31 * 24 + 4) * 3600 * 1000L));
        openUsers();
        assertEquals(Arrays.asList("Connected devices", "phone / Connected for 10 min",
                "tablet / Connected for 31 d 4 h", "Blocked device", mLaptop.mac), rows());
    }

    @Test
    public void tapOnAConnectedDeviceShowsItsDetails() {
        openUsers();
        // Position 0 is the "Connected devices" header, so position 1 is the laptop.
        MaterialDialog dialog = tap(1);
        assertEquals("Block", assertDetailsOf(mLaptop, dialog));
        assertEquals(sBox.state().mainWiFi.ssid, text(dialog.getCustomView(), R.id.dialog_client_ssid));
    }

    @Test
    public void blockPutsTheDeviceOnTheBoxBlackListAndAmongTheBlocked() {
        openUsers();
        MaterialDialog dialog = tap(1);
        // Returns once the message no longer shows the blocking text, that is, once the box has
        // answered.
        press(dialog, DialogAction.POSITIVE, R.id.dialog_client_connected_message);
        assertEquals("Device blocked", text(dialog.getCustomView(), R.id.dialog_client_connected_message));
        assertEquals(1, sBox.state().macFilter.mode);
        assertEquals(mLaptop.mac, sBox.state().macFilter.entries.get(0).mac);

        closeAndReload();
        assertFalse(dialog.isShowing());
        // With only the phone left connected, the header becomes singular.
        assertEquals(Arrays.asList("Connected device", "phone / Connected for 10 min",
                "Blocked device", mLaptop.mac), rows());
    }

    @Test
    public void unblockTakesTheDeviceOffTheBlackListAndBackAmongTheConnected() {
        blockLaptopOnTheBox();
        openUsers();
        // With the laptop blocked, the rows are the header, the phone, the "Blocked device" header
        // and the laptop, so position 3 is the laptop, titled by its MAC.
        MaterialDialog dialog = tap(3);
        assertEquals(mLaptop.mac, dialog.getTitleView().getText().toString());
        press(dialog, DialogAction.POSITIVE, R.id.dialog_client_blocked_message);
        assertEquals("Device unblocked", text(dialog.getCustomView(), R.id.dialog_client_blocked_message));
        assertTrue(sBox.state().macFilter.entries.isEmpty());

        closeAndReload();
        assertEquals(Arrays.asList("Connected devices", "laptop / Connected for 1 h 0 min",
                "phone / Connected for 10 min"), rows());
    }

    @Test
    public void refusedBlockAndUnblockShowTheErrorInRedAndKeepTheDialogForARetry() {
        blockLaptopOnTheBox();
        // A locked filter makes the box refuse both changes, while the laptop stays blocked for
        // the unblock half of the test.
        sBox.state().macFilter.locked = true;
        openUsers();

        MaterialDialog block = tap(1);
        press(block, DialogAction.POSITIVE, R.id.dialog_client_connected_message);
        assertRefused(block, R.id.dialog_client_connected_message, "Could not block the device");
        // Cancels the first dialog so that the next tap's dialog is the latest one shown.
        block.getActionButton(DialogAction.NEGATIVE).performClick();

        MaterialDialog unblock = tap(3);
        press(unblock, DialogAction.POSITIVE, R.id.dialog_client_blocked_message);
        assertRefused(unblock, R.id.dialog_client_blocked_message, "Could not unblock the device");
        // The refused unblock leaves the filter list just as it was.
        assertEquals(Arrays.asList(mLaptop), sBox.state().macFilter.entries);
    }

    /**
     * Checks a refusal: red error text, the dialog still open, and its positive button still
     * enabled for a retry.
     */
    private void assertRefused(MaterialDialog dialog, int messageId, String error) {
        TextView message = dialog.getCustomView().findViewById(messageId);
        assertEquals(error, message.getText().toString());
        assertEquals(mActivity.getResources().getColor(R.color.func_red), message.getCurrentTextColor());
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
    }
}
