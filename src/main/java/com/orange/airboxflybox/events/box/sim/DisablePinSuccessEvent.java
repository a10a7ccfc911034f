package com.orange.airboxflybox.events.box.sim;

/**
 * This event is posted when pin code is disabled successfully from api
 */
public class DisablePinSuccessEvent {
}
