/*
 * Checks that Back on the login screen opened from the launcher ends the process with status 0.
 * ProcessExitRunner turns that exit into a ProcessExit exception. After the catch, the test checks
 * that the activity is finishing and that no AppReceiver is still registered with the application.
 * It then checks that SIM and box-info events posted on the app bus no longer change BoxInfo or
 * produce a BoxReadyEvent.
 */
package com.orange.airboxflybox.ui;

import com.orange.airboxflybox.ProcessExitRunner;
import com.orange.airboxflybox.R;
import com.orange.airboxflybox.application.AppReceiver;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.box.BoxInfoRetrievedEvent;
import com.orange.airboxflybox.events.box.BoxReadyEvent;
import com.orange.airboxflybox.events.box.sim.SimRetrievedEvent;
import com.orange.airboxflybox.model.BoxInfo;
import com.orange.airboxflybox.model.Sim;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;

import standin.StandInBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7: Back on the login screen opened from the launcher ends the app. The end of the process
 * (System.exit in BoxApp) is caught by ProcessExitRunner.
 */
@RunWith(ProcessExitRunner.class)
@Config(instrumentedPackages = "com.orange.airboxflybox.application")
public class ExitTest extends LoginScreenCase {

    /**
     * Runs once before the class's tests, so the box answers in its Huawei mode.
     */
    @BeforeClass
    public static void huaweiBox() throws IOException {
        useBox(StandInBox.MODE_HUAWEI);
    }

    @Test
    public void backOnTheLaunchedLoginScreenReleasesTheAppAndEndsTheProcess() {
        LoginActivity login = launch();
        awaitShown(login, R.id.ll_login_form);
        try {
            // Back is expected to throw ProcessExit; if it returns normally, the fail call on the
            // next line fails the test.
            login.onBackPressed();
            fail("the process goes on");
        } catch (ProcessExitRunner.ProcessExit exit) {
            // mStatus holds the status given to the exit call, and 0 is a normal end.
            assertEquals(0, exit.mStatus);
        }

        assertTrue(login.isFinishing());
        // Goes through every receiver registered with the Robolectric application; finding an
        // AppReceiver among them fails the test.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.getBroadcastReceiver() instanceof AppReceiver);
        }
        // Neither the box nor the box info manager listens any more.
        Sim sim = BoxInfo.getInstance().getSim();
        // Cleared so that the BoxReadyEvent check below only sees events that follow the two
        // posts.
        mEvents.clear();
        BoxApp.getBus().post(new SimRetrievedEvent(new Sim()));
        BoxApp.getBus().post(new BoxInfoRetrievedEvent());
        // The SIM read before the posts must still be the one held, so the posted
        // SimRetrievedEvent was not applied.
        assertEquals(sim, BoxInfo.getInstance().getSim());
        assertNull(mEvents.first(BoxReadyEvent.class));
    }
}
