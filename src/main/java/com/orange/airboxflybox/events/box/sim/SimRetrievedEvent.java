package com.orange.airboxflybox.events.box.sim;

import com.orange.airboxflybox.model.Sim;

/**
 * This event is posted when a sim is retrieved from api
 */
public class SimRetrievedEvent {

    private Sim mSim;

    /**
     * The sim reference is kept as passed, so a null reaches subscribers.
     */
    public SimRetrievedEvent(Sim sim) {
        this.mSim = sim;
    }

    public Sim getSim() {
        return mSim;
    }
}
