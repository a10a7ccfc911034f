package com.orange.airboxflybox.events.box.sim;

/**
 * This event is posted when an error occured during sim retrieval from api
 */
public class SimErrorEvent {
}
