package com.orange.airboxflybox.events.box.sim;

/**
 * This event is posted when an error occured during sim pin update from api
 */
public class UpdatePinErrorEvent {
}
