/*
 * Abstract JUnit cases that drive the box client returned by BoxApp.getBox() directly, with no
 * screen involved. Each test first calls readyBox, which waits for BoxReadyEvent, keeps the box's
 * state object in mBox and, when asked, logs in with the admin credentials read from that state.
 * The test then makes one or two calls, awaits the matching success or error event, and asserts on
 * the fields of mBox or on the event's payload. Being abstract, the class runs only through
 * concrete subclasses.
 */
package com.orange.airboxflybox.box;

import com.orange.airboxflybox.BoxTestCase;
import com.orange.airboxflybox.application.BoxApp;
import com.orange.airboxflybox.events.auth.LoginSuccessEvent;
import com.orange.airboxflybox.events.auth.LogoutSuccessEvent;
import com.orange.airboxflybox.events.box.BoxReadyEvent;
import com.orange.airboxflybox.events.box.CurrentLanguageSuccessEvent;
import com.orange.airboxflybox.events.box.RebootSuccessEvent;
import com.orange.airboxflybox.events.box.datatraffic.DataPlanSuccessEvent;
import com.orange.airboxflybox.events.box.datatraffic.UpdateDataPlanErrorEvent;
import com.orange.airboxflybox.events.box.datatraffic.UpdateDataPlanSuccessEvent;
import com.orange.airboxflybox.events.box.sim.DisablePinErrorEvent;
import com.orange.airboxflybox.events.box.sim.DisablePinSuccessEvent;
import com.orange.airboxflybox.events.box.sim.EnablePinSuccessEvent;
import com.orange.airboxflybox.events.box.user.DisableMacFilterErrorEvent;
import com.orange.airboxflybox.events.box.user.DisableMacFilterSuccessEvent;
import com.orange.airboxflybox.model.DataPlan;

import org.junit.Test;

import standin.BoxState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Box calls that no screen starts, made on BoxApp.getBox() once the box is ready, after a real
 * admin login where the box needs it.
 */
public abstract class UnofferedCallsJobs extends BoxTestCase {

    /**
     * State object of the box under test, read by the assertions after each call; readyBox sets
     * it, so it is null until a test calls readyBox.
     */
    protected BoxState mBox;

    /** Waits for the box, then logs in as the admin. */
    protected Box readyBox(boolean admin) {
        mEvents.await(BoxReadyEvent.class);
        // The state is read only after BoxReadyEvent, and the admin credentials used below come
        // from it.
        mBox = sBox.state();
        // With admin false the client is returned without a login, as currentLanguageIsTheBoxs
        // does.
        if (admin) {
            BoxApp.getBox().login(mBox.adminUser, mBox.adminPassword);
            mEvents.await(LoginSuccessEvent.class);
        }
        return BoxApp.getBox();
    }

    @Test
    public void rebootRestartsTheBox() {
        readyBox(true).reboot();
        mEvents.await(RebootSuccessEvent.class);
        // A reboot is expected to drop both the admin login and the SIM's PIN verification.
        assertFalse(mBox.loggedIn);
        assertFalse(mBox.sim.pinVerified);
    }

    @Test
    public void logoutEndsTheAdminLogin() {
        readyBox(true).logout();
        mEvents.await(LogoutSuccessEvent.class);
        assertFalse(mBox.loggedIn);
    }

    @Test
    public void pinIsTurnedOffAndOnWithTheRightPinOnly() {
        Box box = readyBox(true);
        // A wrong PIN must fail, leave the PIN on and use up exactly one try, so pinTries ends at
        // MAX_PIN_TRIES - 1.
        box.disablePin("0000");
        mEvents.await(DisablePinErrorEvent.class);
        assertTrue(mBox.sim.pinEnabled);
        assertEquals(BoxState.Sim.MAX_PIN_TRIES - 1, mBox.sim.pinTries);

        // The right PIN is taken from the state; it turns the PIN off and then the same PIN turns
        // it back on.
        box.disablePin(mBox.sim.pin);
        mEvents.await(DisablePinSuccessEvent.class);
        assertFalse(mBox.sim.pinEnabled);
        box.enablePin(mBox.sim.pin);
        mEvents.await(EnablePinSuccessEvent.class);
        assertTrue(mBox.sim.pinEnabled);
    }

    @Test
    public void dataPlanIsWrittenInTheCallsOrderAndReadBack() {
        Box box = readyBox(true);
        // Arguments are start day, limit, unit and threshold percent, as the later asserts map
        // them; day 32 is refused and startDay keeps its value of 1.
        box.updateDataPlan(32, 500, DataPlan.DATA_UNIT_MB, 80);
        mEvents.await(UpdateDataPlanErrorEvent.class);
        assertEquals(1, mBox.dataPlan.startDay);

        box.updateDataPlan(15, 500, DataPlan.DATA_UNIT_MB, 80);
        mEvents.await(UpdateDataPlanSuccessEvent.class);
        assertEquals(15, mBox.dataPlan.startDay);
        assertEquals(500, mBox.dataPlan.limit);
        assertEquals(DataPlan.DATA_UNIT_MB, mBox.dataPlan.unit);
        assertEquals(80, mBox.dataPlan.thresholdPercent);
        // Reading the plan back checks that the getters map the written fields: billing day 15,
        // limit 500, unit MB, threshold 80.
        box.retrieveDataPlan();
        DataPlan plan = mEvents.await(DataPlanSuccessEvent.class).getDataPlan();
        assertEquals(15, plan.getMonthlyBillingDay());
        assertEquals(500, plan.getDataLimit());
        assertEquals(DataPlan.DATA_UNIT_MB, plan.getDataUnit());
        assertEquals(80, plan.getThresholdPercentage());
    }

    @Test
    public void macFilterIsTurnedOffUnlessTheBoxLocksIt() {
        // The filter is set up before readyBox, so the box already holds mode 1, one host entry
        // and the lock when the admin logs in.
        BoxState.MacFilter filter = sBox.state().macFilter;
        filter.mode = 1;
        filter.entries.add(sBox.state().hosts.get(0));
        filter.locked = true;
        Box box = readyBox(true);
        box.disableMacFilter();
        mEvents.await(DisableMacFilterErrorEvent.class);
        assertEquals(1, filter.mode);

        // Unlocking the same filter object lets the second disable succeed and set mode to 0.
        filter.locked = false;
        box.disableMacFilter();
        mEvents.await(DisableMacFilterSuccessEvent.class);
        assertEquals(0, filter.mode);
    }

    @Test
    public void currentLanguageIsTheBoxs() {
        Box box = readyBox(false);
        // The language is changed after the box is ready and before the call, so the returned
        // value has to come from the state at call time.
        mBox.language = "fr-fr";
        box.retrieveCurrentLanguage();
        assertEquals("fr-fr", mEvents.await(CurrentLanguageSuccessEvent.class).getLanguage());
    }
}
