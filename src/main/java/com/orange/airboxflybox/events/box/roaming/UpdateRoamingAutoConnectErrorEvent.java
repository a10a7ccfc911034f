package com.orange.airboxflybox.events.box.roaming;

/**
 * This event is posted when an error occured during the roaming auto connect mode update
 */
public class UpdateRoamingAutoConnectErrorEvent {
}
