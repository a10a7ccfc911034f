package com.orange.airboxflybox.events.box.sim;

/**
 * This event is posted when a sim pin is unlocked successfully from api
 */
public class UnlockPinSuccessEvent {
}
