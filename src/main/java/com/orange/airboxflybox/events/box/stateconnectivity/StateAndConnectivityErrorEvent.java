package com.orange.airboxflybox.events.box.stateconnectivity;

/**
 * This event is called when an error occured during the retrieval of the box states
 */
public class StateAndConnectivityErrorEvent {
}
