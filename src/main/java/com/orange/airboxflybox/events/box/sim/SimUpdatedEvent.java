package com.orange.airboxflybox.events.box.sim;

/**
 * This event is posted when a sim is updated from api
 */
public class SimUpdatedEvent {
}
