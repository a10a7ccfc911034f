package com.orange.airboxflybox.events.box.roaming;

/**
 * This event is posted when an error occured during the retrieval of roaming auto connect mode from api
 */
public class RoamingAutoConnectModeErrorEvent {
}
