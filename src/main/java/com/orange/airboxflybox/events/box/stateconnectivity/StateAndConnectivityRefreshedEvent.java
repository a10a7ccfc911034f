package com.orange.airboxflybox.events.box.stateconnectivity;

/**
 * This event is called when the box states could be refreshed
 */
public class StateAndConnectivityRefreshedEvent {
}
