package com.orange.airboxflybox.events.box.sim;

/**
 * This event is posted when an error occured during disable sim pin from api
 */
public class DisablePinErrorEvent {
}
