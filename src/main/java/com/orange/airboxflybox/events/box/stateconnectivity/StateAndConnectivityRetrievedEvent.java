package com.orange.airboxflybox.events.box.stateconnectivity;

import com.orange.airboxflybox.model.StateAndConnectivity;

/**
 * This event is called when the box states could be retrieved
 */
public class StateAndConnectivityRetrievedEvent {
    private StateAndConnectivity mStateAndConnectivity;

    public StateAndConnectivityRetrievedEvent(StateAndConnectivity mStateAndConnectivity) {
        // The parameter has the same name as the field, so "this." is required or nothing gets
        // assigned.
        this.mStateAndConnectivity = mStateAndConnectivity;
    }

    public StateAndConnectivity getBoxStateAndConnectivity() {
        return mStateAndConnectivity;
    }
}
