package com.orange.airboxflybox.events.box.sim;

/**
 * This event is posted when a sim is refreshed from api
 */
public class SimRefreshedEvent {
}
