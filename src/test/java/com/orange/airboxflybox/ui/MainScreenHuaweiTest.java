/*
 * Runs the shared main-screen jobs against a Huawei-mode box, which has a Files tab. It adds three
 * SIM lock flows that need the box to tell a wrong PIN or PUK apart. Each sets the SIM's counters
 * in the box state before openMainScreen, so the first refresh already sees a locked SIM. It then
 * opens the unlock dialog from the Snackbar action.
 */
package com.orange.airboxflybox.ui;

import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.orange.airboxflybox.Phone;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.events.box.BoxReadyEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import standin.BoxState;
import standin.StandInBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's jobs on a Huawei-style box, which tells a wrong PIN or PUK from other errors.
 */
public class MainScreenHuaweiTest extends MainScreenJobs {

    @BeforeClass
    public static void huaweiBox() throws IOException {
        useBox(StandInBox.MODE_HUAWEI);
    }

    @Override
    protected boolean filesTab() {
        return true;
    }

    @Test
    public void wrongPinsCountDownThenThePukDialogOpens() {
        BoxState.Sim sim = sBox.state().sim;
        sim.pinVerified = false;
        openMainScreen(true);
        click(R.id.snackbar_action);
        // left runs from MAX_PIN_TRIES - 1 down to 0, the tries the box should report after each
        // wrong PIN. At 0 the dialog is expected to show the PUK fields instead.
        for (int left = BoxState.Sim.MAX_PIN_TRIES - 1; left >= 0; left--) {
            ((EditText) dialog().getCustomView().findViewById(R.id.edt_pin_code)).setText("0000");
            press(DialogAction.POSITIVE);
            // A copy of left, since the lambda needs an effectively final value.
            int tries = left;
            Phone.idleUntil(() -> sim.pinTries == tries && dialog().isShowing()
                    && (tries == 0 ? dialog().getCustomView().findViewById(R.id.edt_puk_code) != null
                            : attempts(tries).equals(dialogText(R.id.txt_pin_code_remaining_attempts))));
            // The wrong-PIN text is checked only while tries remain; once the PUK fields show, it
            // is not read.
            if (tries > 0) {
                assertEquals(string(R.string.pin_code_wrong), dialogText(R.id.txt_pin_code_message));
            }
        }
        unlockWithPuk(sim, "2468");
    }

    @Test
    public void afterTheLastWrongPinTheSnackbarOpensThePukDialog() {
        BoxState.Sim sim = sBox.state().sim;
        sim.pinVerified = false;
        // With one try left, a single wrong PIN uses it up.
        sim.pinTries = 1;
        openMainScreen(true);
        click(R.id.snackbar_action);
        ((EditText) dialog().getCustomView().findViewById(R.id.edt_pin_code)).setText("0000");
        press(DialogAction.POSITIVE);
        Phone.idleUntil(() -> dialog().isShowing() && dialog().getCustomView().findViewById(R.id.edt_puk_code) != null);
        // Cancelling the PUK dialog leaves the SIM blocked with no dialog open.
        press(DialogAction.NEGATIVE);
        // The screen shows again (the unlock action hid the Snackbar): the SIM now needs its PUK.
        mController.pause().resume();
        assertEquals(string(R.string.sim_locked), snackbar());
        click(R.id.snackbar_action);
        unlockWithPuk(sim, "2468");
    }

    @Test
    public void lastWrongPukLocksTheSimForGoodAndSaysItOnce() {
        BoxState.Sim sim = sBox.state().sim;
        // With no PIN tries and one PUK try, the dialog opens on the PUK form, and one wrong PUK
        // spends the last try.
        sim.pinTries = 0;
        sim.pukTries = 1;
        openMainScreen(true);
        click(R.id.snackbar_action);
        assertEquals(attempts(1), dialogText(R.id.txt_puk_code_remaining_attempts));
        ((EditText) dialog().getCustomView().findViewById(R.id.edt_puk_code)).setText("00000000");
        ((EditText) dialog().getCustomView().findViewById(R.id.edt_new_pin_code)).setText("1111");
        press(DialogAction.POSITIVE);
        // Waits until the latest dialog has a plain content view, which is expected to hold the
        // permanent-lock text.
        Phone.idleUntil(() -> dialog().getContentView() != null);
        assertEquals(string(R.string.sim_permanently_locked), dialog().getContentView().getText().toString());
        assertTrue(sim.isLocked());
        // Counts the dialogs shown so far, so the check after the restart proves that reading the
        // box again opens no second lock dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        press(DialogAction.POSITIVE);

        // The app comes back to the foreground and reads the box again.
        mEvents.clear();
        // Events are cleared first, so the await sees the BoxReadyEvent from this return to the
        // foreground.
        mController.pause().stop().restart().start().resume();
        mEvents.await(BoxReadyEvent.class);
        // Runs any posted work before the dialogs are counted.
        Phone.passTime(0);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
