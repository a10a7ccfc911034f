package com.orange.airboxflybox.events.box.roaming;

/**
 * This event is posted when roaming auto connect mode is successfully updated
 */
public class UpdateRoamingAutoConnectSuccessEvent {
}
